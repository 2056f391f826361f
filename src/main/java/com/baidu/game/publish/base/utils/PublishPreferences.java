/*
 * Wraps one private shared-preferences file as a process-wide singleton with typed get and put
 * methods. getInstance builds the instance on the first call, and every later call returns it
 * whatever context is passed. Each put and remove commits synchronously and returns whether the
 * write reached disk. Getters fall back to empty text, false or 0 for absent keys.
 */
package com.baidu.game.publish.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PublishPreferences {

  private static PublishPreferences instance;
  private final SharedPreferences preferences;

  private PublishPreferences(Context context, String preferenceName) {
    this.preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
  }

  public String getBaiduChannel(Context context) {
    return preferences.getString("push_baidu_channel", "");
  }

  public boolean clearValue(String key) {
    SharedPreferences.Editor editor = preferences.edit();
    // Stores empty text rather than deleting, so the key still exists afterwards. getString cannot
    // tell it from a missing key, whereas removeKey deletes it.
    editor.putString(key, "");
    return editor.commit();
  }

  public boolean putInt(String key, int value) {
    SharedPreferences.Editor editor = preferences.edit();
    editor.putInt(key, value);
    return editor.commit();
  }

  public boolean putLong(String key, long value) {
    SharedPreferences.Editor editor = preferences.edit();
    editor.putLong(key, value);
    return editor.commit();
  }

  public boolean putString(String key, String value) {
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString(key, value);
    return editor.commit();
  }

  public boolean putBoolean(String key, boolean value) {
    SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean(key, value);
    return editor.commit();
  }

  public static PublishPreferences getInstance(Context context) {
    if (instance == null) {
      // The file name is fixed here, so all callers share one store.
      instance = new PublishPreferences(context, "com_baidu_shared_preferences");
    }

    return instance;
  }

  public String getBaiduUserId(Context context) {
    return preferences.getString("push_baidu_user", "");
  }

  public boolean getBoolean(String key) {
    return preferences.getBoolean(key, false);
  }

  public long getLong(String key) {
    return preferences.getLong(key, 0);
  }

  public String getFirebaseToken(Context context) {
    return preferences.getString("push_firebase_token", "");
  }

  public String getString(String key) {
    return preferences.getString(key, "");
  }

  public boolean removeKey(String key) {
    SharedPreferences.Editor editor = preferences.edit();
    editor.remove(key);
    return editor.commit();
  }
}
