package com.baidu.game.publish.base.protocol.heartbeat.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Digest {
    /**
     * Lowercase hex MD5 (32 chars) of the data; null when MD5 is not available.
     */
    public static String digestHex(byte[] data) {
        try {
            // Every Java platform must provide MD5, so the null return should not occur.
            return HexUtils.toHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
}
