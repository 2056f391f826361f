/*
 * Names a cache file from the URI in four steps: take the MD5 digest of its default-charset bytes,
 * read that as a signed number, drop the sign with abs, and write the result in base 36.
 */
package com.baidu.game.publish.base.image;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5FileNameGenerator implements FileNameGenerator {
    private byte[] md5(byte[] plaintext) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(plaintext);
            return messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String generate(String imageUri) {
        byte[] md5 = md5(imageUri.getBytes());
        BigInteger bi = new BigInteger(md5).abs();
        return bi.toString(36);
    }
}
