/*
 * Wraps the reply for notifications by type: an error code and an array that stays null when never
 * filled.
 */
package us.galnodex.sdk.pojo;

public class IFNotificationTypeList {
    private int errorCode;
    private IFNotificationType[] list;

    public int getErrorCode() {
        return errorCode;
    }

    public IFNotificationType[] getList() {
        return list;
    }
}
