package com.baidu.game.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Runs the example game under Robolectric until its login answers (or 30 s pass). */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleGameApplication.class)
public class ExampleGameRun {
    @Test
    public void run() throws InterruptedException {
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end && !answered(game)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("EXAMPLE callbacks: " + game.callbacks);
    }

    private static boolean answered(ExampleGameActivity game) {
        for (String line : game.callbacks) {
            if (line.startsWith("loginAuto") || !line.startsWith("init: 0 ")) {
                return true;
            }
        }
        return false;
    }
}
