/* Stand-in for the Facebook SDK's FacebookSdk (not served by any registry): holds the application
 * id; the SDK counts as initialized once a non-empty application id has been set. */
package com.facebook;

public final class FacebookSdk {
    private static volatile String applicationId;

    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        String id = applicationId;
        return id != null && id.length() > 0;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }
}
