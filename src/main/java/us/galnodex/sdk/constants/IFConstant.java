/*
 * Holds a shared preference key as a string constant.
 */
package us.galnodex.sdk.constants;

public class IFConstant {
    /**
     * Preference key of the old login type; only read to remove it.
     */
    public static final String pfLoginTypefb = "pfLoginTypefb";
}
