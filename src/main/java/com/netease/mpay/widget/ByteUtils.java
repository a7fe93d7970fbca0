package com.netease.mpay.widget;

import com.netease.mpay.UserDisplayUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.regex.Pattern;

/**
 * Byte helpers of the stores and the API client: text codec (lowercase hex), MD5 digest, random
 * bytes, and the small input checks the login and payment pages make.
 */
public class ByteUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern AMOUNT = Pattern.compile("^[0-9]+(\\.[0-9]{1,2})?$");

    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
        }
        return sb.toString();
    }

    public static String encode(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return toHexString(bytes);
    }

    /**
     * The inverse of encode. Null, empty or malformed text gives null.
     */
    public static byte[] decode(String text) {
        if (text == null || text.length() == 0 || text.length() % 2 != 0) {
            return null;
        }
        byte[] result = new byte[text.length() / 2];
        for (int i = 0; i < result.length; i++) {
            int hi = Character.digit(text.charAt(2 * i), 16);
            int lo = Character.digit(text.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            result[i] = (byte) ((hi << 4) | lo);
        }
        return result;
    }

    /**
     * The 16-byte MD5 digest.
     */
    public static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    /**
     * A 16-byte AES key for any text, the empty one included: the MD5 of its UTF-8 bytes.
     */
    public static byte[] digestUtf8(String text) {
        try {
            return digest(text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * True for an e-mail address, the form of a third-party account's "11" value.
     */
    public static boolean isEmail(String text) {
        return text != null && UserDisplayUtil.isValidAccount(text);
    }

    /**
     * 0 for a password shorter than 6 characters, otherwise the number of kinds of character it
     * mixes (digits, letters, others): 1 to 3.
     */
    public static int passwordStrength(String password) {
        if (password.length() < 6) {
            return 0;
        }
        boolean digit = false;
        boolean letter = false;
        boolean other = false;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (c >= '0' && c <= '9') {
                digit = true;
            } else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                letter = true;
            } else {
                other = true;
            }
        }
        return (digit ? 1 : 0) + (letter ? 1 : 0) + (other ? 1 : 0);
    }

    /**
     * True for an amount that is not a plain decimal with at most two fraction digits.
     */
    public static boolean isInvalidAmount(String amount) {
        return !AMOUNT.matcher(amount.trim()).matches();
    }
}
