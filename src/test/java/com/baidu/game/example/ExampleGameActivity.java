/*
 * Sets the SDK up in the screen's onCreate with a fixed app id and key, release domain, landscape
 * orientation and online mode. Once init answers with code 0, it asks for a login that needs no
 * screen. Every callback becomes a line "call: code desc", which is kept in a list that
 * callbacks() exposes and is also printed with an EXAMPLE prefix.
 */
package com.baidu.game.example;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.game.publish.BDGameSDK;
import com.baidu.game.publish.base.BDGameSDKSetting;

import java.util.ArrayList;
import java.util.List;

/** The example game's screen: init, then the guest login that needs no screen; prints every callback. */
public class ExampleGameActivity extends Activity {
    static final long APP_ID = 10001;
    static final String APP_KEY = "example-app-key";

    final List<String> callbacks = new ArrayList<>();

    public List<String> callbacks() {
        return callbacks;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BDGameSDKSetting setting = new BDGameSDKSetting();
        setting.setAppID(APP_ID);
        setting.setAppKey(APP_KEY);
        setting.setDomain(BDGameSDKSetting.Domain.RELEASE);
        setting.setOrientation(BDGameSDKSetting.Orientation.LANDSCAPE);
        setting.setMode(BDGameSDKSetting.SDKMode.ONLINE);
        BDGameSDK.init(this, setting, (code, desc, data) -> {
            print("init", code, desc);
            // loginAuto is attempted only when init answers 0, so with any other code the init
            // line stays the last entry.
            if (code == 0) {
                BDGameSDK.loginAuto((loginCode, loginDesc, none) -> print("loginAuto", loginCode, loginDesc));
            }
        });
    }

    private void print(String call, int code, String desc) {
        String line = call + ": " + code + " " + desc;
        callbacks.add(line);
        System.out.println("EXAMPLE " + line);
    }
}
