/*
 * Encrypts a byte array with AES in ECB mode with PKCS7 padding, turning every checked cipher
 * exception into a null result.
 */
package com.netease.mpay;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    /**
     * Callers must check for null. Key length selects AES-128, -192 or -256 (16, 24 or 32 bytes),
     * and any other length fails in init and yields null. Output is padded up to the next multiple
     * of 16: 20 bytes in gives 32 out, and 16 bytes in also gives 32.
     */
    public static byte[] encryptAes(byte[] value, byte[] keyBytes) {
        // SecretKeySpec is built outside the try, so a null or empty key throws
        // IllegalArgumentException instead of returning null.
        SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
        byte[] cipherText;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            cipherText = cipher.doFinal(value);
        } catch (NoSuchAlgorithmException e) {
            cipherText = null;
        } catch (NoSuchPaddingException e) {
            cipherText = null;
        } catch (InvalidKeyException e) {
            cipherText = null;
        } catch (IllegalBlockSizeException e) {
            cipherText = null;
        } catch (BadPaddingException e) {
            cipherText = null;
        }

        return cipherText;
    }
}
