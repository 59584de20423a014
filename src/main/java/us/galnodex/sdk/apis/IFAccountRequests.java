/*
 * Gives each account-server call a name and sends it through one private post, which joins the
 * path to the server URL read at call time and hands the form to IFHttpUtil. No request runs on
 * the caller's thread: each method returns at once, and the reply or an IOException reaches the
 * callback on the main thread. The caller builds the params map and these methods add nothing to
 * it.
 */
package us.galnodex.sdk.apis;

import java.util.HashMap;

import us.galnodex.sdk.callback.IFCallback;
import us.galnodex.sdk.pojo.IFAppConfig;
import us.galnodex.utils.IFHttpUtil;

/**
 * The account server's calls; each posts its params to its path under the server URL.
 */
public class IFAccountRequests {

    private static void post(String path, HashMap<String, String> params, IFCallback.HttpCallback callback) {
        IFHttpUtil.post(IFAppConfig.getServerURL() + path, params, callback);
    }

    public static void userInit(HashMap<String, String> params, IFCallback.HttpCallback callback) {
        post("user/init", params, callback);
    }

    public static void userLogin(HashMap<String, String> params, IFCallback.HttpCallback callback) {
        post("user/login", params, callback);
    }

    public static void userRegister(HashMap<String, String> params, IFCallback.HttpCallback callback) {
        post("user/register", params, callback);
    }

    public static void userQuickRegister(HashMap<String, String> params, IFCallback.HttpCallback callback) {
        post("user/quickRegister", params, callback);
    }

    public static void userQuickLogin(HashMap<String, String> params, IFCallback.HttpCallback callback) {
        post("user/quickLogin", params, callback);
    }

    public static void userBind(HashMap<String, String> params, IFCallback.HttpCallback callback) {
        post("user/bind", params, callback);
    }

    public static void userModifyPassword(HashMap<String, String> params, IFCallback.HttpCallback callback) {
        post("user/modifyPassword", params, callback);
    }

    public static void userSendCode(HashMap<String, String> params, IFCallback.HttpCallback callback) {
        post("user/sendCode", params, callback);
    }

    public static void userConfirmCode(HashMap<String, String> params, IFCallback.HttpCallback callback) {
        post("user/confirmCode", params, callback);
    }

    public static void userResetPassword(HashMap<String, String> params, IFCallback.HttpCallback callback) {
        post("user/resetPassword", params, callback);
    }

    public static void userExtData(HashMap<String, String> params, IFCallback.HttpCallback callback) {
        post("user/extData", params, callback);
    }

    /**
     * The notification calls use the same server URL but sit under "notification/" instead of
     * "user/".
     */
    public static void getLocalNotificationById(HashMap<String, String> params, IFCallback.HttpCallback callback) {
        post("notification/id", params, callback);
    }

    public static void getLocalNotificationByType(HashMap<String, String> params, IFCallback.HttpCallback callback) {
        post("notification/type", params, callback);
    }
}
