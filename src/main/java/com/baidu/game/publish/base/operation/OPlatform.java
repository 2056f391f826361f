package com.baidu.game.publish.base.operation;

import android.app.Activity;
import android.app.Application;

import com.baidu.game.publish.base.BackPressListener;

/**
 * The operation sdk slat platform.
 */
public class OPlatform implements BackPressListener {
    
    /**
     * the core.
     */
    private static OperationCore core = OperationCore.getInstance();

    /**
     * notify state.
     *
     * @param state
     */
    public static void notifyState(int state) {
        // OperationCore.onStateChanged has an empty body, so this currently has no effect.
        core.onStateChanged(state);
    }

    /**
     * start platform.
     *
     * @param context  the activity context.
     * @param settings the high-quality SDK initialization initialize the configuration information.
     * @param callback init callback.
     */
    public static void start(Activity context, BDPlatformSettings settings, IOPSDKCallBack callback) {
        core.start(context, settings, callback);
    }

    /**
     * set application.
     *
     * @param application
     */
    public static void setApplication(Application application) {
        core.setApplication(application);
    }

    /**
     * set operation sdk callback.
     *
     * @param callback
     */
    public static void setCallback(IOPSDKCallBack callback) {
        core.setCallback(callback);
    }

    /**
     * release floating window.
     */
    public static void release() {
        // Release errors are swallowed so that reset always goes ahead.
        try {
            core.releaseFloatWindow();
        } catch (Exception e) {
        }
    }

    /**
     * remove callback.
     *
     * @param callback
     */
    public static void removeCallback(IOPSDKCallBack callback) {
        // Lands in BDProCallbackListener.removeListener, which has an empty body.
        core.removeCallback(callback);
    }

    /**
     * send close broadcast.
     */
    public static void sendCloseBroadcast() {
        core.sendCloseBroadcast();
    }

    /**
     * set suspend callback.
     *
     * @param callback
     */
    public static void setSuspendCallback(IOPSDKCallBack callback) {
        core.setSuspendCallback(callback);
    }
}
