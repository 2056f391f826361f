package com.baidu.game.unisdk.rewardvideo;

import android.os.Handler;
import android.os.Looper;

/**
 * The one Handler on the main thread, for work that must touch views.
 */
public class MainHandler extends Handler {

    private static MainHandler instance;

    private MainHandler() {
        super(Looper.getMainLooper());
    }

    /**
     * Synchronized so that two threads calling first at once still share a single instance.
     */
    public static synchronized MainHandler getInstance() {
        if (instance == null) {
            instance = new MainHandler();
        }
        return instance;
    }
}
