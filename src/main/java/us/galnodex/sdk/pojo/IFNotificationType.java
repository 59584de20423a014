/*
 * Readable values for one daily notification.
 */
package us.galnodex.sdk.pojo;

/**
 * A daily notification; condition is its time of day in seconds.
 */
public class IFNotificationType {
    /**
     * Example: 34200 seconds is 9 h 30 min, so 09:30 each day; one day covers 0 to 86399.
     */
    private int condition;
    private String title;
    private String content;

    public int getCondition() {
        return condition;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
