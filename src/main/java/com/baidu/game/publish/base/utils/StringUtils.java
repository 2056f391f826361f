package com.baidu.game.publish.base.utils;

import android.content.Context;

@SuppressWarnings("ConstantConditions")
public class StringUtils {

    public static String getStringSafe(Context context, String name) {
        String result = context.getString(ResourceUtils.getStringId(context, name));
        return result == null ? "" : result;
    }

    public static boolean isEmpty(String s) {
        if (s != null && s.length() > 0) {
            return false;
        } else {
            return true;
        }
    }

    public static String decodeUnicodeEscapes(String theString) {
        // Only input beginning with a backslash-u is decoded; anything else is returned unchanged.
        if (!theString.startsWith("\\u")) {
            return theString;
        }

        StringBuffer buffer = new StringBuffer();
        String[] values = theString.split("\\\\u");

        // The first value is empty
        for (int i = 1; i < values.length; i++) {
            char hex = (char) Integer.parseInt(values[i], 16);
            buffer.append(hex);
        }

        return buffer.toString();
    }
}
