/*
 * Runs one Google Play in-app purchase from the IFGooglePayParams passed in the "payArgs" extra,
 * reacting to the IFInAppBilling listener callbacks. A completed purchase is written into the
 * params, recorded in IFGooglePayUtil and sent for order confirmation. Cancels and failures report
 * to IFOrderUtil's stored pay callback and close the screen. An already-owned item starts a second
 * connection with true, and after consume success the purchase starts again with false.
 */
package us.galnodex.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import us.galnodex.sdk.apis.IFRequests;
import us.galnodex.sdk.pojo.IFGooglePayParams;
import us.galnodex.sdk.utils.IFGooglePayUtil;
import us.galnodex.sdk.utils.IFOrderUtil;
import us.galnodex.utils.IFDialogUtils;
import us.galnodex.utils.IFInAppBilling;
import us.galnodex.utils.IFStringUtil;

public class IFSdkGooglePayActivity extends Activity implements IFInAppBilling.InAppBillingListener {

    private static final String TAG = IFSdkGooglePayActivity.class.getSimpleName();

    /**
     * This request code is given to IFInAppBilling and matched in onActivityResult; results with
     * any other code go to super.
     */
    private static final int PURCHASE_REQUEST_CODE = 1;

    private IFInAppBilling inAppBilling;

    private IFGooglePayParams payArgs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payArgs = (IFGooglePayParams) getIntent().getSerializableExtra("payArgs");
        if (payArgs == null) {
            Log.e(TAG, "Params error.");
            finish();
            // finish() only schedules the close, so the failure callback still runs after it.
            onCallback(false, "intent args not found");
            return;
        }

        // Created once per activity instance, with an empty string argument and this activity as
        // the listener.
        if (inAppBilling == null) {
            inAppBilling = new IFInAppBilling(this, IFSdkGooglePayActivity.this, "", PURCHASE_REQUEST_CODE);
        }
        inAppBilling.startServiceConnection("inapp", payArgs.getGoogleGoodsId(), payArgs.getCpOrderId(), false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (inAppBilling != null && requestCode == PURCHASE_REQUEST_CODE) {
            inAppBilling.onActivityResult(resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void inAppBillingBuySuccsess(String orderId, String sign, String originalJson) {
        // A missing sign or order id closes the screen through onBackPressed, and no pay callback
        // fires on this path.
        if (IFStringUtil.isEmpty(sign) || IFStringUtil.isEmpty(orderId)) {
            onBackPressed();
        } else {
            // The fields are mapped as follows: sign becomes purchase data, orderId becomes
            // purchase code, and the raw JSON becomes ext data.
            payArgs.setPurchaseData(sign);
            payArgs.setPurchaseCode(orderId);
            payArgs.setExtData(originalJson);
            IFGooglePayUtil.getInstance().addPurchaseData(payArgs);

            // The confirmation request gets the stored order callback, and this activity is not
            // closed on this path.
            new IFRequests.DVConfirmOrderRequest(this, payArgs, IFOrderUtil.getInstance().getCallback()).execute();
        }
    }

    @Override
    public void inAppBillingItemAlreadyOwned() {
        Log.e(TAG, "Item exists:" + payArgs.getGoogleGoodsId());
        inAppBilling.startServiceConnection("inapp", payArgs.getGoogleGoodsId(), payArgs.getCpOrderId(), true);
    }

    @Override
    public void inAppBillingCanceled() {
        Log.i(TAG, "支付取消!");
        onCallback(false, "pay cancel");
        onBackPressed();
    }

    @Override
    public void inAppBillingConsumeSuccsess() {
        Log.i(TAG, "消耗成功 启动订单确认流程");
        inAppBilling.startServiceConnection("inapp", payArgs.getGoogleGoodsId(), payArgs.getCpOrderId(), false);
    }

    @Override
    public void inAppBillingItemNotOwned() {
        Log.i(TAG, "道具不存在");
        onCallback(false, "inAppBillingItemNotOwned");
        onBackPressed();
    }

    @Override
    public void inAppBillingFailure(String msg) {
        Log.i(TAG, "支付失败" + msg);
        IFDialogUtils.showToast(this, msg);
        onCallback(false, msg);
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The billing helper is disposed before finishing, and super is not called.
        if (inAppBilling != null) {
            inAppBilling.dispose();
        }
        finish();
    }

    private void onCallback(boolean isSuccess, String message) {
        // The callback is looked up on every call. If none is registered, the result is dropped
        // without notice.
        if (IFOrderUtil.getInstance().getCallback() != null) {
            if (isSuccess) {
                IFOrderUtil.getInstance().getCallback().paySucess(message);
            } else {
                IFOrderUtil.getInstance().getCallback().payFail(message);
            }

        }

    }

}
