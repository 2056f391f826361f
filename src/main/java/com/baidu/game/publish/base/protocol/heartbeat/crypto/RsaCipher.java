/*
 * Builds RSA public keys from hex or byte components. It encrypts data of any length with PKCS#1
 * v1.5 padding by cutting it into chunks and encrypting each one separately into a fixed-size
 * slot. Errors are printed and turned into null or an empty array.
 */
package com.baidu.game.publish.base.protocol.heartbeat.crypto;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public class RsaCipher {
    private static String algorithm = "RSA";
    private static String transformation = "RSA/ECB/PKCS1Padding";

    public static RSAPublicKey createPublicKey(String strModule, String strExpo) {
        BigInteger module = new BigInteger(strModule, 16);
        BigInteger expo = new BigInteger(strExpo, 16);
        // toByteArray prepends a zero byte when the top bit is set. The BigInteger(byte[])
        // constructor reads bytes as two's complement, so that zero keeps the value positive and
        // it round-trips.
        return createPublicKey(module.toByteArray(), expo.toByteArray());
    }

    public static RSAPublicKey createPublicKey(byte[] modulus, byte[] exponent) {
        try {
            KeyFactory factory = KeyFactory.getInstance(algorithm);
            // Bytes are read as signed two's complement, so a first byte with the top bit set and
            // no leading zero gives a negative number.
            RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(modulus), new BigInteger(exponent));
            return (RSAPublicKey) factory.generatePublic(spec);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        // Returns null for an unknown algorithm or a rejected key spec. Malformed hex in the
        // String overload throws NumberFormatException before this method is reached.
        return null;
    }

    public static byte[] encrypt(Key key, byte[] data) {

        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, key);

            int blockSize = cipher.getBlockSize();
            int outputSize = cipher.getOutputSize(data.length);
            int leavedSize = data.length % blockSize;
            // Number of chunks, rounded up: with a block size of 53 and 100 bytes of data,
            // leavedSize is 47 and blocksSize is 2. Empty data gives 0 chunks and an empty result.
            int blocksSize = leavedSize != 0 ? data.length / blockSize + 1 : data.length / blockSize;
            // Each chunk gets one outputSize slot, so the result is blocksSize * outputSize bytes
            // and chunk i is written at offset i * outputSize.
            byte[] cached = new byte[outputSize * blocksSize];
            // 按块加密，每块单独调用doFinal
            int index = 0;
            while (data.length - index * blockSize > 0) {
                // Full chunks take blockSize bytes and the last one takes what is left, 47 bytes
                // in the example above.
                if (data.length - index * blockSize > blockSize)
                    cipher.doFinal(data, index * blockSize, blockSize, cached, index * outputSize);
                else
                    cipher.doFinal(data, index * blockSize, data.length - index * blockSize, cached, index * outputSize);

                index++;
            }
            return cached;
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure, including one partway through the chunks, returns an empty array rather
        // than a partial result.
        return new byte[0];
    }
}
