/*
 * Tests SDK initialisation and the choice of first login screen under Robolectric. Callback
 * results are recorded as strings in the shared events list, either by Recorder or by
 * SdkTestBase's own callbacks. One test seeds old-style saved keys before init and checks that
 * init turns them into an entry in the current account list.
 */
package us.galnodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import us.galnodex.sdk.IFSdk;
import us.galnodex.sdk.activity.IFSdkMainActivity;
import us.galnodex.sdk.activity.IFSdkUserListActivity;
import us.galnodex.sdk.pojo.IFUser;
import us.galnodex.sdk.utils.IFSDKUtil;
import us.galnodex.sdk.utils.IFUserDataUtil;
import us.galnodex.utils.IFPreferencesUtil;

/** Initialise, open login, old saved account moved. */
public class InitLoginTest extends SdkTestBase {

    @Test
    public void initKeepsParamsBroadcastsInstallAndAnswersASecondInitAtOnce() {
        init("1001", "k1001");
        assertTrue(IFSDKUtil.getInstance().isInit());
        assertEquals("support@example.com", IFSDKUtil.getInstance().getInfo().getInitParams().getSupportMail());
        boolean install = false;
        // Any broadcast with the install action is enough; the order among the other broadcasts is
        // not checked.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            install |= "if_install".equals(intent.getAction());
        }
        assertTrue(install);

        // No await is needed: once the SDK is initialised, a repeated init answers success through
        // the new callback before the call returns.
        IFSdk.getInstance().init(game, "1001", "k1001", new Recorder());
        assertEquals("initSucess", events.get(0));
    }

    @Test
    public void initWithoutACallbackStillInitialises() {
        // Passing a null callback must not stop initialisation, which completes asynchronously.
        IFSdk.getInstance().init(game, "1001", "k1001", null);
        await(() -> IFSDKUtil.getInstance().isInit());
    }

    @Test
    public void initFailsWithTheServersMessageOrForEmptyIdAndKey() {
        IFSdk.getInstance().init(game, "1001", "wrong", new Recorder());
        await(() -> !events.isEmpty());
        // The server's error text is appended to the failure event. It is removed so the next
        // case's event lands at index 0.
        assertEquals("initFail Invalid app key", events.remove(0));

        // Empty id and key fail at once, without waiting for a server reply.
        IFSdk.getInstance().init(game, "", "", new Recorder());
        assertTrue(events.get(0).startsWith("initFail"));
        assertFalse(IFSDKUtil.getInstance().isInit());
    }

    @Test
    public void loginBeforeInitIsAnUnknownException() {
        IFSdk.getInstance().login(game, login);
        assertEquals("loginUnKnowException", events.get(0));
    }

    @Test
    public void loginOpensTheMainScreenWithoutAndTheAccountScreenWithASavedAccount() {
        init("1001", "k1001");
        IFSdk.getInstance().login(game, login);
        assertEquals(IFSdkMainActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        // A bare user with only an id, set as current, is enough to route login to the account
        // list.
        IFUser user = new IFUser();
        user.setUserId("42");
        IFUserDataUtil.getInstance().setCurUser(user);
        IFSdk.getInstance().login(game, login);
        assertEquals(IFSdkUserListActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void oldSavedAccountIsMovedToTheAccountListAtInit() {
        // Old-format keys: the last uid, its token, its email, a bind flag and one third-party
        // entry. After init they must be gone, and the account must be the current user in the new
        // list.
        IFPreferencesUtil.getRCPreferenceEdit(game).putString("LastUid", "777").putString("Token", "t777")
                .putString("email", "old@example.com").putInt("FormalBind", 1)
                .putInt("thirdNum", 1).putString("third_0", "777,fb,9,tok,,").commit();
        init("1001", "k1001");
        IFUser user = IFUserDataUtil.getInstance().getCurUser();
        assertNotNull(user);
        assertEquals("t777", user.getToken());
        assertEquals("old@example.com", user.getShowName());
        SharedPreferences prefs = game.getSharedPreferences("PDSDKInfo", 0);
        assertFalse(prefs.contains("LastUid"));
        assertFalse(prefs.contains("third_0"));
        assertEquals("777", prefs.getString("sdkCurUser", ""));
        assertTrue(prefs.getString("sdkUserList", "").contains("old@example.com"));
    }

    /**
     * Appends one event per callback; a failure event carries the message after a space.
     */
    private class Recorder implements us.galnodex.sdk.callback.IFCallback.InitCallback {
        public void initSucess(String msg) { events.add("initSucess"); }
        public void initFail(String msg) { events.add("initFail " + msg); }
    }
}
