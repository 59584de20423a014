/*
 * Holds the server URL as one static value for the whole process, plus a CDN URL and a company
 * name for each instance.
 */
package us.galnodex.sdk.pojo;

/**
 * Local settings. The server URL is the game's setting: call setServerURL before IFSdk.init to
 * point the SDK at another account/order server; the CDN follows it.
 */
public class IFAppConfig {
    private static String serverURL = "http://localhost:8080/";

    private String cdnURL = serverURL + "cdn/";
    private String companyName = "Galnodex";

    public static String getServerURL() {
        return serverURL;
    }

    public static void setServerURL(String url) {
        serverURL = url.endsWith("/") ? url : url + "/";
    }

    public String getCdnURL() {
        return cdnURL;
    }

    public String getCompanyName() {
        return companyName;
    }
}
