/*
 * Delivers flow events on the main thread. Each post method queues a Runnable on a Handler bound
 * to the main looper, which calls the matching hook with the stored context. The post methods are
 * package-private and final, so flow code in this package triggers them while subclasses supply
 * only the hooks. An exception thrown by a hook is printed and swallowed instead of reaching the
 * main looper.
 */
package com.baidu.game.publish.base.request.flow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class MainThreadCallback implements Cancellable {

    private Handler handler;
    private Context context;
    
    public MainThreadCallback(Context context) {
        this.handler = new Handler(Looper.getMainLooper());
        // Keeps the application context, so queued callbacks do not hold on to the context that
        // was passed in.
        this.context = context.getApplicationContext();
    }
    
    final void postStart() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    onStart(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Runs on the main thread, after any success post queued before it.
     */
    protected abstract void onStart(Context context);
    
    final void postError(final int code, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    onError(context, code, message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    protected abstract void onError(Context context, int code, String message);
    
    final void postSuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    onSuccess(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    protected abstract void onSuccess(Context context);
    
    /**
     * 默认空实现,子类可按需覆盖
     * @param context Context
     */
    protected void onComplete(Context context){}
    
    final void postComplete() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    onComplete(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
