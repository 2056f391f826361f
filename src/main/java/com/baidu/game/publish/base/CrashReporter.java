/*
 * Installs itself as the process-wide handler for uncaught exceptions and remembers whichever
 * handler was there before. On a crash it may upload a record holding the readable Build fields
 * and the printed traces of the exception and its causes. It then passes the crash on to the
 * earlier handler or ends the process. init must run first, since it sets the context used by the
 * preference lookups and the upload request.
 */
package com.baidu.game.publish.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Process;
import android.os.StrictMode;

import com.baidu.game.publish.base.network.RequestExecutor;
import com.baidu.game.publish.base.event.PerformanceTag;
import com.baidu.game.publish.base.event.StatManager;
import com.baidu.game.publish.base.event.TagUploadRequest;
import com.baidu.game.publish.base.utils.PublishLogger;
import com.baidu.game.publish.base.utils.PublishPreferences;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.Thread.UncaughtExceptionHandler;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashReporter implements UncaughtExceptionHandler {

    private Context appContext;

    private static CrashReporter instance = new CrashReporter();

    public static CrashReporter getInstance() {
        return instance;
    }

    private UncaughtExceptionHandler defaultHandler;

    private CrashReporter() {
    }

    /**
     * The Device text holds one "NAME=value" line per Build field. The Log text holds the trace of
     * ex followed by each cause's trace, walked through getCause until it reaches null.
     */
    private JSONObject buildCrashInfo(Throwable ex) {
        JSONObject info = new JSONObject();
        Field[] fields = Build.class.getDeclaredFields();
        StringBuffer sb = new StringBuffer();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                sb.append(field.getName())
                        .append("=")
                        .append(field.get(null).toString())
                        .append("\n");
                PublishLogger.logInfo(
                        field.getName() + " : " + field.get(null));
            }
            catch (Exception e) {
                PublishLogger.logInfo("an error occured when collect crash info");
            }
        }

        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String log = stringWriter.toString();
        // Caps the text: for a 12000-character trace, the first 9999 characters are kept, because
        // the end index of substring is exclusive.
        if (log != null && log.length() > 10000) {
            log = log.substring(0, 0 + 10000 - 1);
        }
        try {
            info.put("Device", sb.toString());
            info.put("Log", log);
        }
        catch (JSONException e) {
            PublishLogger
                    .logInfo("an error occured when put crash info into json.");
        }
        return info;
    }

    private static boolean isDebuggable(Context ctx) {
        boolean debuggable = false;
        try {
            ApplicationInfo appinfo = ctx.getApplicationInfo();
            debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        }
        catch (Exception e) { }
        return debuggable;
    }

    /**
     * Returns true when the stored report time is less than 8000 ms ago: stored 1000 and now 5000
     * gives 4000, so the report is skipped. Otherwise it stores now and returns false: stored 1000
     * and now 12000 stores 12000 and allows the report. With no stored value it returns false
     * without writing one.
     */
    private boolean isRecentlyReported(Throwable ex) {
        Long reported = PublishPreferences.getInstance(appContext).getLong("lastCrashReport");
        if (reported == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        if (now - reported < 8000) {
            return true;
        }
        else {
            PublishPreferences.getInstance(appContext).putLong("lastCrashReport", now);
            return false;
        }
    }

    public void init(Context context) {
        appContext = context;

        // If init runs twice, the current handler is already this object; clearing defaultHandler
        // then keeps uncaughtException from calling itself, and the process is ended instead.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (defaultHandler != this) {
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
        else {
            defaultHandler = null;
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Puts the earlier handler back first, so an exception thrown during reporting goes to
        // that handler instead of returning here.
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        // Relaxes this thread's policy so that the synchronous upload and preference access below
        // are not blocked.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode
                    .setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll()
                            .build());
        }
        // Uploads only when the domain mode is the online one, the app's debuggable flag is off
        // and the channel differs from the literal compared here; the handoff below runs either
        // way.
        if (Constant.domainMode==BDPlatformSetting.PlatformDomain.DOMAIN_ONLINE
                && !CrashReporter.isDebuggable(SessionManager.getInstance().getAppContext())
                && !PlatformFacade.getChannel(
                SessionManager.getInstance().getAppContext()).equals("90001")) {
            if (!isRecentlyReported(ex)) {
                List<PerformanceTag> tags = new ArrayList<PerformanceTag>();
                tags.add(
                        PerformanceTag.create(54).setExtend(buildCrashInfo(ex)));
                RequestExecutor executor = RequestExecutor.createInstance();
                executor.executeSync(
                        TagUploadRequest.create(appContext, 0, tags), null);
                StatManager.getInstance(appContext).recordException(ex);
            }
        }
        // With no earlier handler, the process kills itself and exits with status 1, so the
        // crashed app does not keep running.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
        else {
            Process.killProcess(Process.myPid());
            System.exit(1);
        }
    }
}
