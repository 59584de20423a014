/* Stand-in for the Facebook SDK's GameRequestDialog (not served by any registry): starts the
 * implicit action "com.facebook.platform.action.GAME_REQUEST" for result (request code
 * 0xface + 1, extra "message"); the result's "request" and "to" extras become the Result. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameRequestDialog extends PlatformDialog<GameRequestDialog.Result> {
    static final String ACTION_GAME_REQUEST = "com.facebook.platform.action.GAME_REQUEST";
    static final int REQUEST_CODE = 0xface + 1;

    public GameRequestDialog(Activity activity) {
        super(activity, REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        register(callbackManager, callback);
    }

    public void show(GameRequestContent content) {
        Intent intent = new Intent(ACTION_GAME_REQUEST);
        if (content != null) {
            intent.putExtra("message", content.getMessage());
        }
        launch(intent);
    }

    @Override
    Result parseResult(Intent data) {
        if (data == null) {
            return new Result(null, null);
        }
        return new Result(data.getStringExtra("request"), data.getStringArrayListExtra("to"));
    }

    public static final class Result {
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients == null ? Collections.<String>emptyList()
                    : Collections.unmodifiableList(new ArrayList<String>(recipients));
        }

        public String getRequestId() {
            return requestId;
        }

        /** The invited user ids (never null; empty when none were returned). */
        public List<String> getRequestRecipients() {
            return recipients;
        }
    }
}
