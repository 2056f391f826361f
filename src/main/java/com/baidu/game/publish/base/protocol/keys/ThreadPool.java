package com.baidu.game.publish.base.protocol.keys;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {

    private static ExecutorService executor;

    /**
     * Shared pool for short background jobs.
     */
    public static synchronized ExecutorService getExecutor() {
        if (executor == null) {
            // Created on first use; the cached pool adds threads as needed and reuses idle ones.
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }

    /**
     * A new single-thread executor, so the jobs submitted to it run one after another.
     */
    public static ExecutorService newExecutor() {
        // Each call makes a new executor, which its caller owns and must shut down.
        return Executors.newSingleThreadExecutor();
    }

    /**
     * A new worker for session setup. It is single-threaded, so a task that finds the session
     * empty runs only after the previous setup has finished.
     */
    public static ExecutorService newPool() {
        return newExecutor();
    }
}
