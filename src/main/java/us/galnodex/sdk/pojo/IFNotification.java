/*
 * Wraps one notification reply: an error code and the title and content under data.
 */
package us.galnodex.sdk.pojo;

public class IFNotification {
    private int errorCode;
    private IFNotificationParams data;

    public int getErrorCode() {
        return errorCode;
    }

    public IFNotificationParams getData() {
        return data;
    }
}
