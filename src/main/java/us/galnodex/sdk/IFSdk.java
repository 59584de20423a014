/*
 * Public entry point for a game: init, login, payment, role data, sharing, invites, local
 * notifications and lifecycle events are each handed straight to the IFSDKUtil singleton, with no
 * work done here. The analytics methods are the exception: each builds a small map under AppsFlyer
 * event keys and sends it through AppsFlyerLib directly, bypassing IFSDKUtil. The lifecycle
 * forwarders (onCreate, onResume, onPause, onActivityResult, release) are meant to be called from
 * the host activity's matching callbacks so IFSDKUtil sees them.
 */
package us.galnodex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.galnodex.sdk.callback.IFCallback;
import us.galnodex.sdk.pojo.IFGooglePayParams;
import us.galnodex.sdk.utils.IFSDKUtil;

public class IFSdk {
    /**
     * Created lazily by getInstance. The class holds no other state, so every call ends up in
     * shared singletons.
     */
    private static IFSdk instance = null;

    private IFSdk() {
    }

    /**
     * synchronized so two threads racing on the first call cannot each build an instance. After
     * that, the same object is returned every time.
     */
    public static synchronized IFSdk getInstance() {
        if (instance == null) {
            instance = new IFSdk();
        }
        return instance;
    }

    /**
     * Sdk初始化
     *
     * @param context
     * @param gameid    游戏id
     * @param secretkey 密钥
     * @param callback  初始化回调
     */
    public void init(Context context, String gameid, String secretkey, IFCallback.InitCallback callback) {
        IFSDKUtil.getInstance().onInit(context, gameid, secretkey, callback);
    }


    /**
     * 登录
     *
     * @param context  本地context
     * @param callback 登陆结果回调
     */
    public void login(Context context, IFCallback.LoginCallBack callback) {
        IFSDKUtil.getInstance().doLogin(context, callback);
    }

    /**
     * Returns whatever IFSDKUtil currently holds, which is the same store that setConversionData
     * below writes to.
     */
    public Map<String, Object> getConversionData() {
        return IFSDKUtil.getInstance().getConversionData();
    }

    /**
     * 支付
     *
     * @param context  本地context
     * @param params   支付参数
     * @param callback 支付结果回调
     */
    public synchronized void pay(Context context, IFGooglePayParams params, IFCallback.PayCallBack callback) {
        // The method is synchronized on the single instance, so overlapping pay calls from
        // different threads reach onPayment one at a time. The lock covers only the onPayment call
        // itself.
        IFSDKUtil.getInstance().onPayment(context, params, callback);
    }

    /**
     * 角色相关信息
     *
     * @param context    本地context
     * @param roleId     角色id
     * @param roleName   角色名字
     * @param roleLevel  角色等级
     * @param zoneId     分区id
     * @param zoneName   分区名字
     */
    public void setExtData(Context context, String roleId, String roleName,
                           String roleLevel, String zoneId, String zoneName) {
        // Arguments are forwarded in the order roleId, roleName, zoneId, zoneName, roleLevel,
        // which differs from this method's own parameter order.
        IFSDKUtil.getInstance().onSetExtData(context, roleId, roleName, zoneId, zoneName, roleLevel);

    }

    /**
     * 设置转化数据
     *
     * @param data data
     */
    public void setConversionData(Map<String, Object> data) {
        IFSDKUtil.getInstance().setConversionData(data);
    }

    /**
     * 链接分享
     *
     * @param activity
     * @param callback
     */
    public void shareLinkContent(Activity activity, String imgPath, IFCallback.ShareCallback callback) {
        IFSDKUtil.getInstance().doShareLinkContent(activity, imgPath, callback);
    }

    /**
     * 图片分享
     *
     * @param activity
     * @param bitmaps
     * @param callback
     */
    public void sharePhotoContent(Activity activity, List<Bitmap> bitmaps, IFCallback.ShareCallback callback) {
        IFSDKUtil.getInstance().doSharePhotoContent(activity, bitmaps, callback);
    }

    /**
     * 邀请
     *
     * @param activity
     * @param callback
     */
    public void inviteContent(Activity activity, String imgPath, IFCallback.InviteCallback callback) {
        IFSDKUtil.getInstance().doInviteContent(activity, imgPath, callback);
    }

    /**
     * 是否是支持Fb分享
     */
    public boolean isSupportShareAndInvite() {
        // Answers from the Facebook SDK's initialisation state alone and reads no IFSDKUtil state,
        // so it returns false until the Facebook SDK has been initialised.
        return FacebookSdk.isInitialized();
    }

    /**
     * 本地推送
     *
     * @param message
     */
    public void sendLocalNotification(String message) {
        IFSDKUtil.getInstance().sendLocalNotification(message);
    }

    /**
     * Activity结果回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        IFSDKUtil.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onResume() {
        IFSDKUtil.getInstance().onResume();
    }

    public void onPause() {
        IFSDKUtil.getInstance().onPause();
    }

    public void release() {
        IFSDKUtil.getInstance().release();
    }

    public void onCreate() {
        IFSDKUtil.getInstance().onCreate();
    }

    /**
     * 用户行为上报
     *
     * @param context
     * @param level       用户当前等级
     */
    public void trackLevelupEvent(Context context, String level) {
        // Level-up events carry the level under "af_level". For example, level "12" is sent as
        // event "af_level_achieved" with {af_level=12}.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("af_level", level);
        AppsFlyerLib.getInstance().trackEvent(context, "af_level_achieved", map);
    }

    public void trackSignupEvent(Context context) {
        // Registration is sent with a null value map, so no parameters go with the event.
        AppsFlyerLib.getInstance().trackEvent(context, "af_complete_registration", null);

    }

    /**
     * Uses the same "af_level" key as the level-up event, but under the event name "af_login".
     */
    public void trackLoginEvent(Context context, String level) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("af_level", level);
        AppsFlyerLib.getInstance().trackEvent(context, "af_login", map);
    }

    public void trackUnlockAchievement(Context context, String achievementId) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("af_achievement_id", achievementId);
        AppsFlyerLib.getInstance().trackEvent(context, "af_achievement_unlocked", map);
    }

    public void trackGuideFinishEvent(Context context, String tutorialId) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("af_tutorial_id", tutorialId);
        AppsFlyerLib.getInstance().trackEvent(context, "af_tutorial_completion", map);
    }

    public void trackCustomerEvent(Context context, String eventname, Map<String, Object> eventValue) {
        // The event name and value map pass through unchanged, with no keys added or renamed.
        AppsFlyerLib.getInstance().trackEvent(context, eventname, eventValue);
    }

    public void trackPurchaseEvent(Context context, String revenue, String currency, String contentId) {
        // Revenue and currency go into the map as the given Strings; no numeric conversion happens
        // here.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("af_revenue", revenue);
        map.put("af_currency", currency);
        map.put("af_content_id", contentId);
        AppsFlyerLib.getInstance().trackEvent(context, "af_purchase", map);
    }

    public String getSdkVersion() {
        // Returns the constant from IFSdkVer, so the reported version is fixed when the SDK is
        // built.
        return IFSdkVer.BUILD;
    }

}
