/*
 * Implements the SDK's account, init, payment and notification requests as small command objects.
 * Most constructors store a context and an optional callback and show a progress bar, then execute
 * reads positional string arguments and builds a parameter map that always carries appid and
 * package. The map goes to IFAccountRequests or IFOrderRequests with an HttpCallback, which parses
 * the JSON reply into a pojo and treats error code 0 as success. Successful account calls replace
 * the current user held by IFUserDataUtil, so later requests read the new uid and token from it.
 * Payment runs in order: DVRegOrderRequest registers the order, then either starts Google Pay or
 * hands off to DVRegisterTPPRequest, and DVConfirmOrderRequest reports the finished purchase.
 */
package us.galnodex.sdk.apis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.HashMap;

import us.galnodex.R;
import us.galnodex.sdk.activity.IFSdkGooglePayActivity;
import us.galnodex.sdk.activity.IFSdkPageActivity;
import us.galnodex.sdk.callback.IFCallback;
import us.galnodex.sdk.constants.IFEnum;
import us.galnodex.sdk.events.IFSdkEvents;
import us.galnodex.sdk.pojo.IFGooglePay;
import us.galnodex.sdk.pojo.IFGooglePayParams;
import us.galnodex.sdk.pojo.IFInitInfo;
import us.galnodex.sdk.pojo.IFNotification;
import us.galnodex.sdk.pojo.IFNotificationParams;
import us.galnodex.sdk.pojo.IFNotificationType;
import us.galnodex.sdk.pojo.IFNotificationTypeList;
import us.galnodex.sdk.pojo.IFUser;
import us.galnodex.sdk.utils.IFGooglePayUtil;
import us.galnodex.sdk.utils.IFNotificationUtil;
import us.galnodex.sdk.utils.IFSDKUtil;
import us.galnodex.sdk.utils.IFUserDataUtil;
import us.galnodex.sdk.utils.IFUserUtil;
import us.galnodex.utils.IFDeviceUtil;
import us.galnodex.utils.IFDialogUtils;
import us.galnodex.utils.IFHttpUtil;
import us.galnodex.utils.IFJsonUtil;
import us.galnodex.utils.IFStringUtil;

/**
 * Only a namespace for the nested request classes; it holds no state, and every request reads
 * shared state through the IFSDKUtil, IFUserDataUtil and IFDeviceUtil singletons and helpers.
 */
public class IFRequests {

    /**
     * Shared command shape: the meaning and count of the positional strings differ per
     * implementation. Results never come back from execute; they reach the caller only through the
     * callback given to the constructor, or through toasts.
     */
    interface IDVRequestInterface {
        public void execute(String... args);
    }

    /**
     * Binds an email and password to the user already stored as current, using that user's uid and
     * token, and on success replaces the stored user with the server's reply.
     */
    public static class DVUserBindRequest implements IDVRequestInterface {

        /**
         * Used for the progress bar, toasts, the package name and closing the SDK window.
         */
        final Context context;
        /**
         * May be null; every call on it below is guarded.
         */
        final IFCallback.LoginCallBack loginCallBack;

        /**
         * The progress bar appears as soon as the object is built, so execute is expected to
         * follow; each of its exits hides the bar again.
         */
        public DVUserBindRequest(Context context, IFCallback.LoginCallBack loginCallBack) {
            this.context = context;
            this.loginCallBack = loginCallBack;
            IFDialogUtils.showProgressBar(context);
        }

        @Override
        public void execute(String... keys) {
            // keys[0] is the email and keys[1] the password, so at least two elements are required
            // or the array access throws.
            String email = keys[0];
            String password = keys[1];

            if (IFStringUtil.isEmpty(email) || IFStringUtil.isEmpty(password)) {
                IFDialogUtils.hideProgressBar();
                // Failure is reported to the caller only while IFSDKUtil says no login is active;
                // with an active login the caller is not told of this early exit.
                if (!IFSDKUtil.getInstance().isLogin() && null != loginCallBack)
                    loginCallBack.loginFail(null);
                return;
            }

            HashMap<String, String> params  = Maps.newHashMap();
            params.put("userId", IFUserDataUtil.getInstance().getCurUid());
            params.put("appid", IFSDKUtil.getInstance().getInfo().getAppId());
            // The same current-user token is sent under both "token" and "access_token", so
            // getCurUser() must return a user here.
            params.put("token", IFUserDataUtil.getInstance().getCurUser().getToken());
            params.put("access_token", IFUserDataUtil.getInstance().getCurUser().getToken());
            params.put("email", email);
            params.put("password", password);
            params.put("package", IFDeviceUtil.getPackageName(context));
            IFAccountRequests.userBind(params, new IFCallback.HttpCallback() {
                @Override
                public void success(String response) {
                    // A null parse result is handled below as an unusable reply, separately from a
                    // reply that parses but carries a non-zero error code.
                    IFUser user = IFJsonUtil.fromJson(response, IFUser.class);
                    if (null != user) {
                        // Error code 0 is success: the SDK window is closed and the reply user
                        // becomes the current user, whose uid and token later requests read.
                        if (user.getErrorCode() == 0) {
                            IFUserUtil.getInstance().closeWindow(context);
                            IFUserDataUtil.getInstance().setCurUser(user);
                            if (!IFSDKUtil.getInstance().isLogin() && null != loginCallBack)
                                loginCallBack.loginSuccess(user);
                        } else {
                            // The server's own error message is shown as a toast, and the same
                            // user object is passed to loginFail so the caller can read its error
                            // code.
                            IFDialogUtils.showToast(context, user.getErrorMessage());
                            if (!IFSDKUtil.getInstance().isLogin() && null != loginCallBack)
                                loginCallBack.loginFail(user);
                        }
                    } else {
                        if (!IFSDKUtil.getInstance().isLogin() && null != loginCallBack) {
                            IFUser u = new IFUser();
                            // A reply that does not parse is reported as a fresh IFUser whose only
                            // set field is error code 3, so loginFail always receives a non-null
                            // user on this path.
                            u.setErrorCode(3);
                            loginCallBack.loginFail(u);
                        }
                    }
                    // In the success path the bar is hidden after the callbacks have run; in
                    // failed it is hidden first.
                    IFDialogUtils.hideProgressBar();
                }

                @Override
                public void failed(IOException e) {
                    IFDialogUtils.hideProgressBar();
                    // Transport failures use the same error-code-3 user as an unparseable reply,
                    // and are gated by the same not-logged-in check.
                    if (!IFSDKUtil.getInstance().isLogin() && null != loginCallBack) {
                        IFUser user = new IFUser();
                        user.setErrorCode(3);
                        loginCallBack.loginFail(user);
                    }
                }
            });

        }
    }

    /**
     * Submits an email and a verification code; a reply with error code 0 is passed to
     * loginSuccess, but unlike the login requests the current user is not replaced and the window
     * is not closed.
     */
    public static class DVConfirmCodeRequest implements IDVRequestInterface {

        final Context context;
        final IFCallback.LoginCallBack loginCallBack;

        public DVConfirmCodeRequest(Context context, IFCallback.LoginCallBack loginCallBack) {
            this.context = context;
            this.loginCallBack = loginCallBack;
            IFDialogUtils.showProgressBar(context);
        }

        @Override
        public void execute(String... keys) {
            // keys[0] is the email; an empty value ends the call quietly with no callback.
            String account = keys[0];
            if (IFStringUtil.isEmpty(account)) {
                IFDialogUtils.hideProgressBar();
                return;
            }
            // keys[1] is the verification code; only the account is checked before it is read and
            // sent.
            String code = keys[1];
            HashMap<String, String> params  = Maps.newHashMap();
            params.put("appid", IFSDKUtil.getInstance().getInfo().getAppId());
            params.put("email", account);
            params.put("code", code);
            params.put("package", IFDeviceUtil.getPackageName(context));
            IFAccountRequests.userConfirmCode(params, new IFCallback.HttpCallback() {
                @Override
                public void success(String response) {
                    IFUser user = IFJsonUtil.fromJson(response, IFUser.class);
                    if (null == user) {
                        // loginFail is never called by this class: an unparseable reply is only
                        // logged and a server error only becomes a toast.
                        Log.e("GalnoDexSDK", "Verification Code sent failed.");
                    } else {
                        if (user.getErrorCode() == 0) {
                            if (null != loginCallBack)
                                loginCallBack.loginSuccess(user);
                        } else {
                            IFDialogUtils.showToast(context, user.getErrorMessage());
                        }
                    }
                    IFDialogUtils.hideProgressBar();
                }

                @Override
                public void failed(IOException e) {
                    // Network failures show the localized network-error tip, not the exception
                    // text.
                    IFDialogUtils.showToast(context, context.getString(R.string.txt_network_error_tip));
                    IFDialogUtils.hideProgressBar();
                }
            });

        }
    }

    /**
     * Asks the server to send a verification code to an email; it takes no callback, so the
     * outcome is visible to the user only as a toast.
     */
    public static class DVForgetPasswordRequest implements IDVRequestInterface {

        final Context context;

        public DVForgetPasswordRequest(Context context) {
            this.context = context;
            IFDialogUtils.showProgressBar(context);
        }

        @Override
        public void execute(String... keys) {
            // keys[0] is the email; an empty value just hides the progress bar and returns.
            String account = keys[0];
            if (IFStringUtil.isEmpty(account)) {
                IFDialogUtils.hideProgressBar();
                return;
            }
            HashMap<String, String> params = Maps.newHashMap();
            params.put("email", account);
            params.put("appid", IFSDKUtil.getInstance().getInfo().getAppId());
            params.put("package", IFDeviceUtil.getPackageName(context));
            IFAccountRequests.userSendCode(params, new IFCallback.HttpCallback() {
                @Override
                public void success(String response) {
                    IFUser user = IFJsonUtil.fromJson(response, IFUser.class);
                    if (null == user) {
                        Log.e("GalnoDexSDK", "Verification Code sent failed.");
                    } else {
                        if (user.getErrorCode() == 0) {
                            // Success shows the code-sent message; a server error shows the
                            // server's message, and an unparseable reply is only logged.
                            IFDialogUtils.showToast(context, context.getString(R.string.txt_code_sent_ok));
                        } else {
                            IFDialogUtils.showToast(context, user.getErrorMessage());
                        }
                    }
                    IFDialogUtils.hideProgressBar();
                }

                @Override
                public void failed(IOException e) {
                    IFDialogUtils.showToast(context, context.getString(R.string.txt_network_error_tip));
                    IFDialogUtils.hideProgressBar();
                }
            });
        }
    }


    /**
     * Changes the password of the stored current user; on success the reply user replaces the
     * stored one, and callbacks are gated by the not-logged-in check as in DVUserBindRequest.
     */
    public static class DVModifyPasswordRequest implements IDVRequestInterface {

        final Context context;
        final IFCallback.LoginCallBack loginCallBack;

        public DVModifyPasswordRequest(Context context, IFCallback.LoginCallBack loginCallBack) {
            this.context = context;
            this.loginCallBack = loginCallBack;
            IFDialogUtils.showProgressBar(context);
        }

        @Override // String... string : currentPassword, newPassword
        public void execute(String... passwords) {
            // The uid comes from the stored user rather than from the arguments, so the call ends
            // early when no user is stored.
            String uid = IFUserDataUtil.getInstance().getCurUid();
            String curPwd = passwords[0];
            String newPwd = passwords[1];
            if (IFStringUtil.isEmpty(uid) || IFStringUtil.isEmpty(curPwd) || IFStringUtil.isEmpty(newPwd)) {
                IFDialogUtils.hideProgressBar();
                if (!IFSDKUtil.getInstance().isLogin() && null != loginCallBack)
                    loginCallBack.loginFail(null);
                return;
            }

            HashMap<String, String> params = Maps.newHashMap();
            params.put("userId", uid);
            params.put("appid", IFSDKUtil.getInstance().getInfo().getAppId());
            params.put("oldPassword", curPwd);
            params.put("newPassword", newPwd);
            params.put("package", IFDeviceUtil.getPackageName(context));
            // The current user's token accompanies the old and new passwords, so getCurUser() must
            // return a user here.
            params.put("access_token", IFUserDataUtil.getInstance().getCurUser().getToken());

            IFAccountRequests.userModifyPassword(params, new IFCallback.HttpCallback() {
                @Override
                public void success(String response) {
                    IFUser user = IFJsonUtil.fromJson(response, IFUser.class);
                    if (null != user) {
                        if (user.getErrorCode() == 0) {
                            IFUserUtil.getInstance().closeWindow(context);
                            IFUserDataUtil.getInstance().setCurUser(user);
                            if (!IFSDKUtil.getInstance().isLogin() && null != loginCallBack)
                                loginCallBack.loginSuccess(user);
                        } else {
                            IFDialogUtils.showToast(context, user.getErrorMessage());
                            if (!IFSDKUtil.getInstance().isLogin() && null != loginCallBack)
                                loginCallBack.loginFail(user);
                        }
                    } else {
                        if (!IFSDKUtil.getInstance().isLogin() && null != loginCallBack) {
                            IFUser u = new IFUser();
                            u.setErrorCode(3);
                            loginCallBack.loginFail(u);
                        }
                    }
                    IFDialogUtils.hideProgressBar();
                }

                @Override
                public void failed(IOException e) {
                    IFDialogUtils.hideProgressBar();
                    if (!IFSDKUtil.getInstance().isLogin() && null != loginCallBack) {
                        IFUser user = new IFUser();
                        user.setErrorCode(3);
                        loginCallBack.loginFail(user);
                    }
                }
            });
        }
    }

    /**
     * Sets a new password using an email and a reset token; unlike bind and modify, its callbacks
     * are not gated by the login state.
     */
    public static class DVResetPasswordRequest implements IDVRequestInterface {

        final Context context;
        final IFCallback.LoginCallBack loginCallBack;


        public DVResetPasswordRequest(Context context, IFCallback.LoginCallBack loginCallBack) {
            this.context = context;
            this.loginCallBack = loginCallBack;
            IFDialogUtils.showProgressBar(context);
        }

        @Override
        public void execute(String... strings) {
            // The only request in this file that checks the array length: a null array or fewer
            // than three strings ends quietly.
            if (strings == null || strings.length < 3) {
                IFDialogUtils.hideProgressBar();
                return;
            }
            // Order is email, reset token, new password; any empty value also ends quietly without
            // a callback.
            String account = strings[0];
            String token = strings[1];
            String password = strings[2];
            if (IFStringUtil.isEmpty(account) || IFStringUtil.isEmpty(token) || IFStringUtil.isEmpty(password)) {
                IFDialogUtils.hideProgressBar();
                return;
            }

            HashMap<String, String> params = Maps.newHashMap();
            params.put("appid", IFSDKUtil.getInstance().getInfo().getAppId());
            params.put("email", account);
            params.put("resetPwdToken", token);
            params.put("newPassword", password);
            params.put("package", IFDeviceUtil.getPackageName(context));
            IFAccountRequests.userResetPassword(params, new IFCallback.HttpCallback() {
                @Override
                public void success(String response) {
                    IFUser user = IFJsonUtil.fromJson(response, IFUser.class);
                    // An unparseable reply triggers no callback at all, only hiding the bar.
                    if (null != user) {
                        if (user.getErrorCode() == 0) {
                            IFUserUtil.getInstance().closeWindow(context);
                            IFUserDataUtil.getInstance().setCurUser(user);
                            if (null != loginCallBack)
                                loginCallBack.loginSuccess(user);
                        } else {
                            IFDialogUtils.showToast(context, user.getErrorMessage());
                            if (null != loginCallBack)
                                loginCallBack.loginFail(user);
                        }
                    }
                    IFDialogUtils.hideProgressBar();
                }

                @Override
                public void failed(IOException e) {
                    // Transport failures are not reported to the caller either.
                    IFDialogUtils.hideProgressBar();
                }
            });
        }
    }

    /**
     * Reports the player's role data to the server; the reply is ignored and only the progress bar
     * is hidden.
     */
    public static class DVUserReportRequest implements IDVRequestInterface {

        final Context context;

        public DVUserReportRequest(Context context) {
            this.context = context;
            IFDialogUtils.showProgressBar(context);
        }

        @Override // String... string : roleId, roleName, serverId, serverName, level
        public void execute(String... strings) {
            // Needs five strings in the order of the existing comment, so a shorter array throws
            // here.
            String roleId = strings[0];
            String roleName = strings[1];
            String serverId = strings[2];
            String serverName = strings[3];
            String level = strings[4];

            HashMap<String, String> params = Maps.newHashMap();
            params.put("roleId", roleId);
            params.put("roleName", roleName);
            // The server id and name travel under the keys zoneId and zoneName.
            params.put("zoneId", serverId);
            params.put("zoneName", serverName);
            params.put("level", level);
            params.put("userId", IFUserDataUtil.getInstance().getCurUid());
            params.put("appid", IFSDKUtil.getInstance().getInfo().getAppId());
            params.put("package", IFDeviceUtil.getPackageName(context));

            IFAccountRequests.userExtData(params, new IFCallback.HttpCallback() {
                @Override
                public void success(String response) {
                    IFDialogUtils.hideProgressBar();
                }

                @Override
                public void failed(IOException e) {
                    IFDialogUtils.hideProgressBar();
                }
            });
        }
    }


    /**
     * Logs in with email and password, closes the SDK window on success and stores the reply as
     * the current user.
     */
    public static class DVUserLoginRequest implements IDVRequestInterface {

        final Context context;
        final IFCallback.LoginCallBack loginCallBack;

        public DVUserLoginRequest(Context context, IFCallback.LoginCallBack loginCallBack) {
            this.context = context;
            this.loginCallBack = loginCallBack;
            IFDialogUtils.showProgressBar(context);
        }

        @Override
        public void execute(String... keys) {
            final String email = keys[0];
            String password = keys[1];
            if (!IFStringUtil.isEmail(email) || IFStringUtil.isEmpty(password)) {
                IFDialogUtils.hideProgressBar();
                if (null != loginCallBack)
                    loginCallBack.loginFail(null);
                return;
            }

            HashMap<String, String> params = Maps.newHashMap();
            params.put("email", email);
            params.put("password", password);
            params.put("appid", IFSDKUtil.getInstance().getInfo().getAppId());
            params.put("package", IFDeviceUtil.getPackageName(context));

            IFAccountRequests.userLogin(params, new IFCallback.HttpCallback() {
                @Override
                public void success(String response) {
                    IFUser user = IFJsonUtil.fromJson(response, IFUser.class);
                    if (null != user) {
                        if (user.getErrorCode() == 0) {
                            IFUserUtil.getInstance().closeWindow(context);
                            IFUserDataUtil.getInstance().setCurUser(user);
                            if (null != loginCallBack)
                                loginCallBack.loginSuccess(user);
                        } else {
                            // Server errors show a toast and pass the parsed user to loginFail, so
                            // the caller can read its error code.
                            IFDialogUtils.showToast(context, user.getErrorMessage());
                            if (null != loginCallBack)
                                loginCallBack.loginFail(user);
                        }
                    } else {
                        if (null != loginCallBack) {
                            // An unparseable reply gets the error-code-3 user, but a transport
                            // failure below passes null, so loginFail handlers must accept a null
                            // user.
                            IFUser u = new IFUser();
                            u.setErrorCode(3);
                            loginCallBack.loginFail(u);
                        }
                    }
                    IFDialogUtils.hideProgressBar();
                }

                @Override
                public void failed(IOException e) {
                    IFDialogUtils.hideProgressBar();
                    if (null != loginCallBack)
                        loginCallBack.loginFail(null);
                }
            });
        }
    }


    /**
     * Logs in again as the stored user using only its uid and token; the arguments are ignored.
     */
    public static class DVQuickLoginRequest implements IDVRequestInterface {

        final Context context;
        final IFCallback.LoginCallBack loginCallBack;

        public DVQuickLoginRequest(Context context, IFCallback.LoginCallBack loginCallBack) {
            this.context = context;
            this.loginCallBack = loginCallBack;

            IFDialogUtils.showProgressBar(context);
        }

        @Override
        public void execute(String... keys) {
            String userId = IFUserDataUtil.getInstance().getCurUid();
            // With no stored uid it fails at once with loginFail(null) and sends nothing.
            if (IFStringUtil.isEmpty(userId)) {
                IFDialogUtils.hideProgressBar();
                if (null != loginCallBack)
                    loginCallBack.loginFail(null);
                return;
            }
            HashMap<String, String> params  = Maps.newHashMap();
            params.put("userId", IFUserDataUtil.getInstance().getCurUid());
            params.put("appid", IFSDKUtil.getInstance().getInfo().getAppId());
            // getCurUser() must return a user whenever a uid is stored, because its token is read
            // here.
            params.put("access_token", IFUserDataUtil.getInstance().getCurUser().getToken());
            params.put("package", IFDeviceUtil.getPackageName(context));

            IFAccountRequests.userQuickLogin(params, new IFCallback.HttpCallback() {
                @Override
                public void success(String response) {
                    IFUser user = IFJsonUtil.fromJson(response, IFUser.class);
                    if (null != user) {
                        if (user.getErrorCode() == 0) {
                            // Success has the same effect as an email login: window closed, stored
                            // user replaced, loginSuccess called.
                            IFUserUtil.getInstance().closeWindow(context);
                            IFUserDataUtil.getInstance().setCurUser(user);
                            if (null != loginCallBack)
                                loginCallBack.loginSuccess(user);
                        } else {
                            IFDialogUtils.showToast(context, user.getErrorMessage());
                            if (null != loginCallBack)
                                loginCallBack.loginFail(user);
                        }
                    } else {
                        if (null != loginCallBack) {
                            IFUser u = new IFUser();
                            u.setErrorCode(3);
                            loginCallBack.loginFail(u);
                        }
                    }
                    IFDialogUtils.hideProgressBar();
                }

                @Override
                public void failed(IOException e) {
                    IFDialogUtils.hideProgressBar();
                    if (null != loginCallBack)
                        loginCallBack.loginFail(null);
                }
            });

        }
    }

    /**
     * Registers a new account with email and password and sends the device id under "idfa"; on
     * success the new user is stored and a registration event is sent.
     */
    public static class DVRegisterRequest implements IDVRequestInterface {

        final Context context;
        final IFCallback.LoginCallBack loginCallBack;

        public DVRegisterRequest(Context context, IFCallback.LoginCallBack loginCallBack) {
            this.context = context;
            this.loginCallBack = loginCallBack;
            IFDialogUtils.showProgressBar(context);
        }


        @Override
        public void execute(String... args) {
            final String email = args[0];
            String password = args[1];
            // Same validation as the email login: a malformed email or empty password fails with
            // loginFail(null).
            if (!IFStringUtil.isEmail(email) || IFStringUtil.isEmpty(password)) {
                IFDialogUtils.hideProgressBar();
                if (null != loginCallBack)
                    loginCallBack.loginFail(null);
                return;
            }

            HashMap<String, String> params = Maps.newHashMap();
            params.put("email", email);
            params.put("password", password);
            params.put("idfa", IFDeviceUtil.getDeviceID(context));
            params.put("appid", IFSDKUtil.getInstance().getInfo().getAppId());
            params.put("package", IFDeviceUtil.getPackageName(context));

            IFAccountRequests.userRegister(params, new IFCallback.HttpCallback() {
                @Override
                public void success(String response) {
                    IFUser user = IFJsonUtil.fromJson(response, IFUser.class);
                    if (null != user) {
                        if (user.getErrorCode() == 0) {
                            // Here the user is stored and the event sent before the window closes,
                            // whereas DVQuickRegRequest closes the window first.
                            IFUserDataUtil.getInstance().setCurUser(user);
                            // The event is sent with IFSDKUtil's appContext rather than this
                            // request's context, and carries the new user's id.
                            IFSdkEvents.send(IFSDKUtil.getInstance().appContext, "if_registration", user.getUserId()); // if_registration userID
                            IFUserUtil.getInstance().closeWindow(context);
                            if (null != loginCallBack)
                                loginCallBack.loginSuccess(user);
                        } else {
                            IFDialogUtils.showToast(context, user.getErrorMessage());
                            if (null != loginCallBack)
                                loginCallBack.loginFail(user);
                        }
                    } else {
                        if (null != loginCallBack) {
                            IFUser u = new IFUser();
                            u.setErrorCode(3);
                            loginCallBack.loginFail(u);
                        }
                    }
                    IFDialogUtils.hideProgressBar();
                }

                @Override
                public void failed(IOException e) {
                    IFDialogUtils.hideProgressBar();
                    // A transport failure reports null, unlike DVQuickRegRequest, which reports an
                    // error-code-3 user.
                    if (null != loginCallBack)
                        loginCallBack.loginFail(null);
                }
            });

        }
    }

    /**
     * Registers an account from the device id alone; the arguments are ignored and nothing is
     * validated, so every execute reaches the network.
     */
    public static class DVQuickRegRequest implements IDVRequestInterface {

        final Context context;
        final IFCallback.LoginCallBack loginCallBack;

        public DVQuickRegRequest(Context context, IFCallback.LoginCallBack loginCallBack) {
            this.context = context;
            this.loginCallBack = loginCallBack;
            IFDialogUtils.showProgressBar(context);
        }


        @Override
        public void execute(String... args) {

            HashMap<String, String> params  = Maps.newHashMap();
            params.put("idfa", IFDeviceUtil.getDeviceID(context));
            params.put("appid", IFSDKUtil.getInstance().getInfo().getAppId());
            params.put("package", IFDeviceUtil.getPackageName(context));

            IFAccountRequests.userQuickRegister(params, new IFCallback.HttpCallback() {
                @Override
                public void success(String response) {
                    IFUser user = IFJsonUtil.fromJson(response, IFUser.class);
                    if (null != user) {
                        // Success closes the window, stores the user and sends the same
                        // registration event as DVRegisterRequest.
                        if (user.getErrorCode() == 0) {
                            IFUserUtil.getInstance().closeWindow(context);
                            IFUserDataUtil.getInstance().setCurUser(user);
                            IFSdkEvents.send(IFSDKUtil.getInstance().appContext, "if_registration", user.getUserId()); // if_registration userID
                            if (null != loginCallBack) {
                                loginCallBack.loginSuccess(user);
                            }
                        } else {
                            IFDialogUtils.showToast(context, user.getErrorMessage());
                            if (null != loginCallBack)
                                loginCallBack.loginFail(user);
                        }
                    } else {
                        if (null != loginCallBack) {
                            IFUser u = new IFUser();
                            u.setErrorCode(3);
                            loginCallBack.loginFail(u);
                        }
                    }
                    IFDialogUtils.hideProgressBar();
                }

                @Override
                public void failed(IOException e) {
                    IFDialogUtils.hideProgressBar();
                    // Unlike the email registration, a transport failure still gives loginFail a
                    // non-null user with error code 3.
                    if (loginCallBack != null) {
                        IFUser user = new IFUser();
                        user.setErrorCode(3);
                        loginCallBack.loginFail(user);
                    }
                }
            });
        }
    }


    /**
     * Initializes the SDK with the server; the returned IFInitInfo is stored into the shared info
     * held by IFSDKUtil, which the other requests read appid and role id from.
     */
    public static class DVInitRequest implements IDVRequestInterface {

        final Context context;
        final IFCallback.InitCallback callback;

        public DVInitRequest(Context context, IFCallback.InitCallback callback) {
            this.context = context;
            this.callback = callback;
            IFDialogUtils.showProgressBar(context);
        }

        @Override
        public void execute(String... strings) {
            HashMap<String, String> params = Maps.newHashMap();
            // appid and appkey must already be set in IFSDKUtil's info before this runs, since
            // both are read from there.
            params.put("appid", IFSDKUtil.getInstance().getInfo().getAppId());
            params.put("appkey", IFSDKUtil.getInstance().getInfo().getAppKey());
            params.put("appver", IFDeviceUtil.getVersion(context));
            params.put("idfa", IFDeviceUtil.getDeviceID(context));
            params.put("package", IFDeviceUtil.getPackageName(context));

            IFAccountRequests.userInit(params, new IFCallback.HttpCallback() {
                @Override
                public void success(String response) {
                    IFInitInfo info = IFJsonUtil.fromJson(response, IFInitInfo.class);
                    if (null != info && info.getErrorCode() == 0) {
                        // Only a parsed reply with error code 0 is stored; initSucess receives an
                        // empty string rather than any data.
                        IFSDKUtil.getInstance().getInfo().setInitParams(info);
                        if (null != callback)
                            callback.initSucess("");
                    } else {
                        // initFail receives an empty message when the reply does not parse,
                        // otherwise the server's error message.
                        if (null != callback)
                            callback.initFail(null == info ? "" : info.getErrorMessage());
                    }

                    IFDialogUtils.hideProgressBar();

                }

                @Override
                public void failed(IOException e) {
                    if (null != callback)
                        callback.initFail("init call error! error is: " + e.getLocalizedMessage());
                    IFDialogUtils.hideProgressBar();
                }
            });

        }
    }


    /**
     * Opens the order page for channels other than Google Play in IFSdkPageActivity; it makes no
     * network call itself and shows no progress bar.
     */
    public static class DVRegisterTPPRequest implements IDVRequestInterface {

        final Activity context;
        IFGooglePayParams args;
        final IFCallback.PayCallBack payCallBack;

        public DVRegisterTPPRequest(Context context, IFGooglePayParams args, IFCallback.PayCallBack payCallBack) {
            // The cast means callers must pass an Activity, or construction throws
            // ClassCastException.
            this.context = (Activity) context;
            this.args = args;
            this.payCallBack = payCallBack;
        }


        @Override
        public void execute(String... strings) {


            // strings[0] is the pay channel and is optional: with no arguments the length check
            // leaves "", isEmpty is true, and the channel becomes the OTHER entry of
            // IFEnum.platformChannel.
            String otherChannel = "";
            if (strings != null && strings.length > 0)
                otherChannel = strings[0];

            if (IFStringUtil.isEmpty(otherChannel))
                otherChannel = IFEnum.platformChannel.get(IFEnum.PlatformChannel.OTHER);

            HashMap<String, String> params = Maps.newHashMap();
            params.put("appid", IFSDKUtil.getInstance().getInfo().getAppId());
            params.put("userId", IFUserDataUtil.getInstance().getCurUid());
            params.put("serverId", args.getServerId());
            params.put("gameOrderNo", args.getCpOrderId());
            params.put("productId", args.getGameGoodsId());
            // The price is sent as its String.valueOf text; DVRegOrderRequest overwrites it with
            // the server's price before handing args here.
            params.put("payAmount", String.valueOf(args.getGoodsPrice()));
            params.put("extparams", args.getExtData());
            params.put("payChannel", otherChannel);
            params.put("package", IFDeviceUtil.getPackageName(context));
            params.put("roleId", IFSDKUtil.getInstance().getInfo().getRoleId());
            params.put("access_token", IFUserDataUtil.getInstance().getCurUser().getToken());
            // The parameters become a URL string passed as the "postView" extra, while "loadURL"
            // carries the order path from IFOrderRequests.
            String url = IFHttpUtil.getUrlWithParamsMap(params);

                Intent intent = new Intent();
                intent.putExtra("loadURL", IFOrderRequests.getOrderPath());
                intent.putExtra("title", context.getString(R.string.txt_chongzhi_title));
                intent.putExtra("postView", url);
                // FLAG_ACTIVITY_NEW_TASK lets the activity start outside an existing task, and
                // SINGLE_TOP reuses an IFSdkPageActivity already on top instead of stacking a
                // second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setClass(IFSDKUtil.getInstance().appContext, IFSdkPageActivity.class);
                IFSDKUtil.getInstance().appContext.startActivity(intent);
                IFSDKUtil.getInstance().appContext.overridePendingTransition(R.anim.if_anim_slide_from_left, R.anim.if_anim_slide_to_right);
        }
    }


    /**
     * Registers an order with the server and routes the payment by the channel named in the reply;
     * args is the caller's object and gains the order id, price and unit along the way.
     */
    public static class DVRegOrderRequest implements IDVRequestInterface {

        final Context context;
        IFGooglePayParams args;

        final IFCallback.PayCallBack payCallBack;

        public DVRegOrderRequest(Context context, IFGooglePayParams args, IFCallback.PayCallBack payCallBack)
        {
            this.context = context;
            this.payCallBack = payCallBack;
            this.args = args;

            IFDialogUtils.showProgressBar(context);
        }


        @Override
        public void execute(String... strings) {
            HashMap<String,String> params = Maps.newHashMap();
            params.put("userId", IFUserDataUtil.getInstance().getCurUid());
            params.put("appid", IFSDKUtil.getInstance().getInfo().getAppId());
            params.put("serverId",args.getServerId());
            params.put("cpOrderId",args.getCpOrderId());
            params.put("goodsId",args.getGameGoodsId());
            // The request names the GOOLE_PLAY channel, but the route taken below depends only on
            // the payChannel in the reply.
            params.put("payChannel", IFEnum.platformChannel.get(IFEnum.PlatformChannel.GOOLE_PLAY));
            params.put("extParams",args.getExtData());
            params.put("roleId", IFSDKUtil.getInstance().getInfo().getRoleId());
            params.put("package", IFDeviceUtil.getPackageName(context));
            params.put("access_token", IFUserDataUtil.getInstance().getCurUser().getToken());

            IFOrderRequests.registerOrder(params, new IFCallback.HttpCallback() {
                @Override
                public void success(String response) {
                    IFGooglePay googlePay = IFJsonUtil.fromJson(response, IFGooglePay.class);
                    if(null == googlePay) {
                        if(null != payCallBack)
                            payCallBack.payFail("");
                    } else {
                        if(googlePay.getErrorCode() == 0) {
                            // The server's order id, price and unit are written into args before
                            // routing, so both the Google Pay activity and the web order page
                            // receive them.
                            args.setOrderId(String.valueOf(googlePay.getOrderId()));
                            args.setGoodsPrice(googlePay.getPrice());
                            args.setGoodsPriceUnit(googlePay.getUnit());
                            String payChannel = googlePay.getPayChannel();

                            // google pay
                            if(IFEnum.platformChannel.get(IFEnum.PlatformChannel.GOOLE_PLAY).equals(payChannel)) {
                                Intent intent = new Intent(context, IFSdkGooglePayActivity.class);
                                Bundle extras = new Bundle();
                                // args is placed in the intent as a Serializable under "payArgs".
                                extras.putSerializable("payArgs", args);
                                intent.putExtras(extras);
                                context.startActivity(intent);
                            } else {
                                // request 回调cp 并且打开webview
                                new DVRegisterTPPRequest(context, args, payCallBack).execute(payChannel);
                            }

                        } else {
                            // A server error shows a toast and passes the same message to payFail;
                            // an unparseable reply above gives payFail an empty string.
                            IFDialogUtils.showToast(context, googlePay.getErrorMessage());
                            if(null != payCallBack)
                                payCallBack.payFail(googlePay.getErrorMessage());
                        }

                    }
                    // The bar is hidden after the next screen has been started.
                    IFDialogUtils.hideProgressBar();
                }

                @Override
                public void failed(IOException e) {
                    // A transport failure is reported through payNetWorkError rather than payFail.
                    if(null != payCallBack)
                        payCallBack.payNetWorkError("");
                    IFDialogUtils.hideProgressBar();

                }
            });
        }
    }

    /**
     * Reports a completed purchase to the server; on success the local purchase record for the
     * order is updated, a purchase event is sent and paySucess is called. Both outcomes finish the
     * hosting activity.
     */
    public static class DVConfirmOrderRequest implements IDVRequestInterface {
        final Activity context;
        IFGooglePayParams args;

        final IFCallback.PayCallBack payCallBack;

        public DVConfirmOrderRequest(Context context, IFGooglePayParams args, IFCallback.PayCallBack payCallBack)
        {
            // The cast requires an Activity, which is finished once the server has answered or the
            // call has failed.
            this.context = (Activity) context;
            this.args = args;
            this.payCallBack = payCallBack;

            IFDialogUtils.showProgressBar(context);
        }



        @Override
        public void execute(String... strings) {
            HashMap<String,String> params  = Maps.newHashMap();
            params.put("userId",IFUserDataUtil.getInstance().getCurUid());
            params.put("appid",IFSDKUtil.getInstance().getInfo().getAppId());
            params.put("orderId",args.getOrderId());
            // payStatus is always sent as "0", together with the purchase code as
            // transactionNumber and the purchase data as text.
            params.put("payStatus","0");
            params.put("goodsId",args.getGameGoodsId());
            params.put("transactionNumber",args.getPurchaseCode());
            params.put("purchaseData",String.valueOf(args.getPurchaseData()));
            params.put("package", IFDeviceUtil.getPackageName(context));
            params.put("access_token", IFUserDataUtil.getInstance().getCurUser().getToken());

            IFOrderRequests.confirmOrder(params, new IFCallback.HttpCallback() {
                @Override
                public void success(String response) {
                    IFGooglePay googlePay = IFJsonUtil.fromJson(response, IFGooglePay.class);

                    // The bar is hidden before any callback here, unlike most success handlers in
                    // this file.
                    IFDialogUtils.hideProgressBar();
                    if(null == googlePay) {
                        // An unparseable reply is reported as a network error, whereas
                        // DVRegOrderRequest reports the same case through payFail.
                        if(null != payCallBack)
                            payCallBack.payNetWorkError("");
                    } else {
                        if(googlePay.getErrorCode() == 0) {
                            // The purchase record is updated before the event is sent and before
                            // the caller hears of success.
                            IFGooglePayUtil.getInstance().updatePurchaseData(args.getOrderId());
                            // send event
                            IFSdkEvents.send(context, "if_purchase", String.valueOf(args.getGoodsPrice()), args.getGoodsPriceUnit(), args.getGameGoodsId());

                            if(null != payCallBack)
                                payCallBack.paySucess("");
                        } else {
                            // The toast appears only when a pay callback exists.
                            if(null != payCallBack) {
                                IFDialogUtils.showToast(context, googlePay.getErrorMessage());
                                payCallBack.payFail(googlePay.getErrorMessage());
                            }

                        }

                    }
                    // Runs after every branch of the success handler, so the activity closes
                    // whether the confirmation succeeded or not.
                    context.finish();

                }

                @Override
                public void failed(IOException e) {
                    if(null != payCallBack)
                        payCallBack.payNetWorkError("");
                    IFDialogUtils.hideProgressBar();
                    context.finish();
                }
            });
        }
    }


    /**
     * Fetches one notification by id and shows it at once; it has no progress bar and no callback,
     * and failures are ignored.
     */
    public static class DVLoadLocalPushByIdRequest implements IDVRequestInterface {

        final Context context;

        public DVLoadLocalPushByIdRequest(Context context) {
            this.context = context;
        }

        @Override
        public void execute(String... strings) {
            // strings[0] is the notification id; an empty id sends nothing.
            String pid = strings[0];
            if(IFStringUtil.isEmpty(pid)) return;
            HashMap<String,String> params  = Maps.newHashMap();
            params.put("appid",IFSDKUtil.getInstance().getInfo().getAppId());
            params.put("id",pid);
            params.put("package", IFDeviceUtil.getPackageName(context));

            IFAccountRequests.getLocalNotificationById(params, new IFCallback.HttpCallback() {
                @Override
                public void success(String response) {
                    IFNotification notification = IFJsonUtil.fromJson(response, IFNotification.class);
                    if(null == notification) {
                        return;
                    } else {
                        if(notification.getErrorCode() == 0) {
                            IFNotificationParams params = notification.getData();
                            // A reply without data shows nothing, even when its error code is 0.
                            if(null != params) {
                                IFNotificationUtil.showNotificationNow(context, params.getTitle(), params.getContent());
                            }
                        }
                    }
                }

                @Override
                public void failed(IOException e) {

                }
            });
        }
    }


    /**
     * Fetches the notifications of one type and replaces every scheduled alarm with the returned
     * list.
     */
    public static class DVLoadLocalPushByTypeRequest implements IDVRequestInterface {

        final Context context;

        public DVLoadLocalPushByTypeRequest(Context context) {
            this.context = context;
        }

        @Override
        public void execute(String... strings) {
            // strings[0] is the type; an empty type sends nothing.
            String ptype = strings[0];
            if(IFStringUtil.isEmpty(ptype)) return;
            HashMap<String,String> params  = Maps.newHashMap();
            params.put("appid",IFSDKUtil.getInstance().getInfo().getAppId());
            params.put("type",ptype);
            params.put("package", IFDeviceUtil.getPackageName(context));
            IFAccountRequests.getLocalNotificationByType(params, new IFCallback.HttpCallback() {
                @Override
                public void success(String response) {
                    IFNotificationTypeList typeList = IFJsonUtil.fromJson(response, IFNotificationTypeList.class);
                    if(null == typeList) {
                        return;
                    } else {
                        if(typeList.getErrorCode() == 0) {
                            IFNotificationType[] types = typeList.getList();
                            // All alarms are cancelled before the list is checked, so a successful
                            // reply with an empty or missing list leaves none scheduled, while a
                            // failed or unparseable reply leaves the existing alarms in place.
                            IFNotificationUtil.cancelAllAlarm(context);
                            if(null != types && types.length > 0) {
                                // Each entry schedules one notification at the time given by its
                                // condition, with its title and content.
                                for(IFNotificationType type : types) {
                                    // add a new alarm

                                    IFNotificationUtil.addNotificationAtTime(context, type.getCondition(), type.getTitle(), type.getContent());
                                }
                            }
                        }
                    }
                }

                // Transport failures are ignored, so the existing alarms stay as they were.
                @Override
                public void failed(IOException e) {

                }
            });
        }
    }

}
