/*
 * Converts numbers to and from big-endian byte arrays: toBytes writes the lowest byte last while
 * shifting right, and bytesToLong shifts each byte in from the right.
 */
package com.baidu.game.publish.base.protocol.heartbeat.crypto;

/**
 * Big-endian conversions for the binary protocol headers.
 */
public class ByteConverter {
    public static byte[] shortToBytes(short value) {
        return toBytes(value, 2);
    }

    public static byte[] intToBytes(int value) {
        return toBytes(value, 4);
    }

    public static byte[] longToBytes(long value) {
        return toBytes(value, 8);
    }

    public static short bytesToShort(byte[] src) {
        // Narrowing keeps only the low bits, so a longer array gives the value of its final two
        // bytes.
        return (short) bytesToLong(src);
    }

    public static int bytesToInt(byte[] src) {
        return (int) bytesToLong(src);
    }

    public static long bytesToLong(byte[] src) {
        long value = 0;
        for (byte b : src) {
            value = (value << 8) | (b & 0xff);
        }
        return value;
    }

    private static byte[] toBytes(long value, int size) {
        byte[] bytes = new byte[size];
        // Filling from the end puts the most significant byte first; intToBytes(258) gives {0, 0,
        // 1, 2}.
        for (int i = size - 1; i >= 0; i--) {
            bytes[i] = (byte) value;
            value >>= 8;
        }
        return bytes;
    }
}
