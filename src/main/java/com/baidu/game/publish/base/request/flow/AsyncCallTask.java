package com.baidu.game.publish.base.request.flow;

import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.network.RequestExecutor;

import java.util.concurrent.Callable;

/**
 * Runs a Callable on the shared executor and reports its outcome to an optional callback: code 0
 * with "ok" for a non-null result, Integer.MIN_VALUE with null message and data for a null result,
 * and Integer.MIN_VALUE with the exception's message when the Callable throws.
 */
public class AsyncCallTask<T> {
    private ResultCallback<T> callback;
    private Callable<T> callable;
    
    /**
     * 
     * @param callable Callable
     * @param callback ResultCallback
     */
    public AsyncCallTask(Callable<T> callable, ResultCallback<T> callback) {
        this.callable = callable;
        this.callback = callback;
    }
    
    /**
     * 执行并回调结果
     */
    private void runAndNotify() {
        try {
            // The callable runs even when callback is null, so side effects still happen with no
            // listener.
            T result = callable.call();
            if (callback == null) {
                return;
            }
            if (result == null) {
                callback.onCallback(Integer.MIN_VALUE, null, null);
                return;
            }
            callback.onCallback(0, "ok", result);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onCallback(Integer.MIN_VALUE, e.getMessage(), null);
            }
        }
    }
    
    /**
     * 提交到线程池异步执行
     */
    public void execute() {
        RequestExecutor.getExecutor().submit(new Runnable() {

            @Override
            public void run() {
                runAndNotify();
            }
        });
    }
}
