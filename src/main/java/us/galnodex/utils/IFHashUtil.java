/*
 * Hashes text as UTF-8 with a named MessageDigest algorithm and returns the digest as lowercase
 * hex. It returns null when the algorithm is unknown.
 */
package us.galnodex.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class IFHashUtil {


    public static String getHash(String text, String algorithm){

        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            messageDigest.reset();
            byte[] data = messageDigest.digest(text.getBytes("UTF-8"));
            StringBuilder result = new StringBuilder();
            for (int b:data) {
                // OR-ing with 0x100 forces three hex digits, so substring keeps two with a leading
                // zero. Byte 0x0A gives 10a, then 0a; byte -1 gives 1ff, then ff.
                result.append(Integer.toHexString((b&0xFF)|0x100).substring(1, 3));
            }
            return result.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String md5(String text){
        return getHash(text, "MD5");
    }

    public static String sha1(String text){
        return getHash(text, "SHA1");
    }
}
