package com.baidu.game.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.standin.PlatformServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Runs the example game under Robolectric against the server stand-in until its login answers (or 15 s pass). */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleGameApplication.class)
public class ExampleGameRun {
    @Test
    public void run() throws Exception {
        PlatformServerStandIn server = new PlatformServerStandIn();
        Constant.setServerOrigin(server.start());
        // a device has been up for more than the 1 s that the SDK's throttles measure from 0
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        long end = System.currentTimeMillis() + 15_000;
        // The main looper doesn't run by itself: each pass idles it 50 ms, and the sleep gives
        // other threads time to answer.
        while (System.currentTimeMillis() < end && !answered(game)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        System.out.println("EXAMPLE callbacks: " + game.callbacks);
        server.stop();
    }

    private static boolean answered(ExampleGameActivity game) {
        for (String line : game.callbacks) {
            // A login line, or any init line that isn't a success, ends the wait, because no login
            // follows a failed init.
            if (line.startsWith("loginAuto") || !line.startsWith("init: 0 ")) {
                return true;
            }
        }
        return false;
    }
}
