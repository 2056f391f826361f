/*
 * Converts between byte arrays and lowercase hexadecimal text, two characters per byte.
 */
package com.baidu.game.publish.base.protocol.heartbeat.crypto;

public class HexUtils {
    private static char[] hexDigits = new char[]{
            '0', '1', '2', '3',
            '4', '5', '6', '7',
            '8', '9', 'a', 'b',
            'c', 'd', 'e', 'f'};

    public static String toHex(byte[] src) {
        StringBuilder sb = new StringBuilder(src.length * 2);
        for (int i = 0; i < src.length; i++) {
            // Masking before the shift keeps the sign out: byte 0xAF (-81) & 0xf0 is 0xA0, >>> 4
            // gives 10, so 'a'; then & 0x0f gives 15, so 'f'.
            sb.append(hexDigits[(src[i] & 0xf0) >>> 4]);
            sb.append(hexDigits[src[i] & 0x0f]);
        }
        return sb.toString();
    }

    public static byte[] fromHex(String hex) throws IllegalArgumentException {
        char[] src = hex.toCharArray();
        if (src.length % 2 != 0) {
            throw new IllegalArgumentException();
        }
        byte[] ret = new byte[src.length / 2];
        for (int i = 0; i < src.length; i += 2) {
            String expr = new String(src, i, 2);
            // parseInt accepts upper or lower case; a pair that is not hex throws
            // NumberFormatException, which is an IllegalArgumentException.
            ret[i / 2] = (byte) Integer.parseInt(expr, 16);
        }
        return ret;
    }

}
