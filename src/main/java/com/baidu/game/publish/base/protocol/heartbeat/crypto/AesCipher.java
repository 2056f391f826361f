/*
 * Static AES helpers in CBC mode with PKCS5 padding; each call builds a fresh Cipher, so calls
 * share no state. The overloads that take two strings use one for the IV and one for the key. The
 * single-key overloads encode a text key as UTF-8 and reuse the key's first 16 bytes as the IV.
 * generateKey returns raw 128-bit key bytes.
 */
package com.baidu.game.publish.base.protocol.heartbeat.crypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    public static byte[] encrypt(String iv, String encryptionKey, byte[] data)
            throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException {

        // getBytes() uses the platform default charset. The key bytes must be 16, 24 or 32 long
        // and the IV bytes exactly 16, or init throws InvalidKeyException or
        // InvalidAlgorithmParameterException.
        SecretKeySpec keyspec = new SecretKeySpec(encryptionKey.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keyspec, new IvParameterSpec(iv.getBytes()));
        // PKCS5 padding always adds 1 to 16 bytes: 20 bytes of data give 32 bytes out, and 16
        // bytes also give 32.
        return cipher.doFinal(data);
    }

    public static byte[] generateKey() {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            // 128 bits, so the encoded key is 16 bytes long.
            generator.init(128);
            return generator.generateKey().getEncoded();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when AES is unavailable; callers get an empty array instead of an
        // exception.
        return new byte[0];
    }

    public static byte[] encrypt(String encryptionKey, byte[] data)
            throws IllegalBlockSizeException,
            BadPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException,
            NoSuchAlgorithmException,
            NoSuchPaddingException,
            UnsupportedEncodingException {
        // Unlike the two-string overloads, UTF-8 is fixed here, so the same text key yields the
        // same bytes on every device.
        return encrypt(encryptionKey.getBytes("utf-8"), data);
    }

    public static byte[] encrypt(byte[] encryptionKey, byte[] data)
            throws IllegalBlockSizeException,
            BadPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException,
            NoSuchAlgorithmException,
            NoSuchPaddingException {

        SecretKeySpec keyspec = new SecretKeySpec(encryptionKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] iv = new byte[16];
        // The IV is the first 16 bytes of the key; a key shorter than 16 bytes throws
        // ArrayIndexOutOfBoundsException before the cipher is used.
        System.arraycopy(encryptionKey, 0, iv, 0, 16);
        cipher.init(Cipher.ENCRYPT_MODE, keyspec, new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    public static byte[] decrypt(String iv, String encryptionKey, byte[] data) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        SecretKeySpec keyspec = new SecretKeySpec(encryptionKey.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keyspec, new IvParameterSpec(iv.getBytes()));
        // Throws BadPaddingException when key, IV or data don't match what was used to encrypt,
        // and IllegalBlockSizeException when the data length is not a multiple of 16.
        return cipher.doFinal(data);
    }

    public static byte[] decrypt(String encryptionKey, byte[] data)
            throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        return decrypt(encryptionKey.getBytes("utf-8"), data);
    }

    public static byte[] decrypt(byte[] encryptionKey, byte[] data)
            throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        SecretKeySpec keyspec = new SecretKeySpec(encryptionKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] iv = new byte[16];
        // Derives the IV exactly as encrypt(byte[], byte[]) does, which is what lets the two
        // round-trip.
        System.arraycopy(encryptionKey, 0, iv, 0, 16);
        cipher.init(Cipher.DECRYPT_MODE, keyspec, new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }
}
