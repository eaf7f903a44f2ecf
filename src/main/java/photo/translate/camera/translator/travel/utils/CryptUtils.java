/*
 * Computes lowercase hex MD5 digests of strings, and a salted form that hashes the salt joined to
 * the plain digest.
 */
package photo.translate.camera.translator.travel.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptUtils
{
    public static String DEFAULT_SALT = "YOUR_DEFAULT_SALT";

    public static String md5(String str) {
        try {
            MessageDigest m = null;
            m = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII input is hashed in that
            // encoding.
            m.update(str.getBytes());
            byte[] digestResult = m.digest();
            StringBuffer sb = new StringBuffer();
            // b & 0xFF maps negative bytes into 0..255, so -1 becomes ff rather than ffffffff.
            for (byte b : digestResult) {
                String temp;
                // left-pad each byte's hex representation to two characters
                for (temp = Integer.toHexString(b & 0xFF); temp.length() < 2; temp = "0" + temp) {
                }
                sb.append(temp);
            }

            return sb.toString();
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * The result is md5(salt + md5(str)); an empty salt is replaced by DEFAULT_SALT, and a null
     * salt throws on equals.
     */
    public static String salt_md5(String str, String salt) {
        String md5str = md5(str);
        salt = (salt.equals(""))? DEFAULT_SALT : salt;
        return md5(salt + md5str);
    }

}
