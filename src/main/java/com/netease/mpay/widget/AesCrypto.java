/*
 * Wraps AES/CBC/PKCS5Padding encryption and decryption. The key is given either as raw bytes or
 * derived from a password by deriveKey. The IV is one of three: the caller's, a built-in 16-byte
 * default used by the plain and password methods, or the string literal used by the FixedIv pair.
 * Decryption only works with the same key and IV choice used to encrypt. Every cipher failure is
 * swallowed and reported as a null result.
 */
package com.netease.mpay.widget;

import android.annotation.SuppressLint;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

    /**
     * Digests the password's UTF-8 bytes via ByteUtils, then rewrites each byte in place as the
     * previous output byte XOR (byte times 60863847), starting the chain from 0x7f. The cast keeps
     * only the low 8 bits of the int product. The key has the digest's length, which must be a
     * valid AES key size, or the cipher calls return null.
     */
    public static byte[] deriveKey(String password) {
        byte[] bytes = ByteUtils.digestUtf8(password);
        byte xor = 0x7f;
        for (int i = 0; i < bytes.length; ++i) {
            bytes[i] = (byte) (xor ^ (bytes[i] * 60863847));
            xor = bytes[i];
        }
        return bytes;
    }

    public static byte[] encryptWithPassword(byte[] message, String password) {
        byte[] key = deriveKey(password);
        return encrypt(key, message);
    }

    public static byte[] encrypt(byte[] key, byte[] message) {
        return encryptAes(key, message, null);
    }

    @SuppressLint("TrulyRandom")
    public static byte[] encryptAes(byte[] key, byte[] message, byte[] ivBytes) {
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        // A null ivBytes selects the built-in 16-byte default IV, the same one decryptAes falls
        // back to.
        IvParameterSpec ivSpec = ivBytes==null?new IvParameterSpec(new byte[]{0,0,0,0,
                0,0,0,0,0,0,0,0,0,0,0,0}):new IvParameterSpec(ivBytes);
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivSpec);
            // PKCS5 padding adds 1 to 16 bytes, so a 20-byte message gives 32 bytes of ciphertext
            // and a 32-byte message gives 48.
            return cipher.doFinal(message);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException
                | InvalidKeyException | IllegalBlockSizeException
                | BadPaddingException | InvalidAlgorithmParameterException ignore) {
        }
        return null;
    }

    public static byte[] decryptWithPassword(byte[] ciphertext, String password) {
        byte[] key = deriveKey(password);
        return decrypt(key, ciphertext);
    }

    public static byte[] decrypt(byte[] key, byte[] ciphertext) {
        return decryptAes(key, ciphertext, null);
    }

    public static byte[] decryptAes(byte[] key, byte[] ciphertext, byte[] ivBytes) {
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        IvParameterSpec ivSpec = ivBytes==null?new IvParameterSpec(new byte[]{0,0,0,0,
                0,0,0,0,0,0,0,0,0,0,0,0}):new IvParameterSpec(ivBytes);
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivSpec);
            // A wrong key or IV can surface here as BadPaddingException; like every listed
            // failure, it yields null.
            return cipher.doFinal(ciphertext);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException
                | InvalidKeyException | IllegalBlockSizeException
                | BadPaddingException | InvalidAlgorithmParameterException ignore) {
        }
        return null;
    }


    public static byte[] encryptWithFixedIv(byte[] message, String password) {
        byte[] key = deriveKey(password);
        // String.getBytes uses the platform default charset. decryptWithFixedIv uses the same
        // literal, so data encrypted here opens only with that method.
        return encryptAes(key, message, "1a8b3292l1w08fe2".getBytes());
    }

    public static byte[] decryptWithFixedIv(byte[] ciphertext, String password) {
        byte[] key = deriveKey(password);
        return decryptAes(key, ciphertext, "1a8b3292l1w08fe2".getBytes());
    }

}
