/*
 * Connects a game activity to IFSdk: every lifecycle step and activity result is passed on to the
 * SDK singleton, and onCreate starts the SDK's init with the game's id and key. Login is started
 * inside the init success callback, so it is requested only after init succeeds, and a failed init
 * only logs. All init and login outcomes end in Log.i under TAG.
 */
package com.example.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import us.galnodex.sdk.IFSdk;
import us.galnodex.sdk.callback.IFCallback;
import us.galnodex.sdk.pojo.IFUser;

/**
 * The game's part: forwards its lifecycle and results to IFSdk, initialises the SDK and, once that
 * succeeds, opens the SDK's login. Every callback is logged under the tag "ExampleGame".
 */
public class ExampleGameActivity extends Activity {
    /**
     * ExampleLauncher reads the captured log by this tag, so renaming it changes what the launcher
     * prints.
     */
    static final String TAG = "ExampleGame";
    static final String GAME_ID = "1001";
    static final String GAME_KEY = "k1001";

    /**
     * Kept in a field so the same listener object is handed to login on every successful init.
     */
    private final IFCallback.LoginCallBack loginCallBack = new IFCallback.LoginCallBack() {
        @Override
        public void loginSuccess(IFUser user) {
            Log.i(TAG, "loginSuccess " + user.getUserId());
        }

        @Override
        public void loginFail(IFUser user) {
            // The null check lets a failure that carries no user still log an empty reason instead
            // of throwing.
            Log.i(TAG, "loginFail " + (user == null ? "" : user.getErrorMessage()));
        }

        @Override
        public void loginCancel() {
            Log.i(TAG, "loginCancel");
        }

        @Override
        public void loginUnKnowException() {
            Log.i(TAG, "loginUnKnowException");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before init, so the SDK has seen onCreate by the time init starts.
        IFSdk.getInstance().onCreate();
        IFSdk.getInstance().init(this, GAME_ID, GAME_KEY, new IFCallback.InitCallback() {
            @Override
            public void initSucess(String msg) {
                Log.i(TAG, "initSucess");
                // Login waits for a finished init, which is why it starts here;
                // ExampleGameActivity.this is needed because plain this is the init callback.
                IFSdk.getInstance().login(ExampleGameActivity.this, loginCallBack);
            }

            @Override
            public void initFail(String msg) {
                Log.i(TAG, "initFail " + msg);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        IFSdk.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        IFSdk.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        // The SDK is released before super.onDestroy, while the activity is still fully alive.
        IFSdk.getInstance().release();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on unchanged, whatever its request code.
        IFSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
