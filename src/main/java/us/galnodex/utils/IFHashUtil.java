package us.galnodex.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class IFHashUtil {


    public static String getHash(String font, String algorithm){

        try {
            MessageDigest sha = MessageDigest.getInstance(algorithm);
            sha.reset();
            byte[] data = sha.digest(font.getBytes("UTF-8"));
            StringBuilder result = new StringBuilder();
            for (int b:data) {
                // OR-ing 0x100 forces three hex digits, so substring(1, 3) keeps two with any
                // leading zero. For example, byte 0x0A gives "10a" and then "0a". Output is
                // lowercase hex.
                result.append(Integer.toHexString((b&0xFF)|0x100).substring(1, 3));
            }
            return result.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
            // Null when the algorithm is unknown on this device.
            return null;
        }
    }

    public static String md5(String font){
        return getHash(font, "MD5");
    }

    public static String sha1(String font){
        return getHash(font, "SHA1");
    }
}
