/*
 * Coordinates session shutdown through one shared manager. init stores the application context and
 * hands the Application to OPHelper and PlatformFacade; startSession then registers two
 * SessionCallback listeners that report back through a dispatcher. When either listener reports an
 * event, the dispatcher closes the other listener on the main thread, broadcasts a close intent,
 * turns auto-login off and forwards the event to the response set by setPassportResponse. stop
 * disables and drops both the dispatcher and the passport listener.
 */
package com.baidu.game.publish.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.baidu.game.publish.base.operation.OPHelper;
import com.baidu.game.publish.base.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {

    private static class SessionManagerHolder {
        static SessionManager instance = new SessionManager();
    }

    private SessionManager() { }

    public static void init(Application app) {
        SessionManager.getInstance().setAppContext(app.getApplicationContext());
        OPHelper.setApplication(app);
        PlatformFacade.initApplication(app);
    }

    public static SessionManager getInstance() {
        return SessionManagerHolder.instance;
    }

    private Context appContext;

    private SessionDispatcher sessionMonitor;

    private PassportInvalidListener passportListener;

    /**
     * Afterwards getPassportNotifier returns null, so a close task that was already posted still
     * closes listeners and broadcasts but no longer reports to the response callback.
     */
    public void stop() {
        if (passportListener != null) {
            passportListener.disable();
        }
        passportListener = null;
        if (sessionMonitor != null) {
            sessionMonitor.setActive(false);
        }
        sessionMonitor = null;
    }

    public void setAppContext(Context ctx) {
        appContext = ctx;
    }

    /**
     * Replaces any earlier listener; the dispatcher looks up the notifier on each event, so only
     * the latest callback is called.
     */
    public void setPassportResponse(IResponse<Void> callback) {
        passportListener = new PassportInvalidListener(callback);
    }

    public void reportEvent(String event) {
    }

    public Context getAppContext() {
        return appContext;
    }

    PassportListener getPassportNotifier() {
        return passportListener;
    }

    /**
     * Needs the app context set first, since both listeners and the later broadcast use
     * getAppContext.
     */
    public void startSession() {
        sessionMonitor = new SessionDispatcher(this);
        sessionMonitor.setActive(true);
    }

    private static class PassportInvalidListener implements PassportListener {

        private boolean enabled = true;

        private IResponse<Void> responseCallback;

        PassportInvalidListener(IResponse<Void> callback) {
            responseCallback = callback;
        }

        public void disable() {
            enabled = false;
        }

        @Override
        public void onSessionEvent(Context context, SessionCallback sessionCallback) {
            if (enabled && responseCallback != null) {
                String msg = sessionCallback.getMessage();
                // The sent text is the string that getStringSafe returns for that resource name,
                // then a colon, then the callback's message; a null message leaves just the
                // resource text followed by ":".
                msg = StringUtils.getStringSafe(context, "bdp_passport_invalid_passport") + ":"
                        + (msg != null ? msg : "");
                responseCallback.onResponse(0, msg, null);
            }
        }
    }

    private static class SessionDispatcher implements PassportListener {

        private SessionManager manager;

        private List<SessionCallback> listeners = new ArrayList<SessionCallback>(2);

        private long lastCloseTime;

        private Handler mainHandler = new Handler(Looper.getMainLooper());

        SessionDispatcher(SessionManager mgr) {
            manager = mgr;
            listeners.add(new PlatformFacade.UserStateListener(mgr.getAppContext(), this));
            listeners.add(new OPHelper.BDSessionController(mgr.getAppContext(), this));
            // Back-dating by 3000 ms lets the first event pass the 3000 ms check in
            // SessionCloseTask at once.
            lastCloseTime = SystemClock.elapsedRealtime() - 3000;
        }

        @Override
        public void onSessionEvent(Context context, SessionCallback sessionCallback) {
            // Hands the work to the main thread, so the close steps and the lastCloseTime updates
            // run on one thread in posting order.
            mainHandler.post(new SessionCloseTask(sessionCallback));
        }

        void setActive(boolean active) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).setActive(active);
            }
        }

        private class SessionCloseTask implements Runnable {

            private SessionCallback callback;

            SessionCloseTask(SessionCallback sessionCallback) {
                callback = sessionCallback;
            }

            @Override
            public void run() {
                long now = SystemClock.elapsedRealtime();
                // Drops events that arrive within 3000 ms of the last handled one: if one was
                // handled at 10000, an event at 11500 is ignored (1500 < 3000), while one at 13200
                // runs.
                if (now - lastCloseTime < 3000) {
                    return;
                }
                lastCloseTime = now;
                for (int i = 0; i < listeners.size(); i++) {
                    SessionCallback listener = listeners.get(i);
                    // Skips the listener that reported the event and closes only the others.
                    if (listener != callback) {
                        listener.close();
                    }
                }
                Intent intent = new Intent();
                intent.setAction("com.baidu.platform.close");
                manager.getAppContext().sendBroadcast(intent);
                PlatformFacade
                        .setAutoLoginEnabled(manager.getAppContext(), false);
                PassportListener notifier = manager.getPassportNotifier();
                if (notifier != null) {
                    notifier.onSessionEvent(manager.getAppContext(), callback);
                }
            }
        }
    }
}
