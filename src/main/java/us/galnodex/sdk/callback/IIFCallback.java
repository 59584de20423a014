/*
 * A two-way result callback with a message for success or failure.
 */
package us.galnodex.sdk.callback;

public interface IIFCallback {
    void success(String msg);

    void fail(String msg);
}
