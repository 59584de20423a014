/*
 * Sends form-encoded POSTs: post encodes the params, runs doPost on a new daemon thread, and hands
 * the body or the IOException back to the main thread through IFSDKUtil. The User-Agent is one
 * static value shared by every request and is sent only after setUserAgent has been given a
 * non-null value.
 */
package us.galnodex.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import us.galnodex.sdk.callback.IFCallback;
import us.galnodex.sdk.utils.IFSDKUtil;

/**
 * Form posts to the account/order server. Each request runs on its own thread; the reply body or
 * the IOException reaches the callback on the main thread.
 */
public class IFHttpUtil {

    private static String userAgent;

    public static void setUserAgent(String agent) {
        userAgent = agent;
    }

    /**
     * The params url-encoded as k=v&k=v; a null value is sent empty.
     */
    public static String getUrlWithParamsMap(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A separator goes before every pair except the first, so an empty map gives ""
                // and {"a":"1","b":"x y"} gives "a=1&b=x+y", because URLEncoder writes a space as
                // "+"; pairs follow the map's iteration order.
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                if (entry.getValue() != null) sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java always provides UTF-8, so this only turns a checked exception into an unchecked
            // one.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    public static void post(final String url, final Map<String, String> params, final IFCallback.HttpCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only IOException is caught; any other exception thrown here ends the thread
                    // without either callback running.
                    final String body = doPost(url, getUrlWithParamsMap(params));
                    IFSDKUtil.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.success(body);
                        }
                    });
                } catch (final IOException e) {
                    IFSDKUtil.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.failed(e);
                        }
                    });
                }
            }
        });
        // A daemon thread does not keep the JVM alive, so a pending request cannot hold up exit.
        thread.setDaemon(true);
        thread.start();
    }

    private static String doPost(String url, String form) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // With 15000 ms for each, an unreachable server fails after 15 s to connect, and a
            // stalled reply fails after 15 s without data.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (userAgent != null) conn.setRequestProperty("User-Agent", userAgent);
            OutputStream out = conn.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            // Any status from 400 up becomes an IOException such as "HTTP 404 from <url>", so
            // error bodies are never read and the caller's failed runs instead of success.
            if (code >= 400) throw new IOException("HTTP " + code + " from " + url);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) bytes.write(buf, 0, n);
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            // Runs both on success and when anything throws, so the connection is always released.
            conn.disconnect();
        }
    }
}
