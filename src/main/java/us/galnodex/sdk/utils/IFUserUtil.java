/*
 * Starts the login screens and holds the login callback they read back through
 * getParamCallbackListener. initialization checks its arguments and that IFSDKUtil has been
 * initialised. It then opens the account list screen when a current user is saved, and the main
 * login screen otherwise.
 */
package us.galnodex.sdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import us.galnodex.R;
import us.galnodex.sdk.activity.IFSdkMainActivity;
import us.galnodex.sdk.activity.IFSdkUserListActivity;
import us.galnodex.sdk.callback.IFCallback;

public class IFUserUtil {

    private static volatile IFUserUtil instance=null;
    private final Dialog dialog = null;
    private IFCallback.LoginCallBack mLoginCallBack;

    private IFUserUtil() {
    }

    public void release() {

    }

    public static IFUserUtil getInstance() {
        if (instance == null) {
            synchronized (IFUserUtil.class) {
                if (instance == null) {
                    instance = new IFUserUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Null arguments only log and return without calling the listener; an SDK that is not
     * initialised reports loginUnKnowException instead.
     */
    public void initialization(Context context, IFCallback.LoginCallBack listener) {
        // 参数不能为空
        if (listener == null || context == null) {
            Log.e("GalnoDexSDK", "Dologin params error");
            return;
        }

        if(!IFSDKUtil.getInstance().isInit()){
            Log.w("GalnoDexSDK", "SDK is not inited");
            if (listener != null) {
                listener.loginUnKnowException();
            }
            return;
        }

        // Stored only after both checks pass, and it replaces the previous callback.
        mLoginCallBack = listener;

        // Whether a current user is saved decides which screen opens; both paths cast context to
        // Activity for the slide transition.
        if(IFUserDataUtil.getInstance().getCurUser() != null){
            Intent intent = new Intent(context,IFSdkUserListActivity.class);
            context.startActivity(intent);
            ((Activity)context).overridePendingTransition(R.anim.if_anim_slide_from_left, R.anim.if_anim_slide_to_right);
        }else{
            Intent intent = new Intent(context,IFSdkMainActivity.class);
            context.startActivity(intent);
            ((Activity)context).overridePendingTransition(R.anim.if_anim_slide_from_left, R.anim.if_anim_slide_to_right);
        }

    }

    /**
     * Finishes the given context as an Activity when it is not null.
     */
    public void closeWindow(Context context) {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if(context != null) {
            ((Activity)context).finish();
        }
    }

    /**
     * Returns the callback from the last initialization call that passed its checks, or null
     * before the first one.
     */
    public IFCallback.LoginCallBack getParamCallbackListener() {
        return mLoginCallBack;
    }


}
