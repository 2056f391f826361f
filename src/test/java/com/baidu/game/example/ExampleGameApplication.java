package com.baidu.game.example;

import android.app.Application;

import com.baidu.game.publish.BDGameSDK;

/** The example game's Application: the SDK is set up before any screen opens. */
public class ExampleGameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any activity is created, ahead of BDGameSDK.init in the game's screen.
        BDGameSDK.initApplication(this);
    }
}
