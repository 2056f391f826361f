/*
 * Wraps a ResultCallback so that the wrapped callback runs only on the Android main thread. A call
 * already on the main looper is passed straight through, and a call from any other thread is
 * posted to a main-looper Handler. Exceptions from the wrapped callback are printed and logged
 * instead of propagating.
 */
package com.baidu.game.publish.base;

import android.os.Handler;
import android.os.Looper;

import com.baidu.game.publish.base.utils.PublishLogger;

public class MainThreadCallback<T> implements ResultCallback<T> {

    private ResultCallback<T> delegate;

    public MainThreadCallback(ResultCallback<T> callback) {
        delegate = callback;
    }

    public static <T> MainThreadCallback<T> wrap(ResultCallback<T> callback) {
        return new MainThreadCallback<T>(callback);
    }

    private void dispatchToMainThread(final int resultCode, final String statusMessage,
            final T data) {
        // The arguments are captured as finals and delivered later, after onCallback has already
        // returned to its caller.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    delegate.onCallback(resultCode, statusMessage, data);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    PublishLogger.logErrorWithCause("BaiduGameSdkLog", "dispatch2UI", ex);
                }
            }
        });
    }

    @Override
    public void onCallback(int resultCode, String statusMessage, T data) {
        if (delegate == null) {
            return;
        }
        // Looper.myLooper() is null on a thread without a looper; null also differs from the main
        // looper, so such a call takes the posting path.
        Looper looper = Looper.myLooper();
        if (looper != Looper.getMainLooper()) {
            // 异步回调主线程
            dispatchToMainThread(resultCode, statusMessage, data);
        }
        else {
            try {
                delegate.onCallback(resultCode, statusMessage, data);
            }
            catch (Exception e) {
                e.printStackTrace();
                PublishLogger.logErrorWithCause("BaiduGameSdkLog", "onCallback", e);
            }
        }
    }
}
