/*
 * Gives each Robolectric test a fresh SDK and a plain game Activity to drive it. The StandInServer
 * starts once per class from the games file, and its base URL becomes the SDK's server URL. Before
 * every test, freshSdk clears the SDK singletons and the Facebook application id by reflection,
 * sets a new ANDROID_ID and builds the game screen. Subclasses call init, next, click and await,
 * and check events, the list that the shared login and pay callbacks and init's own callback
 * append to in arrival order.
 */
package us.galnodex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.facebook.FacebookSdk;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import us.galnodex.sdk.IFSdk;
import us.galnodex.sdk.callback.IFCallback;
import us.galnodex.sdk.pojo.IFAppConfig;
import us.galnodex.sdk.pojo.IFUser;
import us.galnodex.sdk.utils.IFGooglePayUtil;
import us.galnodex.sdk.utils.IFOrderUtil;
import us.galnodex.sdk.utils.IFSDKUtil;
import us.galnodex.sdk.utils.IFUserDataUtil;
import us.galnodex.sdk.utils.IFUserUtil;

/**
 * Runs each test as a game: a plain game Activity calls IFSdk, the stand-in server answers on
 * loopback, and the SDK's singletons start fresh for every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * One server is shared by every test of a class; it runs from startServer until stopServer.
     */
    protected static StandInServer server;
    /**
     * Static, so the count keeps rising across all test classes in the same JVM; with nanoTime it
     * keeps every ANDROID_ID distinct.
     */
    private static final AtomicInteger devices = new AtomicInteger();

    protected Activity game;
    /**
     * Tests compare this list with exact expected lists, so its order and its duplicates matter.
     */
    protected final List<String> events = new ArrayList<>();
    /**
     * Set only by loginSuccess; it stays null until a login succeeds.
     */
    protected IFUser loggedIn;

    protected final IFCallback.LoginCallBack login = new IFCallback.LoginCallBack() {
        public void loginSuccess(IFUser user) { loggedIn = user; events.add("loginSuccess"); }
        public void loginFail(IFUser user) { events.add("loginFail"); }
        public void loginCancel() { events.add("loginCancel"); }
        public void loginUnKnowException() { events.add("loginUnKnowException"); }
    };

    protected final IFCallback.PayCallBack pay = new IFCallback.PayCallBack() {
        public void paySucess(String msg) { events.add("paySucess"); }
        public void payFail(String msg) { events.add("payFail " + msg); }
        public void payNetWorkError(String msg) { events.add("payNetWorkError"); }
        public void payClose(String msg) { events.add("payClose"); }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start("stubs/server/games.json");
        // Set before any test calls init, so every SDK request goes to the loopback server.
        IFAppConfig.setServerURL(server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshSdk() throws Exception {
        // Clears static instance fields, so no test sees objects that an earlier test built.
        reset(IFSdk.class, "instance");
        reset(IFSDKUtil.class, "_instance");
        reset(IFUserDataUtil.class, "_instance");
        reset(IFUserUtil.class, "instance");
        reset(IFOrderUtil.class, "_instance");
        reset(IFGooglePayUtil.class, "_instance");
        // With the stub FacebookSdk, a null id means not initialized, so share support starts off
        // in every test.
        reset(FacebookSdk.class, "applicationId");
        // A distinct device id for each test, for example "device-3-" followed by the nanoTime.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-" + devices.incrementAndGet() + "-" + System.nanoTime());
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Works only on non-final static fields: an instance field gives a NullPointerException, and a
     * renamed field gives NoSuchFieldException.
     */
    private static void reset(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Idles the main looper until the condition holds; fails after 10 s. */
    protected static void await(BooleanSupplier condition) {
        // Each pass runs the posted main-looper work before it tests the condition, so await(() ->
        // true) just drains the looper once. The 20 ms sleep lets the server and background
        // threads move between passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected void awaitEvent(String event) {
        await(() -> events.contains(event));
    }

    protected void init(String gameId, String key) {
        IFSdk.getInstance().init(game, gameId, key, new IFCallback.InitCallback() {
            public void initSucess(String msg) { events.add("initSucess"); }
            public void initFail(String msg) { events.add("initFail " + msg); }
        });
        // Waits for the first callback of either kind. If it was initFail, remove returns false
        // and the message shows the whole events list. Removing initSucess leaves events empty for
        // the test's own assertions.
        await(() -> !events.isEmpty());
        assertTrue(events.toString(), events.remove("initSucess"));
    }

    /** Starts the activity that from started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from) {
        // Taking the intent consumes it, so a second call sees the screen started after it. setup
        // runs the usual lifecycle up to resumed, with that intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen started", intent != null);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        // performClick returns false when the view has no click listener; an id missing from the
        // screen fails with a NullPointerException.
        assertTrue("view not clickable", view.performClick());
    }

    protected static String lastToast() {
        // Robolectric gives null when no toast has been shown.
        return ShadowToast.getTextOfLatestToast();
    }
}
