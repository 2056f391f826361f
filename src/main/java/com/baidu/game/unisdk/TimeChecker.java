/*
 * Runs time-window checks on strings in the yyyy-MM-dd HH:mm:ss form: whether the app was
 * installed within some seconds, whether a flag is on, and whether daily, hourly or seconds limits
 * have been reached. Limits arrive as decimal strings and go through Integer.parseInt, so a
 * non-numeric limit throws NumberFormatException. Times are formatted and parsed in the default
 * time zone and at whole-second precision, so milliseconds are dropped.
 */
package com.baidu.game.unisdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeChecker {
    /**
     * 是否在指定秒数之内安装
     */
    public Boolean isInstalledWithinSeconds(Context context, String limit) {
        String installDate = "";
        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            long firstInstallTime = packageInfo.firstInstallTime;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            installDate = simpleDateFormat.format(new Date(firstInstallTime));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Any ParseException below leaves elapsed at 0, which counts as within the limit.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long elapsed = 0;
        String format = formatter.format(new Date(System.currentTimeMillis()));
        try {
            Date one = formatter.parse(installDate);
            Date two = formatter.parse(format);
            // The difference is in milliseconds.
            elapsed = two.getTime() - one.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Example: installed 90 s ago with limit "120" gives 90000 <= 120000, so true; exactly 120
        // s also gives true.
        if (elapsed <= Integer.parseInt(limit) * 1000) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * 标志是否为"1"
     */
    public Boolean isFlagEnabled(String flag) {
        if ("1".equals(flag)) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * 当前日期减去上次日期是否大于一天，大于返回当前日期，否则返回true或false
     */
    public String checkDailyLimit(String upDate, int num, String limit) {
        // A limit of "0" turns the count check off and always gives "false", before the date is
        // read.
        if ("0".equals(limit)) {
            return "false";
        }

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String format = formatter.format(new Date(System.currentTimeMillis()));
        long diff = 0;
        // A ParseException on upDate leaves diff at 0, so the count check below decides.
        try {
            Date one = formatter.parse(upDate);
            Date two = formatter.parse(format);
            diff = two.getTime() - one.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Whole days by integer division by 86400000 ms: 23 h 59 min gives 0 and 24 h gives 1, and
        // then the current time string is returned instead of "true" or "false".
        long days = diff / (1000 * 60 * 60 * 24);

        if (days >= 1) {
            return format;
        }

        // Within the same day, "true" means num has passed the limit: num 6 with limit "5" gives
        // "true", and num 5 gives "false".
        if (num > Integer.parseInt(limit)) {
            return "true";
        } else {
            return "false";
        }
    }

    /**
     * 两次时间差是否小于指定秒数，小于返回true，否则返回当前时间
     */
    public String checkTimeoutElapsed(String curTime, String saveTime, String limit) {
        long elapsed = 0;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date one = formatter.parse(saveTime);
            Date two = formatter.parse(curTime);
            elapsed = two.getTime() - one.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Example: saveTime 10:00:00, curTime 10:00:30 and limit "60" give 30000 < 60000, so
        // "true"; at 10:01:00 exactly it returns curTime.
        if (elapsed < Integer.parseInt(limit) * 1000) {
            return "true";
        } else {
            return curTime;
        }
    }

    /**
     * 当前时间减去上次时间是否大于一小时返回当前时间，否则返回true和false
     */
    public String checkHourlyLimit(String upTime, int num, String limit) {
        if ("0".equals(limit)) {
            return "false";
        }

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String format = formatter.format(new Date(System.currentTimeMillis()));
        long diff = 0;
        try {
            Date one = formatter.parse(upTime);
            Date two = formatter.parse(format);
            diff = two.getTime() - one.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Whole hours only: 59 min 59 s gives 0, so the num check runs; 60 min or more returns the
        // current time.
        long hour = diff / (1000 * 60 * 60);

        if (hour >= 1) {
            return format;
        }

        if (num > Integer.parseInt(limit)) {
            return "true";
        } else {
            return "false";
        }
    }
}
