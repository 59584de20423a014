/*
 * Tests Facebook share and invite, local notifications, daily alarm scheduling and AppsFlyer
 * tracking against the server's games data. Share and invite results are fed back by hand: answer
 * takes the activity-for-result that the game started and passes its request code and a chosen
 * result to IFSdk.onActivityResult. The ShareCallback and InviteCallback then record the outcome
 * in events. The notification tests first register the game Activity as the package's launcher.
 * The alarm test moves the default time zone, and restoreZone puts it back after each test.
 */
package us.galnodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.appsflyer.AppsFlyerProperties;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import us.galnodex.sdk.IFSdk;
import us.galnodex.sdk.apis.IFRequests;
import us.galnodex.sdk.callback.IFCallback;

/** Share and invite, local notifications, daily alarms, AppsFlyer tracking. */
public class ShareNotifyTrackTest extends SdkTestBase {
    /**
     * JUnit builds a new instance for each test, so this holds the zone from before the test
     * changed it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    private final IFCallback.ShareCallback share = new IFCallback.ShareCallback() {
        // The post id goes into the event, so the assertion proves that the intent extra reached
        // the callback.
        public void shareSuccess(String postId) { events.add("shareSuccess " + postId); }
        public void shareCancel() { events.add("shareCancel"); }
        public void shareFail(String msg) { events.add("shareFail"); }
    };

    private final IFCallback.InviteCallback invite = new IFCallback.InviteCallback() {
        public void inviteSuccess(String id, List<String> to) { events.add("inviteSuccess " + id + " " + to); }
        public void inviteCancel() { events.add("inviteCancel"); }
        public void inviteFail(String msg) { events.add("inviteFail"); }
    };

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Answers the dialog the game started last, as the Facebook app would. */
    private void answer(int resultCode, Intent data) {
        // Taking the recorded start consumes it; null means the SDK opened no dialog for the last
        // call.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertNotNull("no dialog started", started);
        IFSdk.getInstance().onActivityResult(started.requestCode, resultCode, data);
    }

    @Test
    public void shareLinkSharePhotosAndInviteReportTheForwardedResults() {
        // Checked before init because freshSdk cleared FacebookSdk's application id.
        assertFalse(IFSdk.getInstance().isSupportShareAndInvite());
        init("1001", "k1001");
        assertTrue(IFSdk.getInstance().isSupportShareAndInvite());

        IFSdk.getInstance().shareLinkContent(game, "https://example.com/game", share);
        answer(Activity.RESULT_OK, new Intent().putExtra("postId", "post1"));
        // The 4x4 bitmap is added twice; the stub SharePhoto drops bitmaps, so only the count of
        // photos reaches the dialog.
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        IFSdk.getInstance().sharePhotoContent(game, Arrays.asList(photo, photo), share);
        // RESULT_CANCELED with null data must give shareCancel and must not crash on the missing
        // intent.
        answer(Activity.RESULT_CANCELED, null);
        IFSdk.getInstance().inviteContent(game, "Join me", invite);
        answer(Activity.RESULT_OK, new Intent().putExtra("request", "req1")
                .putStringArrayListExtra("to", new ArrayList<>(Arrays.asList("u1", "u2"))));
        // Each dialog is answered before the next starts, so the events come in call order.
        assertEquals(Arrays.asList("shareSuccess post1", "shareCancel", "inviteSuccess req1 [u1, u2]"), events);
    }

    @Test
    public void shareAndInviteFailWithoutInit() {
        IFSdk.getInstance().shareLinkContent(game, "https://example.com/game", share);
        // An empty photo list still fails here, before any photo check could matter.
        IFSdk.getInstance().sharePhotoContent(game, Collections.<Bitmap>emptyList(), share);
        IFSdk.getInstance().inviteContent(game, "Join me", invite);
        // No await: without init, the failures are reported during the calls themselves.
        assertEquals(Arrays.asList("shareFail", "shareFail", "inviteFail"), events);
        assertTrue(shadowOf(game).getNextStartedActivityForResult() == null);
    }

    private void registerLauncher() throws Exception {
        // Adds a MAIN/LAUNCHER entry for the game Activity to the shadow package manager, which
        // has none by default.
        ComponentName cn = new ComponentName(game.getPackageName(), Activity.class.getName());
        ShadowPackageManager pm = shadowOf(game.getPackageManager());
        pm.addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(cn, filter);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String title(Notification n) {
        // String.valueOf turns a missing title into "null", so the assertion fails with a readable
        // message rather than an exception.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void localNotificationIsPostedWithBannerAndUnknownIdPostsNothing() throws Exception {
        registerLauncher();
        init("1001", "k1001");
        IFSdk.getInstance().sendLocalNotification("99");
        // Id 99 is not in the server data. The test waits until the server has the request, sleeps
        // 300 ms for the reply, then drains the looper once before it checks that nothing was
        // posted.
        await(() -> server.lastParams("notification/id") != null);
        Thread.sleep(300);
        await(() -> true);
        assertTrue(notifications().isEmpty());

        IFSdk.getInstance().sendLocalNotification("7");
        await(() -> !notifications().isEmpty());
        assertEquals("Daily gift", title(notifications().get(0)));
        // The banner is looked up by tag in the game's window; its first child holds the message
        // text.
        View banner = game.getWindow().getDecorView().findViewWithTag("niftynotification");
        assertNotNull(banner);
        assertEquals("Your daily gift is ready", ((TextView) ((ViewGroup) banner).getChildAt(0)).getText().toString());
    }

    @Test
    public void dailyListReplacesAlarmsSkipsPassedTimesAndFiredAlarmNotifies() throws Exception {
        // Local time is put at about noon: condition 1 (00:00:01) has passed, 86000 (23:53:20) has not.
        long now = System.currentTimeMillis();
        // The offset is 12 h minus the time already past in the UTC day. At 09:00 UTC, now %
        // 86400000 is 32400000, so the offset is 43200000 - 32400000 = +3 h and local time is
        // 12:00. At 15:00 UTC the offset is -3 h.
        TimeZone.setDefault(new SimpleTimeZone((int) (12 * 3600000L - now % 86400000L), "noon"));
        registerLauncher();
        init("1001", "k1001");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        new IFRequests.DVLoadLocalPushByTypeRequest(game).execute("daily");
        await(() -> !alarms.getScheduledAlarms().isEmpty());
        // Only the object's identity is kept: the second load counts as done once any scheduled
        // alarm is a different object.
        Object first = alarms.getScheduledAlarms().get(0);
        new IFRequests.DVLoadLocalPushByTypeRequest(game).execute("daily");
        await(() -> alarms.getScheduledAlarms().stream().anyMatch(a -> a != first));
        // One alarm is left: the second load replaced the first rather than adding to it, and the
        // passed condition was not scheduled.
        assertEquals(1, alarms.getScheduledAlarms().size());

        // Sending the PendingIntent by hand does what the alarm would do when it fires.
        alarms.getScheduledAlarms().get(0).operation.send();
        await(() -> !notifications().isEmpty());
        assertEquals("Night bonus", title(notifications().get(0)));

        new IFRequests.DVLoadLocalPushByTypeRequest(game).execute("weekly");
        // A load for another type leaves no alarms, so the daily alarm is cancelled.
        await(() -> alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void trackingRunsBeforeAndAfterInitAndEventsReachAppsFlyer() {
        // The AppsFlyer properties outlive each test, so the keys are removed first, and
        // "afkey1001" can only come from this init.
        AppsFlyerProperties af = AppsFlyerProperties.getInstance();
        af.remove(AppsFlyerProperties.AF_KEY);
        af.remove(AppsFlyerProperties.APP_USER_ID);
        // Called before init, tracking must not throw; track ends by draining the looper.
        track();
        init("1001", "k1001");
        await(() -> "afkey1001".equals(af.getString(AppsFlyerProperties.AF_KEY)));
        track();

        IFSdk.getInstance().login(game, login);
        // The first login takes the quickstart button; the second, on the same device id, takes
        // the enter-game button.
        click(next(game), R.id.quickstart);
        awaitEvent("loginSuccess");
        // APP_USER_ID must equal the id of the user the login callback received.
        await(() -> loggedIn.getUserId().equals(af.getString(AppsFlyerProperties.APP_USER_ID)));

        af.remove(AppsFlyerProperties.APP_USER_ID); // a login without registration sets it too
        events.clear();
        IFSdk.getInstance().login(game, login);
        click(next(game), R.id.entergamebutton);
        awaitEvent("loginSuccess");
        await(() -> loggedIn.getUserId().equals(af.getString(AppsFlyerProperties.APP_USER_ID)));
    }

    private void track() {
        IFSdk sdk = IFSdk.getInstance();
        sdk.trackLevelupEvent(game, "3");
        sdk.trackSignupEvent(game);
        sdk.trackLoginEvent(game, "3");
        sdk.trackUnlockAchievement(game, "a1");
        sdk.trackGuideFinishEvent(game, "t1");
        sdk.trackCustomerEvent(game, "custom", Collections.<String, Object>singletonMap("k", "v"));
        sdk.trackPurchaseEvent(game, "4.99", "USD", "gem500");
        await(() -> true);
    }
}
