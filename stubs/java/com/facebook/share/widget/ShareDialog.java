/* Stand-in for the Facebook SDK's ShareDialog (not served by any registry): shows link or photo
 * content by starting the implicit action "com.facebook.platform.action.SHARE" for result
 * (request code 0xface, extras "link" / "photoCount"); the result's "postId" extra becomes the
 * Sharer.Result. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog extends PlatformDialog<Sharer.Result> {
    static final String ACTION_SHARE = "com.facebook.platform.action.SHARE";
    static final int REQUEST_CODE = 0xface;

    public ShareDialog(Activity activity) {
        super(activity, REQUEST_CODE);
    }

    /** Only link and photo content can be shown. */
    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class || contentType == SharePhotoContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        register(callbackManager, callback);
    }

    /** Shows ShareLinkContent or SharePhotoContent. */
    public void show(Object content) {
        Intent intent = new Intent(ACTION_SHARE);
        if (content instanceof ShareLinkContent) {
            Uri url = ((ShareLinkContent) content).getContentUrl();
            if (url != null) {
                intent.putExtra("link", url.toString());
            }
        } else {
            // Only the number of photos goes into the intent, whereas the SDK's dialog shares the
            // photos themselves.
            intent.putExtra("photoCount", ((SharePhotoContent) content).getPhotos().size());
        }
        launch(intent);
    }

    @Override
    Sharer.Result parseResult(Intent data) {
        return new Sharer.Result(data == null ? null : data.getStringExtra("postId"));
    }
}
