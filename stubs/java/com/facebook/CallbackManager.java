/* Stand-in for the Facebook SDK's CallbackManager (not served by any registry): routes forwarded
 * activity results to the dialog registered for the request code (see CallbackManagerImpl). */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    /** Returns false when no handler is registered for requestCode. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
