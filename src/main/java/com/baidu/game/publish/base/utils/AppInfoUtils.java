/*
 * Queries the package manager, activity manager and power manager for facts about this app, other
 * installed packages, foreground state and the screen. Each method is independent and takes the
 * caller's context. Lookup failures become neutral results (empty text, 0 or false) instead of
 * exceptions. The only shared state is the reflected screen method, which each isScreenOn call
 * sets again before use.
 */
package com.baidu.game.publish.base.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.PowerManager;

import java.lang.reflect.Method;
import java.util.List;

public class AppInfoUtils {

  private static Method screenOnMethod;

  public static String getVersionCode(Context context) {
    PackageManager manager = context.getPackageManager();
    try {
      PackageInfo info =
          manager.getPackageInfo(context.getPackageName(), 0);
      return String.valueOf(info.versionCode);
    } catch (PackageManager.NameNotFoundException e) {
      // Reached only if the package manager cannot find this app's own package, so callers see
      // empty text instead of an exception.
      return "";
    }
  }

  public static boolean isPackageInstalled(Context context, String pkg) {
    PackageManager packageManager = context.getPackageManager();
    try {
      // Flags 0 ask for no extra package details, since only the lookup's success matters. Any
      // exception, not just a missing name, counts as not installed.
      packageManager.getPackageInfo(pkg, 0);
    } catch (Exception e) {
      return false;
    }
    return true;
  }

  public static String getVersionName(Context context) {
    PackageManager manager = context.getPackageManager();
    try {
      PackageInfo info =
          manager.getPackageInfo(context.getPackageName(), 0);
      return info.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      return "";
    }
  }

  public static int getWeChatVersionCode(Context context) {
    int versionCode = 0;
    try {
      PackageManager manager = context.getPackageManager();
      PackageInfo packageInfo =
          manager.getPackageInfo("com.tencent.mm", 0);
      versionCode = packageInfo.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      // IGNORE
    }

    // Stays 0 when the fixed package is not installed, so 0 means absent rather than a real
    // version.
    return versionCode;
  }

  public static boolean isAppInForeground(Context context) {
    boolean result = false;
    ActivityManager activityManager =
        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

    List<ActivityManager.RunningAppProcessInfo> processInfoList =
        activityManager != null ? activityManager.getRunningAppProcesses() : null;

    if (processInfoList == null) {
      return result;
    }

    for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
      // Only the process whose name equals the package name can match. A secondary process named
      // like "pkg:remote" is not counted even when it is in the foreground.
      if (processInfo.processName.equals(context.getPackageName()) &&
          processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
        result = true;
        break;
      }
    }

    return result;
  }

  public static boolean isScreenOn(Context context) {
    boolean result = false;
    try {
      Class[] types = new Class[]{};
      screenOnMethod = PowerManager.class.getMethod("isScreenOn", types);
      PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      Object[] args = new Object[]{};
      // The method is looked up and invoked by reflection with no arguments. Any failure along the
      // way is printed and leaves the result false.
      result = (Boolean) screenOnMethod.invoke(pm, args);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }
}
