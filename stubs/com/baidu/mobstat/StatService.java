/* Stand-in for the stats SDK (com.baidu.mobstat): only the members this project calls. Stats stand-in: what it is handed is kept in memory, nothing is sent. */
package com.baidu.mobstat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class StatService {
    static boolean started;
    static String appKey;
    static String appVersionName;
    static String appChannel;
    static boolean appChannelFlag;
    static String userId;
    /** Events as {eventId, label} pairs, in the order they were recorded. */
    static final List<String[]> events = new ArrayList<>();
    static final List<Throwable> exceptions = new ArrayList<>();

    private StatService() {
    }

    public static synchronized void start(Context context) {
        started = true;
    }

    public static synchronized void setAppKey(String key) {
        appKey = key;
    }

    public static synchronized void setAppVersionName(Context context, String versionName) {
        appVersionName = versionName;
    }

    public static synchronized void setAppChannel(Context context, String channel, boolean flag) {
        appChannel = channel;
        appChannelFlag = flag;
    }

    public static synchronized void setUserId(Context context, String id) {
        userId = id;
    }

    public static synchronized void onEvent(Context context, String eventId, String label) {
        // Events are only kept in memory here, while the real SDK reports them to its server.
        events.add(new String[] {eventId, label});
    }

    public static synchronized void recordException(Context context, Throwable throwable) {
        exceptions.add(throwable);
    }
}
