/*
 * Holds a notification's title and content, readable only.
 */
package us.galnodex.sdk.pojo;

public class IFNotificationParams {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
