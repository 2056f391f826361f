package com.baidu.game.publish.base.protocol.heartbeat.crypto;

import android.util.Base64;

/**
 * Base64 text for bytes that are stored or sent as strings, with the same flags the reply
 * decoding uses.
 */
public class ByteEncoder {
    public static String encode(byte[] data) {
        // DEFAULT pads with '=' and breaks lines every 76 characters.
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    public static byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
