package com.baidu.game.unisdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.game.publish.base.utils.PublishLogger;
import com.baidu.game.unisdk.interstitial.InterstitialMaterial;
import com.baidu.game.unisdk.interstitial.InterstitialConsts;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import app.model.AdPayload;
import app.model.Banner;

/**
 * Static entry of the unisdk side. initApplication keeps the application context and reads the ad
 * settings (assets/unisdk.json): the strategy's numbers, the ad source name and the ad list. The
 * strategy counts shows in daily and hourly windows and keeps the time of the last show or close,
 * in preferences, so the limits hold across restarts.
 */
public class UniSDK {

    /**
     * initApplication must run before any strategy call, because every call reads preferences
     * through this context.
     */
    static Context appContext;
    /**
     * The source the last *SourceLimit call chose; "" when no source may show.
     */
    public static String adSourceNameResult = "";
    /**
     * Stays empty when the asset is missing or cannot be parsed, so every lookup falls back to its
     * default.
     */
    private static JSONObject settings = new JSONObject();
    private static final TimeChecker timeChecker = new TimeChecker();

    public static void initApplication(Application application) {
        appContext = application.getApplicationContext();
        try (InputStream in = appContext.getAssets().open("unisdk.json")) {
            settings = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            // settings is already assigned, so a missing array keeps the strategy numbers but
            // leaves InterstitialConsts.config unset.
            JSONArray images = settings.getJSONArray("interstitials");
            List<InterstitialMaterial> interstitials = new ArrayList<>();
            for (int i = 0; i < images.length(); i++) {
                InterstitialMaterial material = new InterstitialMaterial();
                material.setDownloadUrl(images.getJSONObject(i).optString("downloadUrl"));
                material.setAwsUrl(images.getJSONObject(i).optString("awsUrl"));
                material.setGoogleUrl(images.getJSONObject(i).optString("googleUrl"));
                material.setMaterialUrl(images.getJSONObject(i).optString("materialUrl"));
                interstitials.add(material);
            }
            JSONArray videos = settings.getJSONArray("dataItems");
            List<Banner> dataItems = new ArrayList<>();
            for (int i = 0; i < videos.length(); i++) {
                JSONObject video = videos.getJSONObject(i);
                dataItems.add(new Banner(video.optString("title"), video.optString("imageUrl"), video.optString("link")));
            }
            InterstitialConsts.config = new AdPayload(interstitials, dataItems);
        } catch (IOException | JSONException e) {
            PublishLogger.logErrorWithTag("UniSDK", "no ad settings: " + e);
        }
    }

    /**
     * "" when the strategy holds the next interstitial back (ads off, new install, too soon after
     * the last one, daily or hourly limit reached), else the time of the check.
     */
    public static String isPassAdStrategyLimit() {
        String now = now();
        if (!timeChecker.isFlagEnabled(settings.optString("adSwitch"))
                || timeChecker.isInstalledWithinSeconds(appContext, settings.optString("newInstallSeconds", "0"))) {
            return "";
        }
        String last = prefs().getString("time", "");
        // A "true" answer holds the ad back. With no recorded time the interval is not checked.
        if (!last.isEmpty() && "true".equals(timeChecker.checkTimeoutElapsed(now, last, settings.optString("intervalSeconds", "0")))) {
            return "";
        }
        // "|" so that both windows roll over when they have run out
        if (overLimit("day", "dailyLimit", true) | overLimit("hour", "hourlyLimit", false)) {
            return "";
        }
        return now;
    }

    /**
     * Never limits: it always chooses the configured source.
     */
    public static String interstitialSourceLimit() {
        adSourceNameResult = settings.optString("adSourceName");
        return adSourceNameResult;
    }

    /**
     * The source for the next rewarded video; none once the day's rewarded videos reach their limit.
     */
    public static String rewardVideoSourceLimit() {
        adSourceNameResult = overLimit("videoDay", "rewardVideoDailyLimit", true) ? "" : settings.optString("adSourceName");
        return adSourceNameResult;
    }

    /**
     * An interstitial went up: the interval runs from now, and a window that has run out starts
     * again before the show is counted.
     */
    public static void recordAdStrategyShow() {
        // The interval runs from this show. The calls below are made only to roll windows over,
        // and their answers are ignored.
        prefs().edit().putString("time", now()).apply();
        overLimit("day", "dailyLimit", true);
        overLimit("hour", "hourlyLimit", false);
    }

    /**
     * Counts without checking the limits. isPassAdStrategyLimit does the checking.
     */
    public static void onInterstitialDisplayCountAdd() {
        count("day");
        count("hour");
    }

    /**
     * A close also restarts the interval.
     */
    public static void onInterstitialAdClose() {
        prefs().edit().putString("time", now()).apply();
    }

    public static void onRewardVideoDisplayCountAdd() {
        count("videoDay");
    }

    /**
     * Whether one more show would pass the limit of the window kept under key (TimeChecker lets a
     * count equal to the limit pass, so the next show's number is checked). A window that has run
     * out starts again now.
     */
    private static boolean overLimit(String key, String limitName, boolean daily) {
        // TimeChecker answers "true", "false" or a new window start. A new start is stored with
        // the count set back to 0.
        SharedPreferences sp = prefs();
        String start = sp.getString(key, "");
        if (start.isEmpty()) {
            return false; // nothing counted yet
        }
        // The next show's number is checked. With a limit of "5" and 5 shows counted, 6 is checked
        // and fails.
        int next = sp.getInt(key + "Count", 0) + 1;
        String limit = settings.optString(limitName, "0");
        String result = daily
                ? timeChecker.checkDailyLimit(start, next, limit)
                : timeChecker.checkHourlyLimit(start, next, limit);
        if (!"true".equals(result) && !"false".equals(result)) {
            sp.edit().putString(key, result).putInt(key + "Count", 0).apply();
        }
        return "true".equals(result);
    }

    private static void count(String key) {
        SharedPreferences sp = prefs();
        SharedPreferences.Editor editor = sp.edit().putInt(key + "Count", sp.getInt(key + "Count", 0) + 1);
        // The window starts at its first counted show.
        if (sp.getString(key, "").isEmpty()) {
            editor.putString(key, now());
        }
        editor.apply();
    }

    private static SharedPreferences prefs() {
        return appContext.getSharedPreferences("unisdk_ad", Context.MODE_PRIVATE);
    }

    private static String now() {
        // Device local time to the second. This same format is stored and passed to TimeChecker.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
