/*
 * Converts raw bytes and text into org.json values. The opt helpers read optional fields from a
 * JSONObject, giving null for missing, JSON null or wrongly typed values. parseJson decodes bytes
 * via decodeBytes and tokenizes only text that looks like an object or array; otherwise it returns
 * the text itself.
 */
package com.baidu.game.publish.base.utils;

import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonUtils {

  public static Boolean optBoolean(JSONObject json, final String key) {
    Boolean result = null;

    Object object = json.opt(key);
    if (object == null) {
      return result;
    }

    if (JSONObject.NULL.equals(object)) {
      return result;
    }

    // Only a real JSON boolean passes; the string "true" or the number 1 gives null.
    if (!(object instanceof Boolean)) {
      return result;
    }

    result = (Boolean)object;
    return result;
  }

  public static String decodeBytes(final byte[] bytes, final String charset) {
    String result = null;

    if (bytes != null) {
      try {
        result = new String(bytes, charset);
      } catch (UnsupportedEncodingException ignored) {
        // An unknown charset name leaves the result null, which parseJson then returns as its
        // value.
        ;
      }
    }

    return result;
  }

  /**
   * Returns null for null, blank or non-JSON text, and for a top-level array.
   */
  public static JSONObject parseJsonObject(String str) {
    if (str != null) {
      str = str.trim();

      if (str.startsWith("{")) {
        try {
          Object object = new JSONTokener(str).nextValue();
          return (JSONObject)object;
        } catch (JSONException ignored) {
          ;
        }
      }
    }

    return null;
  }

  /**
   * Parses the value's text with JSON's separators (a dot for decimals), whatever the device
   * locale; unparseable text logs and returns null.
   */
  public static Number optNumber(JSONObject json, final String key) {
    Object object = json.opt(key);
    if (object == null) {
      return null;
    }

    if (JSONObject.NULL.equals(object)) {
      return null;
    }

    try {
      // NumberFormat.parse reads the longest leading number, so "12abc" gives 12 and "1,234" gives
      // 1234. "3" yields a Long while "3.5" yields a Double, and a JSON boolean fails to parse.
      return NumberFormat.getInstance(Locale.US).parse(object.toString());
    } catch (ParseException e) {
      e.printStackTrace();
    }

    return null;
  }

  public static Object parseJson(final byte[] bytes, final String charset) throws JSONException {
    if (bytes == null) {
      return null;
    }

    String text = decodeBytes(bytes, charset);
    Object object = null;

    if (text != null) {
      text = text.trim();

      if (text.startsWith("{") || text.startsWith("[")) {
        // Malformed JSON here throws JSONException to the caller, unlike parseJsonObject, which
        // swallows it.
        object = new JSONTokener(text).nextValue();
      }
    }

    if (object == null) {
      // Text that does not start with a brace or bracket, such as "ok", is returned as a String.
      object = text;
    }

    return object;
  }

  public static String optString(JSONObject json, final String key) {
    String result = null;

    Object object = json.opt(key);
    if (object == null) {
      return result;
    }

    if (JSONObject.NULL.equals(object)) {
      return result;
    }

    // Non-string values are converted with toString, so the number 5 becomes "5" and a nested
    // object becomes its JSON text.
    result = object.toString();
    return result;
  }
}
