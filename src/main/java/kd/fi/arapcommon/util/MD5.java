package kd.fi.arapcommon.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests of texts.
 */
public class MD5 {

    /**
     * The MD5 digest of the text's UTF-8 bytes, as 32 lower-case hexadecimal digits.
     */
    public static String md5crypt(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // An MD5 digest is 16 bytes, which gives 32 hex digits.
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                // The high nibble is written before the low one. The mask drops the sign bits a
                // negative byte brings, so 0xAB (-85) shifted right by 4 gives -6, masked to 10,
                // written as 'a'.
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
