/*
 * Encrypts and decrypts UTF-8 text with AesCipher, using one fixed string as both key and IV, as
 * raw bytes or as lowercase hex. Failures become null or an empty array instead of exceptions.
 */
package com.baidu.game.publish.base.protocol.heartbeat.crypto;

public class AesStringCrypto {
    public static String encryptToHex(String plain) {
        try {
            return HexUtils.toHex(AesCipher.encrypt("KEY_PLACEHOLDER_", "KEY_PLACEHOLDER_", plain.getBytes("utf-8")));
        } catch (Exception e) {
            // Null on any failure, whereas encrypt below returns an empty array.
            return null;
        }
    }

    public static byte[] encrypt(String plain) {
        try {
            return AesCipher.encrypt("KEY_PLACEHOLDER_", "KEY_PLACEHOLDER_", plain.getBytes("utf-8"));
        } catch (Exception e) {
            return new byte[0];
        }
    }

    public static String decryptHex(String cipherHex) {
        // Sits outside the try, so odd-length or non-hex input throws IllegalArgumentException to
        // the caller instead of returning null.
        byte[] cipher = HexUtils.fromHex(cipherHex);
        try {
            byte[] plain = AesCipher.decrypt("KEY_PLACEHOLDER_", "KEY_PLACEHOLDER_", cipher);
            return new String(plain, "utf-8");
        } catch (Exception e) {
            return null;
        }
    }

    public static String decrypt(byte[] src) {
        try {
            byte[] plain = AesCipher.decrypt("KEY_PLACEHOLDER_", "KEY_PLACEHOLDER_", src);
            return new String(plain, "utf-8");
        } catch (Exception e) {
            return null;
        }
    }
}
