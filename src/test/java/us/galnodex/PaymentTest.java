/*
 * Tests role reporting and every payment path against the test server, using quick-start guests.
 * Google Play billing is faked by the Billing stub bound through Robolectric's service shadow.
 * Purchases are followed through order/register, the buy intent, the activity result,
 * order/confirm, the local transaction table and the purchase broadcast. Some tests point
 * IFAppConfig at an unreachable port or at a throwaway HttpServer. The @After method points it
 * back at the test server so later tests are not affected.
 */
package us.galnodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TableLayout;

import com.android.vending.billing.IInAppBillingService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import us.galnodex.sdk.IFSdk;
import us.galnodex.sdk.activity.IFSdkGooglePayActivity;
import us.galnodex.sdk.activity.IFSdkPageActivity;
import us.galnodex.sdk.pojo.IFAppConfig;
import us.galnodex.sdk.pojo.IFGooglePayParams;
import us.galnodex.sdk.pojo.IFInitInfo;
import us.galnodex.sdk.utils.IFSDKUtil;
import us.galnodex.utils.IFJsonUtil;

/** Role report and payment. */
public class PaymentTest extends SdkTestBase {

    /**
     * Runs after every test, whether it passed or failed, because the server URL is global static
     * state.
     */
    @After
    public void serverBack() {
        IFAppConfig.setServerURL(server.baseUrl());
    }

    /**
     * Role data is dropped before init and again before login, and is sent in full once a user is
     * logged in. The userId field is filled from the logged-in user.
     */
    @Test
    public void roleReportSendsEachFieldInItsPlaceAndIsDroppedBeforeInitAndLogin() {
        IFSdk.getInstance().setExtData(game, "early", "Hero", "12", "z3", "Zone Three");
        init("1001", "k1001");
        IFSdk.getInstance().setExtData(game, "early", "Hero", "12", "z3", "Zone Three");
        quickStart("1001");
        // Neither early call reached the server, even after the later login.
        assertNull(server.lastParams("user/extData"));

        IFSdk.getInstance().setExtData(game, "r1", "Hero", "12", "z3", "Zone Three");
        // The report is sent asynchronously, so the test waits for it to arrive.
        await(() -> server.lastParams("user/extData") != null);
        Map<String, String> sent = server.lastParams("user/extData");
        assertEquals("r1", sent.get("roleId"));
        assertEquals("Hero", sent.get("roleName"));
        assertEquals("12", sent.get("level"));
        assertEquals("z3", sent.get("zoneId"));
        assertEquals("Zone Three", sent.get("zoneName"));
        assertEquals(loggedIn.getUserId(), sent.get("userId"));
    }

    @Test
    public void googlePayRegistersTheOrderAndFailsWithoutPlayBilling() {
        quickStart("1001");
        // tp open with a single channel (Google Play) goes straight on, without the picker
        IFSDKUtil.getInstance().getInfo().setInitParams(
                IFJsonUtil.fromJson("{\"tpOpen\":1,\"fuQianList\":[1]}", IFInitInfo.class));
        IFSdk.getInstance().pay(game, gem("play.gem100"), pay);
        // The pay screen only starts after order/register has replied, so payScreen waits for it.
        IFSdkGooglePayActivity screen = payScreen();

        Map<String, String> order = server.lastParams("order/register");
        // payChannel "1" is the single channel set in the init params above; the other fields come
        // straight from gem().
        assertEquals(Arrays.asList("s1", "cp1", "gem100", "1"), Arrays.asList(order.get("serverId"),
                order.get("cpOrderId"), order.get("goodsId"), order.get("payChannel")));
        IFGooglePayParams args = (IFGooglePayParams) screen.getIntent().getSerializableExtra("payArgs");
        // The order id and the price in the pay arguments come from the server's register reply,
        // not from the game's params.
        assertTrue(args.getOrderId().matches("\\d+"));
        assertEquals(0.99f, args.getGoodsPrice(), 0);
        assertEquals("USD", args.getGoodsPriceUnit());

        // With no billing service bound, the pay screen reports failure and closes itself.
        awaitEvent("payFail Google Play billing service is unavailable");
        assertTrue(screen.isFinishing());
    }

    /**
     * The stub first refuses the buy because the item is already owned. The pay screen consumes
     * the owned purchase "old-tok" and retries. The delivered purchase is then confirmed with the
     * server, marked 1 in the local table and broadcast once.
     */
    @Test
    public void paidPurchaseAfterConsumingAnOwnedItemIsStoredConfirmedAndReported() {
        quickStart("1001");
        Billing billing = new Billing();
        IFSdkGooglePayActivity screen = buyWith(billing);
        assertEquals("old-tok", billing.consumed);
        String orderId = ((IFGooglePayParams) screen.getIntent().getSerializableExtra("payArgs")).getOrderId();

        deliverPurchase(screen);
        awaitEvent("paySucess");
        assertTrue(screen.isFinishing());
        assertEquals(orderId, server.lastParams("order/confirm").get("orderId"));
        assertEquals("GPA.1", server.lastParams("order/confirm").get("transactionNumber"));
        // Status 1 marks a confirmed row; the unconfirmed test below reads 0 before confirmation.
        assertEquals(1, rowStatus(orderId));
        assertEquals(Arrays.asList("0.99,USD,gem100"), purchaseEvents());
    }

    /**
     * The confirm call goes to a port with no listener, so it fails and the row stays at 0. The
     * next login through the account screen confirms the stored purchase and broadcasts it.
     */
    @Test
    public void unconfirmedPurchaseIsConfirmedAfterTheNextLogin() {
        quickStart("1001");
        IFSdkGooglePayActivity screen = buyWith(new Billing());
        String orderId = ((IFGooglePayParams) screen.getIntent().getSerializableExtra("payArgs")).getOrderId();
        // Nothing listens on port 1, so the confirm request fails with a network error.
        IFAppConfig.setServerURL("http://127.0.0.1:1/");
        deliverPurchase(screen);
        awaitEvent("payNetWorkError");
        IFAppConfig.setServerURL(server.baseUrl());
        // The purchase row is saved even though the confirm failed; the purchase broadcast is held
        // back until confirmation.
        assertEquals(0, rowStatus(orderId));
        assertTrue(purchaseEvents().isEmpty());

        events.clear();
        IFSdk.getInstance().login(game, login);
        click(next(game), R.id.entergamebutton);
        awaitEvent("loginSuccess");
        await(() -> rowStatus(orderId) == 1);
        assertEquals(orderId, server.lastParams("order/confirm").get("orderId"));
        assertEquals(Arrays.asList("0.99,USD,gem100"), purchaseEvents());
    }

    /**
     * Game 1002 has three channels. The picker puts one image per channel in the table, and the
     * view ids 1 to 3 are the channel numbers. Picking 1 (Google Play) registers the order for the
     * logged-in user.
     */
    @Test
    public void pickerShowsOneImagePerChannelAndPickingGooglePlayRegistersTheOrder() {
        quickStart("1002");
        IFSdk.getInstance().pay(game, gem("play.gem100"), pay);
        Activity picker = next(game);
        TableLayout table = picker.findViewById(R.id.payChannelTableLayout);
        assertEquals(3, table.getChildCount());
        // Each channel's image comes from the server's CDN, one colour per channel.
        Set<Integer> colours = new HashSet<>();
        for (int id = 1; id <= 3; id++) {
            ImageView view = table.findViewById(id);
            // Images load asynchronously, so each view is polled until its bitmap has the width
            // the test server serves.
            await(() -> view.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 235);
            // One pixel is sampled from each image; three distinct values show that each channel
            // got its own image.
            colours.add(((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(3, 3));
        }
        assertEquals(3, colours.size());

        click(picker, 1);
        assertTrue(picker.isFinishing());
        payScreen();
        assertEquals(loggedIn.getUserId(), server.lastParams("order/register").get("userId"));
    }

    /**
     * Channel 2 opens the server's order page with the order fields in the query. The page then
     * reports success, failure or close, depending on the URL that finishes loading or on the
     * close button.
     */
    @Test
    public void webChannelOpensTheOrderPageAndReportsSuccessFailAndClose() {
        quickStart("1002");
        IFSdk.getInstance().pay(game, gem("play.gem100"), pay);
        Activity picker = next(game);
        click(picker, 2);
        Intent page = shadowOf(game).getNextStartedActivity();
        String orderPage = IFAppConfig.getServerURL() + "order/page";
        assertEquals(orderPage, page.getStringExtra("loadURL"));

        // Rows are {path that finishes loading, expected last event}; null means the user closes
        // instead. A failure event ends with a space because it carries an empty message.
        String[][] cases = {{"pay/success", "paySucess"}, {"pay/fail", "payFail "}, {null, "payClose"}};
        for (String[] c : cases) {
            // Each case builds a fresh page screen from the same intent, so the earlier cases do
            // not affect it.
            IFSdkPageActivity screen = Robolectric.buildActivity(IFSdkPageActivity.class, page).setup().get();
            WebView web = screen.findViewById(R.id.webview_center);
            String url = shadowOf(web).getLastLoadedUrl();
            assertTrue(url, url.startsWith(orderPage + "?"));
            for (String field : new String[]{"gameOrderNo=cp1", "productId=gem100", "payChannel=2",
                    "serverId=s1", "userId=" + loggedIn.getUserId()}) {
                assertTrue(url, url.contains(field));
            }
            if (c[0] == null) {
                click(screen, R.id.close);
            } else {
                shadowOf(web).getWebViewClient().onPageFinished(web, IFAppConfig.getServerURL() + c[0] + "?order=cp1");
            }
            assertEquals(c[1], events.get(events.size() - 1));
            assertTrue(screen.isFinishing());
        }
    }

    /**
     * A one-off server on a free port answers every request with a register reply naming channel
     * 2. The pay call then skips Google Play and opens the order page with the reply's channel and
     * amount in the post body.
     */
    @Test
    public void serverReplyNamingAnotherChannelOpensTheOrderPage() throws Exception {
        quickStart("1001");
        HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", ex -> {
            // Price 2.5 in EUR and payChannel "2" are what the post body is checked for below.
            byte[] body = "{\"errorCode\":0,\"orderId\":\"77\",\"price\":2.5,\"unit\":\"EUR\",\"payChannel\":\"2\"}".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        fake.start();
        try {
            IFAppConfig.setServerURL("http://127.0.0.1:" + fake.getAddress().getPort());
            IFSdk.getInstance().pay(game, gem("play.gem100"), pay);
            await(() -> shadowOf(game).peekNextStartedActivity() != null);
            Intent page = shadowOf(game).getNextStartedActivity();
            assertEquals(IFSdkPageActivity.class.getName(), page.getComponent().getClassName());
            String fields = page.getStringExtra("postView");
            assertTrue(fields, fields.contains("payChannel=2") && fields.contains("payAmount=2.5"));
        } finally {
            // The fake server is stopped even if a check fails; the @After method restores the
            // URL.
            fake.stop(0);
        }
    }

    /**
     * Before login, pay neither starts a screen, nor toasts, nor calls back. After login, an empty
     * Google goods id is refused with a toast, and no pay callback fires.
     */
    @Test
    public void payBeforeLoginDoesNothingAndWithoutGoogleGoodsIdOnlyToasts() {
        init("1001", "k1001");
        IFSdk.getInstance().pay(game, gem("play.gem100"), pay);
        assertNull(shadowOf(game).getNextStartedActivity());
        assertNull(lastToast());
        assertTrue(events.isEmpty());

        quickStart("1001");
        IFSdk.getInstance().pay(game, gem(""), pay);
        assertEquals(game.getString(R.string.txt_product_id_blank_tip), lastToast());
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(Arrays.asList("loginSuccess"), events);
    }

    /**
     * Game 1003 has no pay channels, so pay only toasts and fires no callback.
     */
    @Test
    public void payWithoutChannelsOnlyToasts() {
        quickStart("1003");
        IFSdk.getInstance().pay(game, gem("play.coin1"), pay);
        assertEquals(game.getString(R.string.txt_chongzhi_error_tip), lastToast());
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(Arrays.asList("loginSuccess"), events);
    }

    /**
     * The app key is always "k" plus the game id, e.g. game "1002" uses key "k1002".
     */
    private void quickStart(String gameId) {
        init(gameId, "k" + gameId);
        IFSdk.getInstance().login(game, login);
        click(next(game), R.id.quickstart);
        awaitEvent("loginSuccess");
    }

    /** The game's params; it fills uid with its logged-in user, as the unconfirmed-purchase check reads it. */
    private IFGooglePayParams gem(String googleGoodsId) {
        IFGooglePayParams p = new IFGooglePayParams();
        // Before any login, loggedIn is null and so is the uid.
        p.setUid(loggedIn == null ? null : loggedIn.getUserId());
        p.setServerId("s1");
        p.setCpOrderId("cp1");
        p.setGameGoodsId("gem100");
        p.setGoogleGoodsId(googleGoodsId);
        return p;
    }

    private IFSdkGooglePayActivity payScreen() {
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        return next(game);
    }

    /** Pays with the test's billing service; returns the pay screen once the buy screen was asked for. */
    private IFSdkGooglePayActivity buyWith(Billing billing) {
        // Binds the stub to the Play billing intent aimed at the com.android.vending package, so
        // the SDK's bindService reaches it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), billing);
        IFSdk.getInstance().pay(game, gem("play.gem100"), pay);
        IFSdkGooglePayActivity screen = payScreen();
        await(() -> shadowOf(screen).getLastIntentSenderRequest() != null);
        // The buy intent is launched with request code 1, the code deliverPurchase answers with.
        assertEquals(1, shadowOf(screen).getLastIntentSenderRequest().requestCode);
        return screen;
    }

    private static void deliverPurchase(Activity screen) {
        Intent data = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"GPA.1\",\"productId\":\"play.gem100\",\"purchaseToken\":\"tok\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "sig");
        // Request code 1 matches the one the buy intent was launched with; the purchase's product
        // id matches the Google goods id from gem().
        shadowOf(screen).callOnActivityResult(1, Activity.RESULT_OK, data);
    }

    /**
     * Returns -1 when no row exists for this order id and the purchase code "GPA.1".
     */
    private int rowStatus(String orderId) {
        try (Cursor c = game.openOrCreateDatabase("pfsdkdata.db", 0, null).rawQuery(
                "SELECT status FROM tb_iap_transaction WHERE orderId=? AND purchaseCode=?", new String[]{orderId, "GPA.1"})) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    private static List<String> purchaseEvents() {
        List<String> sent = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Each broadcast's extras are joined with commas, e.g. "0.99,USD,gem100".
            if ("if_purchase".equals(i.getAction())) sent.add(String.join(",", i.getStringArrayExtra("extra")));
        }
        return sent;
    }

    /** Play's billing: the sku is owned until consumed, then the buy goes on. */
    private class Billing extends IInAppBillingService.Stub {
        String consumed;

        public int isBillingSupported(int api, String pkg, String type) {
            return 0;
        }

        public Bundle getBuyIntent(int api, String pkg, String sku, String type, String payload) {
            Bundle b = new Bundle();
            // Response 7 means the item is already owned. It is returned until consumePurchase has
            // recorded a token, and after that the buy returns 0.
            b.putInt("RESPONSE_CODE", consumed == null ? 7 : 0);
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(game, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
            return b;
        }

        public Bundle getPurchases(int api, String pkg, String type, String token) {
            Bundle b = new Bundle();
            b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(Arrays.asList("play.gem100")));
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Arrays.asList("{\"purchaseToken\":\"old-tok\"}")));
            return b;
        }

        public int consumePurchase(int api, String pkg, String token) {
            // Records the token, so tests can check which purchase the pay screen consumed.
            consumed = token;
            return 0;
        }
    }
}
