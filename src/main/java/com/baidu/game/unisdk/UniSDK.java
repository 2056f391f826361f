package com.baidu.game.unisdk;

import android.app.Application;
import android.content.Context;

/**
 * Static entry of the unisdk side. initApplication keeps the application context for the ad code.
 */
public class UniSDK {

    static Context appContext;

    public static void initApplication(Application application) {
        appContext = application.getApplicationContext();
    }
}
