/*
 * Sends messages to android.util.Log under one fixed tag. The WithTag variants put the given tag
 * in brackets before the message, so logInfoWithTag("Pay", "done") logs "[Pay] done".
 */
package com.baidu.game.publish.base.utils;

import android.util.Log;

public class PublishLogger {

  public static void logVerbose(final String message) {
  }

  public static void logVerboseWithTag(final String tag, final String message) {
  }

  public static void logErrorWithCause(final String tag, final String message, final Throwable throwable) {
    // The throwable is passed to Log.e, which appends its stack trace after the message.
    Log.e("BaiduPublishSDK", "[" + tag + "] " + message, throwable);
  }

  public static void logWarn(final String message) {
  }

  public static void logWarnWithTag(final String tag, final String message) {
  }

  public static void logInfo(final String message) {
    Log.i("BaiduPublishSDK", message);
  }

  public static void logInfoWithTag(final String tag, final String message) {
    Log.i("BaiduPublishSDK", "[" + tag + "] " + message);
  }

  public static void logError(final String message) {
    Log.e("BaiduPublishSDK", message);
  }

  public static void logDebugWithTag(final String tag, final String message) {
    Log.d("BaiduPublishSDK", "[" + tag + "] " + message);
  }

  /**
   * Notice messages share the info level with logInfo, so a log filter cannot tell them apart.
   */
  public static void logNotice(final String message) {
    Log.i("BaiduPublishSDK", message);
  }

  public static void logErrorWithTag(final String tag, final String message) {
    Log.e("BaiduPublishSDK", "[" + tag + "] " + message);
  }

  public static void logNoticeWithTag(final String tag, final String message) {
    Log.i("BaiduPublishSDK", "[" + tag + "] " + message);
  }
}
