/*
 * Holds the SDK build version string that IFSdk.getSdkVersion returns.
 */
package us.galnodex.sdk;

public final class IFSdkVer {
    public static final String BUILD = "1.0.2";
}
