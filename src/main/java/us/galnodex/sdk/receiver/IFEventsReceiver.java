/*
 * Turns broadcasts whose action names an SDK event into AppsFlyer tracking calls. onReceive reads
 * a string-array extra, refreshes the activity reference from the SDK singleton, then dispatches
 * on the action. An install action starts tracking with a key from the SDK init parameters.
 * Registration and login set the first array element as the customer user id, and purchase only
 * logs.
 */
package us.galnodex.sdk.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;

import us.galnodex.sdk.utils.IFSDKUtil;
import us.galnodex.utils.IFResUtil;

public class IFEventsReceiver extends BroadcastReceiver {

    /**
     * Replaced on every broadcast. onInstall needs an Activity because it passes getApplication()
     * to AppsFlyer.
     */
    private Activity context;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String[] extra = intent.getStringArrayExtra("extra");
        this.context = IFSDKUtil.getInstance().appContext;

        if (action != null && action.equals("if_install")) {
            onInstall(extra);
        }

        if (action != null && action.equals("if_login")) {
            onLogin(extra);
        }

        if (action != null && action.equals("if_registration")) {
            onRegister(extra);
        }
        if (action != null && action.equals("if_purchase")) {
            onPurchase(extra);
        }
    }

    private void onInstall(String... params) {
        Log.i("GalnoDexSDK", "Receives onInstall:" + params);
        try {
            // A resource id of 0 means the string resource is absent, so afKey becomes empty
            // instead of getString being called with a missing id.
            String afKey = IFResUtil.getStringId(context, "appsflyerkey") == 0 ? "" : IFResUtil.getString(context, "appsflyerkey");
            // Only start tracking here when no key is bundled in the resources
            if (TextUtils.isEmpty(afKey)) {
                // Fallback key from the SDK's init parameters. If it is also empty, tracking is
                // not started.
                afKey = IFSDKUtil.getInstance().getInfo().getInitParams().getAppsFlyerKey();
                if (!TextUtils.isEmpty(afKey)) {
                    AppsFlyerLib.getInstance().init(afKey, null, context);
                    AppsFlyerLib.getInstance().startTracking(context.getApplication());
                }
            }
        } catch (Exception e) {
            Log.e("GalnoDexSDK", e.getLocalizedMessage());
        }
    }

    private void onRegister(String... params) {
        Log.i("GalnoDexSDK", "Receives onRegister:" + params);
        // A null or empty extra array leaves the customer user id unchanged.
        if (params != null && params.length > 0) {
            AppsFlyerLib.getInstance().setCustomerUserId(params[0]);
        }
    }

    private void onLogin(String... params) {
        Log.i("GalnoDexSDK", "Receives onLogin:" + params);
        // Login and registration do the same thing: the first array element becomes the AppsFlyer
        // customer user id.
        if (params != null && params.length > 0) {
            Log.i("GalnoDexSDK", "Receives onLogin:" + params[0]);
            AppsFlyerLib.getInstance().setCustomerUserId(params[0]);
        }
    }

    private void onPurchase(String... params) {
        Log.i("GalnoDexSDK", "Receives onPurchase");
    }

}
