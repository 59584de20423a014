/* Stand-in for the Facebook SDK's FacebookCallback (not served by any registry): outcome of a
 * dialog, delivered when the game forwards the activity result to its CallbackManager. */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
