/*
 * Computes the MD5 digest of a string as lowercase hex.
 */
package app.http;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5加密
 *
 */
public class Md5Util {

    static {
        // Only probes for MD5 when the class loads; a failure is printed, not thrown.
        try {
            MessageDigest.getInstance("MD5");
        } catch (final NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bytes come from the platform default charset, and each digest byte becomes two hex digits,
     * e.g. 0x0A gives "a", padded to "0a". The result is 32 characters, or an empty string if MD5
     * is unavailable.
     */
    public static String md5(final String str) {
        try {
            final MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.update(str.getBytes());
            final byte[] messageDigest = algorithm.digest();
            final StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                final String shaHex = Integer.toHexString(messageDigest[i] & 0xFF);
                if (shaHex.length() < 2) {
                    hexString.append(0);
                }
                hexString.append(shaHex);
            }
            return hexString.toString();
        } catch (final NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
