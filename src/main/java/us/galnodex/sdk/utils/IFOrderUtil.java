/*
 * Starts a payment flow by choosing a payment channel from the SDK init parameters. initPage
 * stores the activity, parameters and callback in the singleton, then opens
 * IFSdkGoolgePayTipActivity or runs a request directly. onSelected reuses those stored values, so
 * initPage must run before it. The Google Play channel goes through DVRegOrderRequest after the
 * parameters are checked, and any other channel id goes through DVRegisterTPPRequest.
 */
package us.galnodex.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import us.galnodex.R;
import us.galnodex.sdk.activity.IFSdkGoolgePayTipActivity;
import us.galnodex.sdk.apis.IFRequests;
import us.galnodex.sdk.callback.IFCallback;
import us.galnodex.sdk.constants.IFEnum;
import us.galnodex.sdk.pojo.IFGooglePayParams;
import us.galnodex.sdk.pojo.IFInitInfo;
import us.galnodex.utils.IFDialogUtils;
import us.galnodex.utils.IFStringUtil;

public class IFOrderUtil {
    private static IFOrderUtil _instance;
    private IFCallback.PayCallBack payCallBack;
    private Activity activity;
    private IFGooglePayParams args;

    private IFOrderUtil() {

    }

    /**
     * The activity, args and callback are stored before the isShowing check. A call that returns
     * there still replaces the values later used by onSelected. context must be an Activity or the
     * cast throws.
     */
    public void initPage(Context context, IFGooglePayParams args, IFCallback.PayCallBack callback) {
        this.activity = (Activity) context;
        this.payCallBack = callback;
        this.args = args;
        if (IFSDKUtil.getInstance().isShowing())
            return;
        IFInitInfo initInfo = IFSDKUtil.getInstance().getInfo().getInitParams();
        int[] chongzhiArr = initInfo.getFuQianList();
        // A missing or empty channel list only shows an error toast.
        if (chongzhiArr == null || chongzhiArr.length == 0) {
            IFDialogUtils.showToast(this.activity, context.getString(R.string.txt_chongzhi_error_tip));
        } else {
            // tpOpen equal to 1 in either the init info or the current user, together with more
            // than one channel, opens the tip activity. Otherwise only the first channel is used,
            // even when the list has several.
            if (initInfo.getTpOpen() == 1 || IFUserDataUtil.getInstance().getCurUser().getTpOpen() == 1) {
                if (chongzhiArr.length > 1) {
                    showChongzhi();
                } else {
                    int type = chongzhiArr[0];
                    // Channel ids are compared with the Google Play id parsed from IFEnum's string
                    // map.
                    if (type == Integer.parseInt(IFEnum.platformChannel.get(IFEnum.PlatformChannel.GOOLE_PLAY))) {
                        startChongzhi();
                    } else {
                        doChongzhi(type);
                    }
                }
            } else {
                int type = chongzhiArr[0];
                if (type == Integer.parseInt(IFEnum.platformChannel.get(IFEnum.PlatformChannel.GOOLE_PLAY))) {
                    startChongzhi();
                } else {
                    doChongzhi(type);
                }
            }
        }
    }


    private void showChongzhi() {
        Intent intent = new Intent(this.activity, IFSdkGoolgePayTipActivity.class);
        activity.startActivity(intent);
        this.activity.overridePendingTransition(R.anim.if_anim_slide_from_left, R.anim.if_anim_slide_to_right);
    }

    private void startChongzhi() {
        // Null args or a blank Google goods id stop the flow with a toast before any request is
        // made.
        if (args == null) {
            IFDialogUtils.showToast(activity,activity.getString(R.string.txt_payment_params_error_tip));
            return;
        }
        if (IFStringUtil.isEmpty(args.getGoogleGoodsId())) {
            IFDialogUtils.showToast(activity,activity.getString(R.string.txt_product_id_blank_tip));
            return;
        }
        new IFRequests.DVRegOrderRequest(activity, this.args, this.payCallBack).execute();
    }

    private void doChongzhi(int type) {
        // The channel id is passed to execute as a string, and args are sent without the checks
        // done in startChongzhi.
        new IFRequests.DVRegisterTPPRequest(activity, args, this.payCallBack).execute(String.valueOf(type));
    }

    public void onSelected(int channelId) {
        if (channelId == Integer.parseInt(IFEnum.platformChannel.get(IFEnum.PlatformChannel.GOOLE_PLAY))) {
            startChongzhi();
        } else {
            doChongzhi(channelId);
        }
    }


    public void release() {
    }

    /**
     * Returns the callback stored by the most recent initPage, or null before any call.
     */
    public IFCallback.PayCallBack getCallback() {
        return payCallBack;
    }

    public static IFOrderUtil getInstance() {
        if (_instance == null) {
            _instance = new IFOrderUtil();
        }
        return _instance;
    }
}
