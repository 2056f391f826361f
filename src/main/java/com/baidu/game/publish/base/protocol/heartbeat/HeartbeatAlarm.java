/*
 * Schedules and cancels a one-shot alarm that starts BDPlatformService with a tick action after
 * `interval` milliseconds of elapsed real time. scheduleTick and cancelAlarm build the same intent
 * with request code 0. That is why the PendingIntent they create matches, and cancelling removes
 * the alarm scheduleTick set. Each scheduleTick replaces any pending tick rather than adding a
 * second one.
 */
package com.baidu.game.publish.base.protocol.heartbeat;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.baidu.game.publish.base.BDPlatformService;
import com.baidu.game.publish.base.utils.PublishLogger;

public class HeartbeatAlarm {
    /**
     * 间隔时间为半个小时
     */
    static public long interval = 30L *60L*1000L;

    static public boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Reads only the single top running task; the result is true when that task's top activity
        // belongs to this package.
        ActivityManager.RunningTaskInfo topActivity = activityManager.getRunningTasks(1).get(0);
        ComponentName componentName = topActivity.topActivity;
        String packageName = context.getPackageName();
        return packageName.equals(componentName.getPackageName());
    }

    static private void cancelAlarm(Context context) {
        Intent intentBackground = buildTickIntent(context);
        // AlarmManager.cancel removes any alarm whose wrapped intent matches this one, so
        // rebuilding the same intent is enough to find the alarm set earlier.
        PendingIntent sender = PendingIntent.getService(context, 0, intentBackground, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        sender.cancel();
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(sender);
    }

    static private Intent buildTickIntent(Context context) {
        Intent intentTick = new Intent();
        intentTick.setAction("com.baidu.platformsdk.BDPlatformService.tick");
        intentTick.setClass(context, BDPlatformService.class);
        return intentTick;
    }

    static public void scheduleTick(Context context) {
        PublishLogger.logNoticeWithTag("BDGameSDKLog", "启动心跳");
        Intent intentTick = buildTickIntent(context);
        PendingIntent sender = PendingIntent.getService(context, 0, intentTick, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long now = SystemClock.elapsedRealtime();
        // set is one-shot and ELAPSED_REALTIME does not wake the device, so with the default
        // interval the tick fires once, 30 minutes from now at the earliest, unless scheduled
        // again.
        manager.set(AlarmManager.ELAPSED_REALTIME, now + interval, sender);
    }

    static public void start(Context context) {
        scheduleTick(context);
    }

    static public void stop(Context context) {
        cancelAlarm(context);
    }
}
