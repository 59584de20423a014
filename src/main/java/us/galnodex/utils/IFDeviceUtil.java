/*
 * Reads facts about the running app and device from the Context, Build and system settings, and
 * joins some of them into a User-Agent string; each call reads afresh and nothing is cached.
 */
package us.galnodex.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

public class IFDeviceUtil {

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The app's versionName, "" when the package cannot be read.
     */
    public static String getVersion(Context context) {
        try {
            // versionName can itself be null when the package declares none.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getDeviceID(Context context) {
        // Returns ANDROID_ID as Settings.Secure gives it, with no fallback when it is null.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getUserAgent(Context context) {
        // Example: app "MyGame" at version "1.2" on Android 13 with model "X1" gives "MyGame/1.2
        // (Android 13; X1)".
        return getAppName(context) + "/" + getVersion(context) + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both count as unavailable.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
