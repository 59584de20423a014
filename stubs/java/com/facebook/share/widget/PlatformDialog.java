/* Stand-in helper for the Facebook SDK's dialogs (not served by any registry): the plain stand-in
 * starts an implicit intent for result instead of the Facebook app or site, and turns the result
 * forwarded to the CallbackManager into onSuccess / onCancel / onError. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

abstract class PlatformDialog<RESULT> {
    static final String EXTRA_ERROR = "error";

    private final Activity activity;
    private final int requestCode;
    private FacebookCallback<RESULT> callback;

    PlatformDialog(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    /** Builds the success result from the returned data, which may be null. */
    abstract RESULT parseResult(Intent data);

    final void register(CallbackManager manager, final FacebookCallback<RESULT> cb) {
        callback = cb;
        ((CallbackManagerImpl) manager).registerCallback(requestCode, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                deliver(cb, resultCode, data);
                return true;
            }
        });
    }

    private void deliver(FacebookCallback<RESULT> cb, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
            if (error != null) {
                cb.onError(new FacebookException(error));
            } else {
                cb.onSuccess(parseResult(data));
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            cb.onCancel();
        } else {
            cb.onError(new FacebookException("Unexpected result code " + resultCode));
        }
    }

    /** Starts the dialog's activity; a missing handler app is reported through onError. */
    final void launch(Intent intent) {
        // The SDK's share and game request dialogs fall back to a web dialog when the Facebook app
        // is missing; this stub has no such fallback.
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            String message = e.getMessage() != null ? e.getMessage()
                    : "No activity found to handle " + intent.getAction();
            callback.onError(new FacebookException(message));
        }
    }
}
