/*
 * Null-safe string checks: emptiness, and an email shape made of word runs joined by dots or
 * hyphens.
 */
package us.galnodex.utils;

public class IFStringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * The same email pattern the login screens check.
     */
    public static boolean isEmail(String str) {
        return str != null && str.matches("^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
    }
}
