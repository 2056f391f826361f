package com.baidu.game.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** `mvn -q test-compile exec:java`: starts the example game under Robolectric. */
public class ExampleMain {
    public static void main(String[] args) {
        // The caller's own setting wins; the default must be in place before Robolectric starts.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result result = JUnitCore.runClasses(ExampleGameRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Passed is runs minus failures, e.g. 1 run and 0 failures prints "1 passed, 0 failed".
        System.out.println("ExampleMain: " + (result.getRunCount() - result.getFailureCount()) + " passed, "
                + result.getFailureCount() + " failed");
        // Robolectric's main thread is not a daemon: exit explicitly.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
