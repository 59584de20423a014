/*
 * Runs one purchase or consume against Play's billing service through its v3 AIDL interface.
 * startServiceConnection binds the service once and keeps it for later calls; run checks that
 * billing is supported, then either starts the buy screen for a result or consumes an owned item
 * directly. The buy screen's outcome arrives only when the owning activity passes its result to
 * onActivityResult, and dispose unbinds the service. Each outcome ends in a listener call.
 */
package us.galnodex.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Google Play in-app billing (v3 service). One purchase or consume per startServiceConnection; every
 * outcome reaches the listener.
 */
public class IFInAppBilling {

    public interface InAppBillingListener {
        void inAppBillingBuySuccsess(String orderId, String sign, String originalJson);

        void inAppBillingItemAlreadyOwned();

        void inAppBillingCanceled();

        void inAppBillingConsumeSuccsess();

        void inAppBillingItemNotOwned();

        void inAppBillingFailure(String msg);
    }

    private static final int API_VERSION = 3;
    /**
     * Response codes of the v3 billing API: 0 is OK, 1 is user canceled, 7 is item already owned.
     */
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;

    private final Activity activity;
    private final InAppBillingListener listener;
    private final int requestCode;
    /**
     * Null until the service connects, and again after it disconnects or dispose runs; while it is
     * null, the next call binds again.
     */
    private IInAppBillingService service;
    /**
     * Non-null only while a bind is in place, and dispose checks it before unbinding.
     */
    private ServiceConnection connection;

    public IFInAppBilling(Activity activity, InAppBillingListener listener, String publicKey, int requestCode) {
        this.activity = activity;
        this.listener = listener;
        this.requestCode = requestCode;
    }

    /**
     * Binds Play's billing service if needed, then buys sku, or with consume, consumes the owned sku.
     */
    public void startServiceConnection(final String itemType, final String sku, final String developerPayload, final boolean consume) {
        if (service != null) {
            // When already connected, the request runs at once on the caller's thread without
            // binding again.
            run(itemType, sku, developerPayload, consume);
            return;
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // Android calls this on the main thread once the bind completes, so the request
                // runs later, not inside startServiceConnection.
                service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    listener.inAppBillingFailure("Google Play billing service is unavailable");
                } else {
                    run(itemType, sku, developerPayload, consume);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // bindService returns false when Play's service cannot be bound; the connection is cleared
        // so dispose does not unbind something that was never bound.
        if (!activity.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            listener.inAppBillingFailure("Google Play billing service is unavailable");
        }
    }

    private void run(String itemType, String sku, String developerPayload, boolean consume) {
        String pkg = activity.getPackageName();
        try {
            // Support is checked for the given item type before every request, so an unsupported
            // type ends in inAppBillingFailure instead of a buy or consume.
            if (service.isBillingSupported(API_VERSION, pkg, itemType) != RESULT_OK) {
                listener.inAppBillingFailure("Billing is not supported");
            } else if (consume) {
                consume(pkg, itemType, sku);
            } else {
                Bundle buy = service.getBuyIntent(API_VERSION, pkg, sku, itemType, developerPayload);
                // A missing RESPONSE_CODE reads as 0, which counts as OK.
                int response = buy.getInt("RESPONSE_CODE");
                if (response == RESULT_ITEM_ALREADY_OWNED) {
                    listener.inAppBillingItemAlreadyOwned();
                } else if (response != RESULT_OK) {
                    listener.inAppBillingFailure("Buy intent error: " + response);
                } else {
                    PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
                    // Starts Play's buy screen under requestCode; its outcome comes back later
                    // through onActivityResult, not here.
                    activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                }
            }
        } catch (Exception e) {
            // Catches every exception, remote and JSON errors from consume included, and reports
            // it as one failure message.
            listener.inAppBillingFailure("Billing error: " + e.getMessage());
        }
    }

    private void consume(String pkg, String itemType, String sku) throws Exception {
        // A null continuation token asks only for the first page of owned items.
        Bundle owned = service.getPurchases(API_VERSION, pkg, itemType, null);
        if (owned.getInt("RESPONSE_CODE") != RESULT_OK) {
            listener.inAppBillingFailure("Purchases query error: " + owned.getInt("RESPONSE_CODE"));
            return;
        }
        ArrayList<String> skus = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
        ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        // The item list and the data list run in parallel: items ["a","b"] with sku "b" give index
        // 1, and the data at index 1 holds the purchaseToken to consume.
        int index = skus == null ? -1 : skus.indexOf(sku);
        if (index < 0) {
            listener.inAppBillingItemNotOwned();
            return;
        }
        String token = new JSONObject(purchases.get(index)).getString("purchaseToken");
        int response = service.consumePurchase(API_VERSION, pkg, token);
        if (response == RESULT_OK) {
            listener.inAppBillingConsumeSuccsess();
        } else {
            listener.inAppBillingFailure("Consume error: " + response);
        }
    }

    /**
     * The purchase screen's result: bought, cancelled or failed.
     */
    public void onActivityResult(int resultCode, Intent data) {
        // Missing data counts as a user cancel, and data without RESPONSE_CODE counts as OK.
        int response = data == null ? RESULT_USER_CANCELED : data.getIntExtra("RESPONSE_CODE", RESULT_OK);
        // Success needs both RESULT_OK from the activity and response 0; RESULT_OK with response 7
        // falls through to the failure branch.
        if (resultCode == Activity.RESULT_OK && response == RESULT_OK) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            try {
                // optString gives "" when orderId is absent; purchase data that is null or cannot
                // be parsed ends in the catch as a failure.
                listener.inAppBillingBuySuccsess(new JSONObject(purchaseData).optString("orderId"), signature, purchaseData);
            } catch (Exception e) {
                listener.inAppBillingFailure("Bad purchase data: " + e.getMessage());
            }
        } else if (resultCode == Activity.RESULT_CANCELED || response == RESULT_USER_CANCELED) {
            // A cancel from either side wins over the response code, so RESULT_CANCELED with
            // response 0 still reports canceled.
            listener.inAppBillingCanceled();
        } else {
            listener.inAppBillingFailure("Purchase error: " + response);
        }
    }

    public void dispose() {
        // Unbinds only when a bind is in place, so a second call only clears service.
        if (connection != null) {
            activity.unbindService(connection);
            connection = null;
        }
        service = null;
    }
}
