/* Stand-in for the Facebook SDK's SharePhoto (not served by any registry): one photo to share.
 * The stand-in share dialog sends only the number of photos, so the bitmap is not kept. */
package com.facebook.share.model;

import android.graphics.Bitmap;

public final class SharePhoto {

    private SharePhoto() {
    }

    public static final class Builder {

        public Builder setBitmap(Bitmap bitmap) {
            // Ignored here; Facebook's SharePhoto keeps it for getBitmap.
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto();
        }
    }
}
