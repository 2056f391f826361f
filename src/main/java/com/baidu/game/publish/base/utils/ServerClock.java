/*
 * Estimates server time from a stored server timestamp plus the elapsed realtime since it was set.
 * Before setServerTime is called, it falls back to the device clock.
 */
package com.baidu.game.publish.base.utils;

import android.os.SystemClock;

public class ServerClock {

  private static long serverTimeBase;
  private static long elapsedBaseRealtime;

  public synchronized static long getCurrentServerTime() {
    if (serverTimeBase == 0) {
      return System.currentTimeMillis();
    } else {
      // Example: set to 1000000 at elapsed 5000, then at elapsed 8000 this returns 1003000,
      // whatever changes are made to the wall clock.
      return SystemClock.elapsedRealtime() - elapsedBaseRealtime + serverTimeBase;
    }
  }

  @SuppressWarnings("unused")
  public synchronized static long toServerTime(long elapsedTime) {
    if (serverTimeBase == 0) {
      return System.currentTimeMillis();
    } else {
      return elapsedTime - elapsedBaseRealtime + serverTimeBase;
    }
  }

  public synchronized static void setServerTime(long serverTime) {
    serverTimeBase = serverTime;
    elapsedBaseRealtime = SystemClock.elapsedRealtime();
        System.currentTimeMillis();
  }
}
