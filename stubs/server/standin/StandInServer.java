// Stand-in for the game's account/order server, for the tests and the example only.
// It keeps accounts, codes and orders in memory and answers from what it is sent
// and from the game data file (games.json); cdn/ beside that file holds the channel images
// (pt_<channel>.png). Not the real server.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class StandInServer {

    private static final Set<String> PATHS = Set.of(
            "user/init", "user/quickRegister", "user/register", "user/login", "user/quickLogin",
            "user/bind", "user/modifyPassword", "user/sendCode", "user/confirmCode",
            "user/resetPassword", "user/extData", "notification/id", "notification/type",
            "order/register", "order/confirm", "order/page", "pay/success", "pay/fail");

    static class Account {
        String userId, token, email = "", password = "", loginName = "";
        int bindStatus, formalBind, status, tpOpen;
    }

    static class Order {
        String orderId, userId, goodsId, unit, payChannel, appid;
        double price;
    }

    /** Refusal with a message; always errorCode 1. */
    static class Refused extends Exception {
        private static final long serialVersionUID = 1L;
        Refused(String message) { super(message); }
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject games;
    private final Path cdn;
    private final HttpServer http;

    private final Map<String, Account> byId = new HashMap<>();
    private final Map<String, Account> byEmail = new HashMap<>();
    private final Map<String, Account> byDevice = new HashMap<>();
    private final Map<String, String> mailedCodes = new HashMap<>();
    private final Map<String, String> resetTokens = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, Map<String, String>> lastParams = new HashMap<>();
    private int nextUserId = 10001;
    private int nextOrderId = 900001;

    private StandInServer(JsonObject games, Path cdn) throws IOException {
        this.games = games;
        this.cdn = cdn;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static StandInServer start(String dataFile) throws IOException {
        Path data = Paths.get(dataFile);
        String text = new String(Files.readAllBytes(data), StandardCharsets.UTF_8);
        return new StandInServer(JsonParser.parseString(text).getAsJsonObject(), data.resolveSibling("cdn"));
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The last reset code "mailed" to this email, or null. */
    public synchronized String sentCode(String email) {
        return mailedCodes.get(key(email));
    }

    /** The params of the last request to this path (e.g. "user/extData"), or null. */
    public synchronized Map<String, String> lastParams(String path) {
        Map<String, String> p = lastParams.get(path);
        return p == null ? null : new LinkedHashMap<>(p);
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            Path image = path.matches("cdn/pt_\\d+\\.png") ? cdn.resolve(path.substring(4)) : null;
            if (image != null && Files.isRegularFile(image)) {
                send(ex, 200, "image/png", Files.readAllBytes(image));
                return;
            }
            if (!PATHS.contains(path)) {
                send(ex, 404, "text/plain", "Not found");
                return;
            }
            Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
            try (InputStream in = ex.getRequestBody()) {
                params.putAll(parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            }
            synchronized (this) {
                lastParams.put(path, params);
                if (path.startsWith("pay/")) {
                    String ok = path.equals("pay/success") ? "Payment succeeded" : "Payment failed";
                    send(ex, 200, "text/html; charset=utf-8", "<html><body>" + ok + " for order "
                            + html(params.getOrDefault("order", "")) + "</body></html>");
                    return;
                }
                JsonObject game = games.has(params.getOrDefault("appid", ""))
                        ? games.getAsJsonObject(params.get("appid")) : null;
                if (path.equals("order/page")) {
                    send(ex, game == null ? 400 : 200, "text/html; charset=utf-8", orderPage(game, params));
                    return;
                }
                JsonObject reply;
                try {
                    if (game == null) throw new Refused("Unknown game");
                    reply = answer(path, game, params);
                } catch (Refused r) {
                    reply = new JsonObject();
                    reply.addProperty("errorCode", 1);
                    reply.addProperty("errorMessage", r.getMessage());
                }
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", "Stand-in server error: " + e);
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> map = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) return map;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- the API ----

    private JsonObject answer(String path, JsonObject game, Map<String, String> p) throws Refused {
        switch (path) {
            case "user/init": {
                if (!game.get("key").getAsString().equals(p.get("appkey"))) throw new Refused("Invalid app key");
                JsonObject reply = ok();
                for (Map.Entry<String, JsonElement> e : game.getAsJsonObject("init").entrySet()) {
                    reply.add(e.getKey(), e.getValue().deepCopy());
                }
                return reply;
            }
            case "user/quickRegister": {
                String device = p.getOrDefault("idfa", "");
                Account a = device.isEmpty() ? null : byDevice.get(device);
                if (a == null) {
                    a = newAccount();
                    a.loginName = "Guest" + a.userId;
                    if (!device.isEmpty()) byDevice.put(device, a);
                }
                a.token = hex(16);
                return user(a);
            }
            case "user/register": {
                String email = need(p, "email"), password = need(p, "password");
                if (byEmail.containsKey(key(email))) throw new Refused("Email already registered");
                Account a = newAccount();
                makeFormal(a, email, password);
                a.token = hex(16);
                return user(a);
            }
            case "user/login": {
                Account a = byEmail.get(key(p.get("email")));
                if (a == null) throw new Refused("Account not found");
                if (!a.password.equals(p.get("password"))) throw new Refused("Wrong password");
                a.token = hex(16);
                return user(a);
            }
            case "user/quickLogin":
                return user(checkToken(p));
            case "user/bind": {
                Account a = checkToken(p);
                if (a.bindStatus != 0) throw new Refused("Account already bound");
                String email = need(p, "email"), password = need(p, "password");
                if (byEmail.containsKey(key(email))) throw new Refused("Email already registered");
                makeFormal(a, email, password);
                a.token = hex(16);
                return user(a);
            }
            case "user/modifyPassword": {
                Account a = checkToken(p);
                if (!a.password.equals(p.get("oldPassword"))) throw new Refused("Wrong password");
                a.password = need(p, "newPassword");
                a.token = hex(16);
                return user(a);
            }
            case "user/sendCode": {
                String email = key(p.get("email"));
                if (!byEmail.containsKey(email)) throw new Refused("Account not found");
                mailedCodes.put(email, String.format("%06d", random.nextInt(1_000_000)));
                return ok();
            }
            case "user/confirmCode": {
                String email = key(p.get("email"));
                String code = mailedCodes.get(email);
                if (code == null || !code.equals(p.get("code"))) throw new Refused("Wrong verification code");
                mailedCodes.remove(email);
                String resetToken = hex(16);
                resetTokens.put(email, resetToken);
                JsonObject reply = ok();
                reply.addProperty("resetPwdToken", resetToken);
                return reply;
            }
            case "user/resetPassword": {
                String email = key(p.get("email"));
                String resetToken = resetTokens.get(email);
                Account a = byEmail.get(email);
                if (a == null || resetToken == null || !resetToken.equals(p.get("resetPwdToken"))) {
                    throw new Refused("Invalid reset token");
                }
                a.password = need(p, "newPassword");
                resetTokens.remove(email);
                a.token = hex(16);
                return user(a);
            }
            case "user/extData": {
                if (!byId.containsKey(p.getOrDefault("userId", ""))) throw new Refused("Account not found");
                return ok();
            }
            case "notification/id": {
                JsonObject all = game.getAsJsonObject("notifications");
                String id = p.getOrDefault("id", "");
                if (all == null || !all.has(id)) throw new Refused("Notification not found");
                JsonObject n = all.getAsJsonObject(id);
                JsonObject data = new JsonObject();
                data.add("title", n.get("title"));
                data.add("content", n.get("content"));
                JsonObject reply = ok();
                reply.add("data", data);
                return reply;
            }
            case "notification/type": {
                JsonObject types = game.getAsJsonObject("notificationTypes");
                String type = p.getOrDefault("type", "");
                JsonObject reply = ok();
                reply.add("list", types != null && types.has(type)
                        ? types.getAsJsonArray(type).deepCopy() : new JsonArray());
                return reply;
            }
            case "order/register": {
                Account a = checkToken(p);
                JsonObject goods = game.getAsJsonObject("goods");
                String goodsId = p.getOrDefault("goodsId", "");
                if (goods == null || !goods.has(goodsId)) throw new Refused("Unknown goods");
                JsonObject g = goods.getAsJsonObject(goodsId);
                Order o = new Order();
                o.orderId = String.valueOf(nextOrderId++);
                o.userId = a.userId;
                o.appid = p.get("appid");
                o.goodsId = goodsId;
                o.price = g.get("price").getAsDouble();
                o.unit = g.get("unit").getAsString();
                o.payChannel = p.getOrDefault("payChannel", "");
                orders.put(o.orderId, o);
                JsonObject reply = orderReply(o);
                if (o.payChannel.matches("-?\\d+")) reply.addProperty("payChannel", Integer.parseInt(o.payChannel));
                else reply.addProperty("payChannel", o.payChannel);
                return reply;
            }
            default: { // order/confirm, the last path that PATHS lets through to here
                Account a = checkToken(p);
                Order o = orders.get(p.getOrDefault("orderId", ""));
                if (o == null || !o.appid.equals(p.get("appid"))) throw new Refused("Order not found");
                if (!o.userId.equals(a.userId)) throw new Refused("Order belongs to another user");
                return orderReply(o);
            }
        }
    }

    private String orderPage(JsonObject game, Map<String, String> p) {
        if (game == null) return "<html><body>Unknown game</body></html>";
        String no = p.getOrDefault("gameOrderNo", "");
        String q = "?order=" + URLEncoder.encode(no, StandardCharsets.UTF_8);
        return "<html><head><title>Pay</title></head><body>"
                + "<p>Product: " + html(p.getOrDefault("productId", "")) + "</p>"
                + "<p>Amount: " + html(p.getOrDefault("payAmount", "")) + "</p>"
                + "<p><a id=\"success\" href=\"" + baseUrl() + "pay/success" + q + "\">Pay</a></p>"
                + "<p><a id=\"fail\" href=\"" + baseUrl() + "pay/fail" + q + "\">Cancel</a></p>"
                + "</body></html>";
    }

    // ---- helpers ----

    private Account newAccount() {
        Account a = new Account();
        a.userId = String.valueOf(nextUserId++);
        byId.put(a.userId, a);
        return a;
    }

    private void makeFormal(Account a, String email, String password) {
        a.email = email;
        a.password = password;
        a.loginName = email;
        a.bindStatus = 2;
        a.formalBind = 1;
        byEmail.put(key(email), a);
    }

    /** The account named by userId whose current token is access_token (or token). */
    private Account checkToken(Map<String, String> p) throws Refused {
        Account a = byId.get(p.getOrDefault("userId", ""));
        if (a == null || a.token == null) throw new Refused("Invalid token");
        if (!a.token.equals(p.get("access_token")) && !a.token.equals(p.get("token"))) {
            throw new Refused("Invalid token");
        }
        return a;
    }

    private static String need(Map<String, String> p, String name) throws Refused {
        String v = p.getOrDefault(name, "").trim();
        if (v.isEmpty()) throw new Refused("Missing " + name);
        return v;
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", 0);
        o.addProperty("errorMessage", "");
        return o;
    }

    private static JsonObject user(Account a) {
        JsonObject o = ok();
        o.addProperty("userId", a.userId);
        o.addProperty("token", a.token);
        o.addProperty("email", a.email);
        o.addProperty("loginName", a.loginName);
        o.addProperty("formalBind", a.formalBind);
        o.addProperty("status", a.status);
        o.addProperty("bindStatus", a.bindStatus);
        o.addProperty("tpOpen", a.tpOpen);
        return o;
    }

    private static JsonObject orderReply(Order o) {
        JsonObject r = ok();
        r.addProperty("orderId", o.orderId);
        r.addProperty("price", o.price);
        r.addProperty("unit", o.unit);
        r.addProperty("goodsId", o.goodsId);
        return r;
    }
}
