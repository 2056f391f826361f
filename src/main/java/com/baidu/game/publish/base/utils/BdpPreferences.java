/*
 * Reads and writes single settings in one private shared-preferences file named bdp_pref. Every
 * getter opens the file and returns a fixed default when the key is absent. Every setter writes
 * one key with commit, which saves to disk before returning; its success flag is ignored. Some
 * keys carry a caller-supplied suffix, so one setting exists per id. The package key is kept only
 * as encrypted hex, which setPackageKey and getPackageKey convert through AesStringCrypto. Each
 * getter and setter pair must use identical key strings; changing one side alone makes the other
 * read its default.
 */
package com.baidu.game.publish.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.game.publish.base.protocol.heartbeat.crypto.AesStringCrypto;

public class BdpPreferences {

  public static boolean isAutoLoginEnabled(final Context context) {
    SharedPreferences preferences = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
    // Defaults to true, so auto login stays on until setAutoLoginEnabled stores false.
    return preferences.getBoolean("al", true);
  }

  public static int getAuthenticateVersion(Context context) {
    SharedPreferences preferences =
        context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
    return preferences.getInt("authenticate_version", 0);
  }

  public static long getAliFastPayAbandonDate(final Context context, final String cid) {
    SharedPreferences preferences = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
    // The cid is appended directly to the key, so cid "7" reads "aliFastPayAbandonDate7" and a
    // null cid becomes the suffix "null". A result of 0 means no date is stored.
    return preferences.getLong("aliFastPayAbandonDate" + cid, 0L);
  }

  public static void setAuthenticateVersion(Context context, int version) {
    SharedPreferences preferences = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putInt("authenticate_version", version);
    editor.commit();
  }

  public static void setAutoLoginEnabled(final Context context, final Boolean value) {
    SharedPreferences preferences = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    // The Boolean is unboxed here, so passing null throws NullPointerException instead of storing
    // anything.
    editor.putBoolean("al", value);
    editor.commit();
  }

  public static void setAliFastPayAbandonDate(final Context context, final String cid,
                                              final long value) {
    SharedPreferences preferences = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putLong("aliFastPayAbandonDate" + cid, value);
    editor.commit();
  }

  public static void setAuthenticateState(final Context context, final String key,
                                          final String value) {
    SharedPreferences preferences = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    // Uses the same suffix scheme as the abandon date: the key is "authenticate_state" followed by
    // the given key text.
    editor.putString("authenticate_state" + key, value);
    editor.commit();
  }

  public static void set91dkLoginEntranceOpen(Context context, boolean isOpen) {
    SharedPreferences preferences =
        context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean("is_open_91dk_login_entrance", isOpen);
    editor.commit();
  }

  public static String getEngineVersion(Context context) {
    SharedPreferences preferences = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
    // Defaults to the text "0", not empty, when no engine version has been stored;
    // setEngineVersion writes the same cev key.
    return preferences.getString("cev", "0");
  }

  public static void setLastLaunchTime(final Context context, final int launchTime){
    SharedPreferences preferences =
        context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putInt("llat", launchTime);
    editor.commit();
  }

  public static void setSupportSchemeData(Context context, String data) {
    SharedPreferences preferences =
        context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString("support_scheme_data", data);
    editor.commit();
  }

  public static String getLastPageCache(Context context) {
    SharedPreferences preferences =
        context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
    // Empty text means no page cache is stored; setLastPageCache writes the same lpcg key.
    return preferences.getString("lpcg", "");
  }

  public static void setEngineVersion(Context context, String version) {
    SharedPreferences preferences = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString("cev", version);
    editor.commit();
  }

  public static String getPackageKey(final Context context) {
    SharedPreferences preferences =
        context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);

    String key = preferences.getString("pkm", null);
    // A missing key and a stored empty string both give null without attempting decryption.
    if (TextUtils.isEmpty(key)) {
      return null;
    }

    return AesStringCrypto.decryptHex(key);
  }

  public static void setLastPageCache(Context context, String value) {
    SharedPreferences preferences =
        context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString("lpcg", value);
    editor.commit();
  }

  public static String getSupportSchemeData(Context context) {
    SharedPreferences preferences =
        context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);

    return preferences.getString("support_scheme_data", "");
  }

  public static void setPluginCodeVersion(Context context, String value) {
    SharedPreferences preferences =
        context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString("pcv", value);
    editor.commit();
  }

  public static void setPackageKey(final Context context, String packageKey) {
    SharedPreferences preferences =
        context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);

    // The stored value is the encrypted hex form, never the plain key, so reading pkm straight
    // from the file does not yield the key; getPackageKey reverses it.
    String key = AesStringCrypto.encryptToHex(packageKey);

    SharedPreferences.Editor editor = preferences.edit();
    editor.putString("pkm", key);
    editor.commit();
  }
}
