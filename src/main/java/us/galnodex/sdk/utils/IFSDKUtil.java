/*
 * Holds the SDK's process-wide state and is what the game calls for init, login, payment, role
 * reporting, sharing and lifecycle events. onInit must succeed first: it stores the host Activity
 * and the app id and key, sends the init request, and on success sets up user data, Google Pay and
 * the third-party channel before it sets isInit. doLogin goes through IFUserUtil with the private
 * mLoginCallback, which sets isLogin, may create the floating ball and then forwards to the game's
 * callback. Payment and role reporting do nothing until both flags are true. The share and invite
 * methods each make a new Facebook CallbackManager, and their results arrive only if the host
 * passes onActivityResult through.
 */
package us.galnodex.sdk.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import us.galnodex.R;
import us.galnodex.sdk.apis.IFRequests;
import us.galnodex.sdk.callback.IFCallback;
import us.galnodex.sdk.constants.IFEnum;
import us.galnodex.sdk.events.IFSdkEvents;
import us.galnodex.sdk.pojo.IFAppConfig;
import us.galnodex.sdk.pojo.IFAppInfo;
import us.galnodex.sdk.pojo.IFGooglePayParams;
import us.galnodex.sdk.pojo.IFThirdAccount;
import us.galnodex.sdk.pojo.IFUser;
import us.galnodex.sdk.widget.IFBall;
import us.galnodex.utils.IFDeviceUtil;
import us.galnodex.utils.IFHttpUtil;
import us.galnodex.utils.IFStringUtil;

public class IFSDKUtil {

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile IFSDKUtil _instance = null;

    /**
     * The Context given to onInit, cast to Activity there. Requests, events, the floating ball and
     * the package lookups all use it, so it is null until onInit gets past its argument checks.
     */
    public Activity appContext;

    /**
     * Built fresh by each onInit attempt that passes the checks. onSetExtData stores role data on
     * it, and isAssativeOpen and initThirdPartyAccountChannel read its init params; all of them
     * treat a null value as not ready.
     */
    private IFAppInfo info;

    /**
     * Set only in the init success callback, so a failed or pending init leaves every guarded
     * method doing nothing.
     */
    private boolean isInit;

    private boolean isLogin;

    private boolean isShowing;

    /**
     * Created on the first login success when the assistive flag is on. onResume and onPause drive
     * it, and release destroys it and sets it to null so a later login builds a new one.
     */
    private IFBall sdkBall;

    ShareDialog shareDialog;
    GameRequestDialog gameRequestDialog;
    /**
     * Replaced on every share or invite call, so onActivityResult always feeds the most recent
     * dialog's manager.
     */
    private CallbackManager fbCallbackManager;

    private String userId;

    private Map<String,String> thirdchannels;

    /**
     * Bound to the main looper when the instance is created, so runOnMainThread can post work from
     * any thread.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    private Map<String, Object> conversionData;

    /**
     * The game's callback from the latest doLogin; mLoginCallback forwards each outcome to it.
     */
    private IFCallback.LoginCallBack loginCallBack;

    /**
     * Given to IFUserUtil in place of the game's callback, so the SDK updates its own state before
     * the game is told.
     */
    private final IFCallback.LoginCallBack mLoginCallback = new IFCallback.LoginCallBack() {

        @Override
        public void loginSuccess(IFUser userInfo) {
            // Set before the game's callback runs, so isLogin() and onPayment already see the user
            // as logged in inside it.
            isLogin = true;

            if (isAssativeOpen()) {
                // The null check makes the ball a one-time creation; later logins reuse the
                // existing one.
                if (sdkBall == null) {
                    sdkBall = new IFBall(getInstance().appContext);
                    sdkBall.onResume();
                }
            }

            // The user id is recorded and the login event sent only when a user object came back.
            if (userInfo != null) {
                userId = userInfo.getUserId();
                IFSdkEvents.send(getInstance().appContext, "if_login", userId);
            }
            if (loginCallBack != null) {
                loginCallBack.loginSuccess(userInfo);
            }
            // Runs after the game's callback. Unconfirmed Google Pay purchases are looked up for
            // this user, and the step is skipped for an empty id.
            if (userInfo != null && !userInfo.getUserId().isEmpty()) {
                IFGooglePayUtil.getInstance().checkUnConfirmPurchaseData(userInfo.getUserId());
            }
        }

        @Override
        public void loginFail(IFUser userInfo) {
            // Failure, cancel and exception only forward to the game and leave isLogin as it was.
            if (loginCallBack != null) {
                loginCallBack.loginFail(userInfo);
            }
        }

        @Override
        public void loginCancel() {
            if (loginCallBack != null) {
                loginCallBack.loginCancel();
            }
        }

        @Override
        public void loginUnKnowException() {
            if (loginCallBack != null) {
                loginCallBack.loginUnKnowException();
            }
        }

    };

    public boolean isShowing() {
        return isShowing;
    }

    public void setShowing(boolean showing) {
        isShowing = showing;
    }

    private IFSDKUtil() {
    }

    public static IFSDKUtil getInstance() {
        if (_instance == null) {
            synchronized (IFSDKUtil.class) {
                if (_instance == null) {
                    _instance = new IFSDKUtil();
                }
            }
        }
        return _instance;
    }

    /**
     * The handler is set when the field is declared, so the post branch is the one taken: the
     * runnable is queued rather than run inline, even when the caller is already on the main
     * thread.
     */
    public void runOnMainThread(Runnable r) {
        if(mainThreadHandler != null) {
            mainThreadHandler.post(r);
        } else if(appContext != null) {
            appContext.runOnUiThread(r);
        }
    }

    public IFAppInfo getInfo() {
        return info;
    }

    public Map<String, Object> getConversionData() {
        return conversionData;
    }

    public void setConversionData(Map<String, Object> conversionData) {
        this.conversionData = conversionData;
    }

    public void onInit(Context context, final String appId, final String appKey, final IFCallback.InitCallback initCallback) {
        Log.i("GalnoDexSDK", "execute sdk init");

        // Once init has succeeded, later calls report success at once with an empty message and
        // send no request.
        if (isInit) {
            if (initCallback != null) {
                initCallback.initSucess("");
            }
            return;
        }

        // No network fails the call only when a callback is given; with a null callback it goes on
        // to the next checks.
        if (!IFDeviceUtil.isNetworkAvailable(context) && initCallback != null) {
            initCallback.initFail("network error!");
            return;
        }

        // && binds tighter than ||, so this fails only for a null context or when both id and key
        // are empty. For example, appId "a" with an empty appKey passes.
        if (context == null || IFStringUtil.isEmpty(appId) && IFStringUtil.isEmpty(appKey)) {
            if (initCallback != null) {
                initCallback.initFail("context is null or appid / appkey is empty");
            }
            return;
        }

        // The caller must pass an Activity here; any other Context makes the cast throw
        // ClassCastException.
        appContext = (Activity) context;

        IFHttpUtil.setUserAgent(IFDeviceUtil.getUserAgent(context));

        info = new IFAppInfo();
        info.setAppId(appId);
        info.setAppKey(appKey);
        IFAppConfig config = new IFAppConfig();
        info.setConfig(config);

        // execute() sends the init request, and its outcome arrives in one of the two methods
        // below.
        new IFRequests.DVInitRequest(appContext, new IFCallback.InitCallback() {

            @Override
            public void initSucess(String msg) {
                // Order matters: initThirdPartyAccountChannel reads the init params on info, and
                // IFUserDataUtil.initData stores the Context that its later saves write through.
                IFSdkEvents.send(IFSDKUtil.this.appContext, "if_install");
                initThirdPartyAccountChannel();
                IFUserDataUtil.getInstance().initData(IFSDKUtil.this.appContext);
                IFGooglePayUtil.getInstance().init(appContext);
                // isInit is set with or without a callback, and before the success callback runs,
                // so the game sees isInit() as true inside it.
                isInit = true;
                if (initCallback != null) {
                    initCallback.initSucess("");
                }
            }

            @Override
            public void initFail(String msg) {
                // isInit stays false on failure, so the game can call onInit again.
                if (initCallback != null) {
                    initCallback.initFail(msg);
                }
            }

        }).execute();
    }

    /**
     * The host Activity must forward its onActivityResult here, or share and invite dialogs never
     * report their results.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (fbCallbackManager != null) {
            fbCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Does nothing before onInit has stored the Activity.
     */
    public void onCreate() {
        if (appContext != null) {
            AppsFlyerLib.getInstance().sendDeepLinkData(appContext);
        }
    }

    /**
     * onResume and onPause have no effect until init succeeds and the ball exists.
     */
    public void onResume() {
        if (isInit && appContext != null) {
            if (sdkBall != null) {
                sdkBall.onResume();
            }
        }
    }

    public void onPause() {
        if (isInit && appContext != null) {
            if (sdkBall != null) {
                sdkBall.onPause();
            }
        }
    }

    /**
     * The SDK objects are torn down only after a successful init. isInit, isLogin and appContext
     * are left unchanged, and the ImageLoader memory cache is cleared in either case.
     */
    public void release() {
        if (isInit) {
            IFUserUtil.getInstance().release();
            IFOrderUtil.getInstance().release();

            if (sdkBall != null) {
                sdkBall.onDestroy();
                sdkBall = null;
            }

            fbCallbackManager = null;
            shareDialog = null;
        }

        if(ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }
    }

    /**
     * Each call replaces the stored game callback before login starts. If IFUserUtil rejects the
     * call because init has not succeeded, mLoginCallback forwards loginUnKnowException to this
     * callback.
     */
    public void doLogin(Context context, IFCallback.LoginCallBack loginCallBack) {
        this.loginCallBack = loginCallBack;
        IFUserUtil.getInstance().initialization(context, mLoginCallback);
    }

    public void onPayment(Context context, IFGooglePayParams params, IFCallback.PayCallBack payCallBack) {
        // Returns silently without calling payCallBack when not initialised or not logged in.
        if (!isInit || !isLogin) {
            return;
        }
        IFOrderUtil.getInstance().initPage(context, params, payCallBack);
    }

    public void onSetExtData(Context context, String roleId, String roleName, String zoneId, String zoneName, String roleLevel) {
        if (!isInit || !isLogin) {
            return;
        }

        if (info == null) {
            return;
        }

        // The role fields are kept on info before the report request is sent with the same values.
        info.setRoleId(roleId);
        info.setRoleName(roleName);
        info.setZoneId(zoneId);
        info.setZoneName(zoneName);
        info.setRoleLevel(roleLevel);

        new IFRequests.DVUserReportRequest(context).execute(roleId, roleName, zoneId, zoneName, roleLevel);
    }

    /**
     * Gives one of three outcomes: failure when the Facebook SDK is not initialised, failure with
     * a localised tip when a link dialog cannot be shown, or the dialog itself.
     */
    public void doShareLinkContent(final Activity activity, final String contentUrl, final IFCallback.ShareCallback shareCallback) {

        if (FacebookSdk.isInitialized()) {
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                // A new manager replaces any earlier one, so only this dialog's result is
                // delivered through onActivityResult.
                fbCallbackManager = CallbackManager.Factory.create();
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(contentUrl))
                        .build();

                shareDialog = new ShareDialog(activity);

                shareDialog.registerCallback(fbCallbackManager, new FacebookCallback<Sharer.Result>() {

                    public void onSuccess(Sharer.Result result) {
                        // Success passes the post id from the Facebook result; errors pass the
                        // exception's localised message.
                        shareCallback.shareSuccess(result.getPostId());
                    }

                    public void onCancel() {
                        shareCallback.shareCancel();
                    }

                    public void onError(FacebookException error) {
                        shareCallback.shareFail(error.getLocalizedMessage());
                    }
                });

                shareDialog.show(content);

            } else {
                shareCallback.shareFail(activity.getString(R.string.txt_share_link_not_support_tip));
            }
        } else {
            shareCallback.shareFail("The SDK has not been initialized");
        }
    }

    /**
     * Same flow as doShareLinkContent, but each bitmap becomes one SharePhoto and list order is
     * kept.
     */
    public void doSharePhotoContent(final Activity activity, List<Bitmap> photos, final IFCallback.ShareCallback shareCallback) {
        if (FacebookSdk.isInitialized()) {
            if (ShareDialog.canShow(SharePhotoContent.class)) {
                fbCallbackManager = CallbackManager.Factory.create();

                List<SharePhoto> mPhotos = new ArrayList<>();
                for (Bitmap bm : photos) {
                    SharePhoto photo = new SharePhoto.Builder()
                            .setBitmap(bm)
                            .build();
                    mPhotos.add(photo);
                }

                SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder()
                        .addPhotos(mPhotos)
                        .build();

                shareDialog = new ShareDialog(activity);

                shareDialog.registerCallback(fbCallbackManager, new FacebookCallback<Sharer.Result>() {

                    public void onSuccess(Sharer.Result result) {
                        shareCallback.shareSuccess(result.getPostId());
                    }

                    public void onCancel() {
                        shareCallback.shareCancel();
                    }

                    public void onError(FacebookException error) {
                        shareCallback.shareFail(error.getLocalizedMessage());
                    }
                });

                shareDialog.show(sharePhotoContent);
            } else {
                shareCallback.shareFail(activity.getString(R.string.txt_share_photo_not_support_tip));
            }
        } else {
            shareCallback.shareFail("The SDK has not been initialized");
        }
    }

    /**
     * Unlike the share methods, this sends no canShow check before showing the dialog.
     */
    public void doInviteContent(final Activity activity, final String msg, final IFCallback.InviteCallback inviteCallback) {
        if (FacebookSdk.isInitialized()) {
            fbCallbackManager = CallbackManager.Factory.create();
            gameRequestDialog = new GameRequestDialog(activity);

            gameRequestDialog.registerCallback(fbCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
                @Override
                public void onSuccess(GameRequestDialog.Result result) {
                    // Passes the request id and recipient list from the Facebook result.
                    inviteCallback.inviteSuccess(result.getRequestId(), result.getRequestRecipients());
                }

                @Override
                public void onCancel() {
                    inviteCallback.inviteCancel();
                }

                @Override
                public void onError(FacebookException error) {
                    inviteCallback.inviteFail(error.getLocalizedMessage());
                }
            });

            GameRequestContent content = new GameRequestContent.Builder()
                    .setMessage(msg)
                    .build();

            gameRequestDialog.show(content);

        } else {
            inviteCallback.inviteFail("The SDK has not been initialized");
        }
    }

    public void setThirdchannels(Map<String, String> thirdchannels) {
        this.thirdchannels = thirdchannels;
    }

    public boolean isInit() {
        return isInit;
    }

    public boolean isLogin() {
        return isLogin;
    }

    /**
     * Called only from the init success path. Returns early when info or its init params are
     * missing.
     */
    private void initThirdPartyAccountChannel() {

        if (getInfo() == null || getInfo().getInitParams() == null)
            return;
        String facebookAppId = getInfo().getInitParams().getFacebookAppId();
        // Sets the Facebook app id from the init params only when one is present and Facebook has
        // no id yet, so an id that is already configured is kept.
        if (appContext != null && !IFStringUtil.isEmpty(facebookAppId)
                && TextUtils.isEmpty(FacebookSdk.getApplicationId())) {
            FacebookSdk.setApplicationId(facebookAppId);
        }

        if (getInfo().getInitParams().getThird() == null || getInfo().getInitParams().getThird().length == 0)
            return;

        // Each configured account's channel string is mapped to an IFEnum.AccountChannel value.
        IFThirdAccount[] thirdAccounts = getInfo().getInitParams().getThird();
        for (IFThirdAccount account : thirdAccounts) {
            IFEnum.AccountChannel channel = IFEnum.getChannelEnum(account.getChannel());
            switch (channel) {
                case FACEBOOK:
                    break;
            }
        }

    }

    /**
     * True only when the init params hold assativeOpen == 1; any other value, or no params, gives
     * false.
     */
    public boolean isAssativeOpen() {
        if (getInfo() == null || getInfo().getInitParams() == null ) {
            return false;
        }
        if(getInfo().getInitParams().getAssativeOpen() == 1) {
            return true;
        }
        return false;
    }

    public void sendLocalNotification(String push_id) {
        if(!isInit) return;
        // Ignored before init; otherwise asks the server for the local push with this id.
        new IFRequests.DVLoadLocalPushByIdRequest(appContext).execute(push_id);
    }

    /**
     * Looks up the app's launcher activity through PackageManager and loads its class by name,
     * returning null when that class cannot be loaded.
     */
    public Class<?> getLaunchIntentClass()
    {
        String pkg = appContext.getPackageName();
        PackageManager pm = appContext.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(pkg);

        ComponentName cn = launchIntent.getComponent();
        try {
            return Class.forName(cn.getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Checks only the first running process whose name equals the package name: true when its
     * importance is IMPORTANCE_BACKGROUND, false for any other importance or when no such process
     * is listed.
     */
    public boolean isBackground(Context context) {

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * True when any running process has the package's name.
     */
    public boolean isRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

}
