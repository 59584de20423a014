/*
 * End-to-end tests for the account screens, run under Robolectric on top of SdkTestBase. Each test
 * opens screens through IFSdk.login and the helpers below. It fills fields by view id, clicks
 * buttons and reads the results from several places: the recorded callback events, the last toast,
 * the parameters the test server last received, broadcasts, the PDSDKInfo preferences and the
 * floating ball in the game's window. Many tests first create a guest or a signed-up account
 * through those same screens. restart then begins a new SDK session that keeps the saved accounts,
 * which lets a later login land on the account screen.
 */
package us.galnodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import us.galnodex.sdk.IFSdk;
import us.galnodex.sdk.activity.IFSdkBindUserActivity;
import us.galnodex.sdk.activity.IFSdkChangePwdActivity;
import us.galnodex.sdk.activity.IFSdkForgetPwdActivity;
import us.galnodex.sdk.activity.IFSdkMainActivity;
import us.galnodex.sdk.activity.IFSdkResetPwdActivity;
import us.galnodex.sdk.activity.IFSdkSignInActivity;
import us.galnodex.sdk.activity.IFSdkSignUpActivity;
import us.galnodex.sdk.activity.IFSdkUserListActivity;
import us.galnodex.sdk.pojo.IFUser;
import us.galnodex.sdk.utils.IFUserDataUtil;

/** Quick start, sign up and in, the account screen, bind, passwords, mail, ball. */
public class AccountScreensTest extends SdkTestBase {
    private static int emails;

    /**
     * A guest made by quick start is saved as the current user with bind status 0 and gets the
     * floating ball. A second login then skips the main screen.
     */
    @Test
    public void quickStartSavesAGuestShowsTheBallAndTheNextLoginOpensTheAccountScreen() {
        init("1001", "k1001");
        IFSdk.getInstance().login(game, login);
        Activity main = next(game);
        click(main, R.id.quickstart);
        // The progress bar is added while the quick-register request is pending and is removed
        // once the login callback has fired.
        assertTrue(hasProgressBar(main));
        awaitEvent("loginSuccess");
        assertFalse(hasProgressBar(main));
        assertTrue(main.isFinishing());
        String uid = loggedIn.getUserId();
        // The quick-register request sends the device's Settings.Secure ANDROID_ID under the
        // "idfa" parameter.
        assertEquals(Settings.Secure.getString(game.getContentResolver(), Settings.Secure.ANDROID_ID),
                server.lastParams("user/quickRegister").get("idfa"));
        assertEquals(0, IFUserDataUtil.getInstance().getCurUser().getBindStatus());
        assertEquals(uid, game.getSharedPreferences("PDSDKInfo", 0).getString("sdkCurUser", ""));
        // A quick start counts as both a registration and a login, so both broadcasts carry the
        // new user id.
        assertEquals(uid, broadcast("if_registration"));
        assertEquals(uid, broadcast("if_login"));
        assertEquals(View.VISIBLE, ball("floatmenu_logo").getVisibility());

        // With a current user now saved, login opens the account list instead of the main screen.
        IFSdk.getInstance().login(game, login);
        assertEquals(IFSdkUserListActivity.class, next(game).getClass());
    }

    /**
     * Runs each invalid sign-up through the screen and checks which toast it gets. It also checks
     * that the terms popup carries the company name.
     */
    @Test
    public void signUpChecksItsFieldsAndShowsTheTermsWithTheCompanyName() {
        init("1002", "k1002");
        Activity up = screen(R.id.signup);
        // Rows are {email, password, confirm, expected toast}. The rows show the order of the
        // checks: blank email, then email format, then the password rule (five characters and an
        // underscore both fail), then a mismatched or empty confirmation, and last the unticked
        // agreement box.
        String[][] cases = {
                {"", "abc123", "abc123", s(R.string.txt_email_blank_tip)},
                {"me@", "abc123", "abc123", s(R.string.txt_email_error_tip)},
                {"me@example.com", "abc12", "abc12", s(R.string.txt_enter_password_tip)},
                {"me@example.com", "abc_123", "abc_123", s(R.string.txt_enter_password_tip)},
                {"me@example.com", "abc123", "abc124", s(R.string.txt_password_not_same_tip)},
                {"me@example.com", "abc123", "", s(R.string.txt_password_not_same_tip)},
                {"me@example.com", "abc123", "abc123", s(R.string.txt_agree_tip)}};
        for (String[] c : cases) {
            fill(up, R.id.email, c[0], R.id.uppassword, c[1], R.id.confirmpassword, c[2]);
            click(up, R.id.signupbutton);
            assertEquals(c[3], lastToast());
        }
        // No row ever reached the server, so no progress bar was shown.
        assertFalse(hasProgressBar(up));

        click(up, R.id.policy);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        String terms = text(popup.getContentView(), R.id.tvcontext);
        assertTrue(terms, terms.startsWith("These terms apply to your use of the games and services of Galnodex."));
        // The terms text must hold no leftover "###" marker.
        assertFalse(terms.contains("###"));
        // None of the rejected attempts fired a login callback.
        assertTrue(events.isEmpty());
    }

    /**
     * A new email account is saved with bind status 2 and shows no floating ball. Signing up again
     * with that email fails with the server's text and leaves the current account as it was.
     */
    @Test
    public void signUpMakesAnAccountAndATakenEmailGetsTheServersMessage() {
        init("1002", "k1002");
        String email = newEmail();
        IFUser user = signUp(email, "abc123");
        assertEquals(email, user.getEmail());
        assertEquals(user.getUserId(), broadcast("if_registration"));
        assertEquals(2, IFUserDataUtil.getInstance().getCurUser().getBindStatus());
        assertNull(ball("floatmenu_logo"));

        Activity up = screen(R.id.signup);
        fill(up, R.id.email, email, R.id.uppassword, "xyz789", R.id.confirmpassword, "xyz789");
        ((CheckBox) up.findViewById(R.id.checkBoxagree)).setChecked(true);
        click(up, R.id.signupbutton);
        // A refused sign-up goes to the game's login callback as loginFail, and the server's
        // message is toasted as it stands.
        awaitEvent("loginFail");
        assertEquals("Email already registered", lastToast());
        assertEquals(user.getUserId(), IFUserDataUtil.getInstance().getCurUid());
    }

    /**
     * Sign-in rejects a blank email, an email without "@" and a blank password locally, without
     * any callback. A wrong password gets the server's message, and the same screen then logs in
     * with the right one.
     */
    @Test
    public void signInChecksItsFieldsAndAWrongPasswordGetsTheServersMessage() {
        init("1001", "k1001");
        String email = newEmail();
        IFUser user = signUp(email, "abc123");
        Activity in = screen(R.id.login);
        String[][] cases = {{"", "abc123", s(R.string.txt_email_blank_tip)},
                {"me.example.com", "abc123", s(R.string.txt_email_error_tip)},
                {email, "", s(R.string.txt_passwrod_blank_tip)}};
        for (String[] c : cases) {
            fill(in, R.id.email, c[0], R.id.password, c[1]);
            click(in, R.id.loginbutton);
            assertEquals(c[2], lastToast());
        }
        assertTrue(events.isEmpty());

        fill(in, R.id.email, email, R.id.password, "abc124");
        click(in, R.id.loginbutton);
        awaitEvent("loginFail");
        assertEquals("Wrong password", lastToast());
        // Only the password is refilled; the email field still holds the value typed for the
        // failed attempt.
        fill(in, R.id.password, "abc123");
        click(in, R.id.loginbutton);
        awaitEvent("loginSuccess");
        assertEquals(user.getUserId(), loggedIn.getUserId());
        assertTrue(in.isFinishing());
    }

    /**
     * After a restart the account screen shows the saved guest. "Enter game" logs in by sending
     * the saved token to user/quickLogin, and logout returns to the main screen.
     */
    @Test
    public void accountScreenEntersTheGameWithTheSavedTokenAndLogsOut() throws Exception {
        IFUser guest = guest();
        restart();
        IFSdk.getInstance().login(game, login);
        Activity list = next(game);
        assertEquals(guest.getShowName(), text(list.getWindow().getDecorView(), R.id.curaccountname));
        click(list, R.id.entergamebutton);
        awaitEvent("loginSuccess");
        assertEquals(guest.getUserId(), loggedIn.getUserId());
        // No password is involved; the token stored at quick start is the only credential sent
        // here.
        assertEquals(guest.getToken(), server.lastParams("user/quickLogin").get("access_token"));
        assertEquals(View.VISIBLE, ball("floatmenu_logo").getVisibility());

        IFSdk.getInstance().login(game, login);
        list = next(game);
        click(list, R.id.logoutbutton);
        assertEquals(IFSdkMainActivity.class, next(list).getClass());
    }

    /**
     * With a guest and an email account saved, the account list starts on the newer email account
     * and offers "change password" but not "bind". Picking the guest from the popup makes it
     * current and swaps which of those two buttons shows.
     */
    @Test
    public void accountListSwitchesTheCurrentAccountAndItsButtons() {
        IFUser guest = guest();
        String email = newEmail();
        signUp(email, "abc123");
        IFSdk.getInstance().login(game, login);
        Activity list = next(game);
        View screen = list.getWindow().getDecorView();
        assertEquals(email, text(screen, R.id.curaccountname));
        assertEquals(View.GONE, list.findViewById(R.id.bindbutton).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.revisepassword).getVisibility());

        click(list, R.id.curAccountNameLayout);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView rows = popup.getContentView().findViewById(R.id.account_list_view);
        // Two saved accounts give two rows, and row 0 is the guest, the account saved first.
        assertEquals(2, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(guest.getShowName(), ((TextView) row).getText().toString());
        // A tap on a row closes the popup and makes that account current at once; the labels and
        // buttons on the screen update to match.
        rows.performItemClick(row, 0, 0);
        assertFalse(popup.isShowing());
        assertEquals(guest.getUserId(), IFUserDataUtil.getInstance().getCurUid());
        assertEquals(guest.getShowName(), text(screen, R.id.curaccountname));
        assertEquals(View.VISIBLE, list.findViewById(R.id.bindbutton).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.revisepassword).getVisibility());
    }

    /**
     * Binding a guest needs the agreement box ticked. The bound account keeps the guest's user id,
     * gets bind status 2 and the email, and is written into the saved user list.
     */
    @Test
    public void bindingAGuestAsksForTheAgreementAndSavesTheBoundAccount() throws Exception {
        IFUser guest = guest();
        restart();
        IFSdk.getInstance().login(game, login);
        Activity list = next(game);
        click(list, R.id.bindbutton);
        Activity bind = next(list);
        String email = newEmail();
        fill(bind, R.id.email, email, R.id.uppassword, "abc123", R.id.confirmpassword, "abc123");
        click(bind, R.id.bindbutton);
        // The first submit has the box unticked, so only the agreement toast appears and nothing
        // is sent.
        assertEquals(s(R.string.txt_agree_tip), lastToast());
        ((CheckBox) bind.findViewById(R.id.checkBoxagree)).setChecked(true);
        click(bind, R.id.bindbutton);
        awaitEvent("loginSuccess");
        assertTrue(bind.isFinishing());
        IFUser user = IFUserDataUtil.getInstance().getCurUser();
        assertEquals(guest.getUserId(), user.getUserId());
        assertEquals(2, user.getBindStatus());
        assertEquals(email, user.getEmail());
        assertTrue(game.getSharedPreferences("PDSDKInfo", 0).getString("sdkUserList", "").contains(email));
    }

    /**
     * Change password applies the local password rule to the new password. It passes a wrong old
     * password to the server and shows the server's reply, and it sends the new password to
     * user/modifyPassword on success.
     */
    @Test
    public void changePasswordKeepsTheRuleRefusesAWrongOldPasswordAndChangesIt() throws Exception {
        init("1001", "k1001");
        signUp(newEmail(), "abc123");
        restart();
        IFSdk.getInstance().login(game, login);
        Activity list = next(game);
        click(list, R.id.revisepassword);
        Activity change = next(list);
        // "xyz78" has only five characters, so it fails locally before any request is made.
        fill(change, R.id.originalpassword, "abc123", R.id.upnewpassword, "xyz78", R.id.confirmnewpassword, "xyz78");
        click(change, R.id.resetpasswordbutton);
        assertEquals(s(R.string.txt_enter_password_tip), lastToast());

        fill(change, R.id.originalpassword, "abc124", R.id.upnewpassword, "xyz789", R.id.confirmnewpassword, "xyz789");
        click(change, R.id.resetpasswordbutton);
        awaitEvent("loginFail");
        assertEquals("Wrong password", lastToast());
        // The new-password fields keep "xyz789", so only the old password needs correcting.
        fill(change, R.id.originalpassword, "abc123");
        click(change, R.id.resetpasswordbutton);
        awaitEvent("loginSuccess");
        assertTrue(change.isFinishing());
        assertEquals("xyz789", server.lastParams("user/modifyPassword").get("newPassword"));
    }

    /**
     * Forgotten password: the code is mailed and the send button is locked while it counts down. A
     * wrong code is refused with the server's text. The right code opens the reset screen, and
     * resetting logs the user in.
     */
    @Test
    public void forgottenPasswordIsResetWithTheMailedCode() {
        init("1001", "k1001");
        String email = newEmail();
        signUp(email, "abc123");
        Activity in = screen(R.id.login);
        click(in, R.id.forgotpassword);
        Activity forgot = next(in);
        fill(forgot, R.id.email, email);
        click(forgot, R.id.sendbutton);
        await(() -> s(R.string.txt_code_sent_ok).equals(lastToast()));
        TextView send = forgot.findViewById(R.id.sendbutton);
        assertFalse(send.isEnabled());
        // After 10 of the 60 idled seconds the label reads 50, or 49 to allow for one tick of
        // timer drift. By 60 seconds the button is enabled again with its plain text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(send.getText().toString().matches("Send\\((49|50)\\)"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertTrue(send.isEnabled());
        assertEquals("Send", send.getText().toString());

        fill(forgot, R.id.code, "wrong");
        click(forgot, R.id.confirmbutton);
        await(() -> "Wrong verification code".equals(lastToast()));
        // sentCode returns the code the test server issued for this email, so this submit matches
        // it.
        fill(forgot, R.id.code, server.sentCode(email));
        click(forgot, R.id.confirmbutton);
        await(forgot::isFinishing);
        Activity reset = next(forgot);
        assertEquals(IFSdkResetPwdActivity.class, reset.getClass());
        fill(reset, R.id.upnewpassword, "new123", R.id.confirmnewpassword, "new123");
        click(reset, R.id.resetpasswordbutton);
        awaitEvent("loginSuccess");
        assertEquals(email, loggedIn.getEmail());
        assertEquals("new123", server.lastParams("user/resetPassword").get("newPassword"));
    }

    /**
     * The support mail carries the user id, the device brand and model, and the app label, each on
     * a CRLF line. Every listed screen, built straight by Robolectric, must offer the same mailto
     * intent.
     */
    @Test
    public void customerServiceMailsSupportFromEveryScreen() {
        IFUser guest = guest();
        IFSdk.getInstance().login(game, login);
        String mail = mailFrom(next(game));
        assertTrue(mail.contains(s(R.string.txt_my_user_id) + guest.getUserId() + "\r\n"));
        assertTrue(mail.contains(Build.BRAND + "," + Build.MODEL + "\r\n"));
        assertTrue(mail.contains(game.getApplicationInfo().loadLabel(game.getPackageManager()) + ","));
        for (Class<? extends Activity> type : List.of(IFSdkMainActivity.class, IFSdkSignInActivity.class,
                IFSdkSignUpActivity.class, IFSdkBindUserActivity.class, IFSdkChangePwdActivity.class,
                IFSdkForgetPwdActivity.class, IFSdkResetPwdActivity.class)) {
            // mailFrom does the checks itself; the return value is not needed for these screens.
            mailFrom(Robolectric.buildActivity(type).setup().get());
        }
    }

    /**
     * Covers the floating ball after a guest login: its badge, its three menu items, and how it
     * follows the game's pause, resume and release.
     */
    @Test
    public void ballOpensAccountMailAndWebsiteBadgesAGuestAndFollowsTheGame() {
        guest();
        View logo = ball("floatmenu_logo");
        logo.performClick();
        // On the first opening the badge on item 0 is still gone. It only shows after the menu is
        // closed, a second passes on the main looper and the menu is opened again.
        assertEquals(View.GONE, ball("floatmenu_dot_0").getVisibility());
        logo.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        logo.performClick();
        assertEquals(View.VISIBLE, ball("floatmenu_dot_0").getVisibility());
        assertTrue(ball("floatmenu_dot_0").getLayoutParams().width > 0);
        ball("floatmenu_item_0").performClick();
        assertEquals(IFSdkUserListActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        // The menu is reopened before each item, since every pick is preceded by a tap on the
        // logo.
        logo.performClick();
        ball("floatmenu_item_1").performClick();
        assertTrue(Uri.decode(shadowOf(game).getNextStartedActivity().getDataString()).startsWith("mailto:support@"));
        logo.performClick();
        ball("floatmenu_item_2").performClick();
        Intent web = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.com/community", web.getDataString());

        // Pausing hides the ball and resuming shows it again. Release removes the ball from the
        // window, so the lookup by tag finds nothing.
        IFSdk.getInstance().onPause();
        assertEquals(View.GONE, logo.getVisibility());
        IFSdk.getInstance().onResume();
        assertEquals(View.VISIBLE, logo.getVisibility());
        IFSdk.getInstance().release();
        assertNull(ball("floatmenu_logo"));
    }

    // ---- helpers ----

    private static String newEmail() {
        return "player" + (++emails) + "@example.com";
    }

    /** Game 1001 and a guest from the main screen's quick start. */
    private IFUser guest() {
        init("1001", "k1001");
        click(mainScreen(), R.id.quickstart);
        return loggedInNow();
    }

    /** The game starts again: fresh SDK singletons, the same saved accounts. */
    private void restart() throws Exception {
        freshSdk();
        init("1001", "k1001");
    }

    /** IFSdk.login, logging out of a saved account on the way. */
    private Activity mainScreen() {
        IFSdk.getInstance().login(game, login);
        Activity first = next(game);
        // Any screen other than the account list is the main screen already; otherwise logging out
        // of the saved account leads to it.
        if (!(first instanceof IFSdkUserListActivity)) return first;
        click(first, R.id.logoutbutton);
        return next(first);
    }

    /**
     * Opens the main screen and taps one of its buttons, such as sign in or sign up, then returns
     * the screen that button starts.
     */
    private Activity screen(int mainButton) {
        Activity main = mainScreen();
        click(main, mainButton);
        return next(main);
    }

    /**
     * Fills both password fields the same and ticks the agreement box, so every local check passes
     * and the request reaches the server. Returns the user reported to the login callback.
     */
    private IFUser signUp(String email, String password) {
        Activity up = screen(R.id.signup);
        fill(up, R.id.email, email, R.id.uppassword, password, R.id.confirmpassword, password);
        ((CheckBox) up.findViewById(R.id.checkBoxagree)).setChecked(true);
        click(up, R.id.signupbutton);
        return loggedInNow();
    }

    /**
     * Clears the recorded events after the login succeeds, so later checks of events only see what
     * happens after this step.
     */
    private IFUser loggedInNow() {
        awaitEvent("loginSuccess");
        events.clear();
        return loggedIn;
    }

    /**
     * The intent's data is URL-decoded before the checks, so callers can search the body for plain
     * text such as CRLF line ends.
     */
    private String mailFrom(Activity screen) {
        click(screen, R.id.customerService);
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        String uri = Uri.decode(mail.getDataString());
        assertTrue(uri, uri.startsWith("mailto:support@example.com?"));
        return uri;
    }

    private static void fill(Activity screen, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((TextView) screen.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Searches the game's own window by view tag. It returns null when no view carries that tag,
     * which is how the tests check that the ball is absent.
     */
    private View ball(String tag) {
        return game.getWindow().getDecorView().findViewWithTag(tag);
    }

    /**
     * Looks only at the direct children of the content frame, which is where the tests expect the
     * progress bar to be added.
     */
    private static boolean hasProgressBar(Activity screen) {
        ViewGroup content = screen.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ProgressBar) return true;
        }
        return false;
    }

    /** The first extra of the latest broadcast with this action. */
    private static String broadcast(String action) {
        // Later matches overwrite earlier ones, so the last broadcast wins. The result is null
        // when no broadcast had this action.
        String extra = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) extra = intent.getStringArrayExtra("extra")[0];
        }
        return extra;
    }
}
