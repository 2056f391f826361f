/*
 * Delivers error, finish and result callbacks on the Android main thread. Each dispatch method
 * calls the abstract callback directly when the caller is already on the main looper. Otherwise it
 * posts a message to a handler bound to the main looper, with what set to 1 for error, 2 for
 * finish or 3 for result. The handler unpacks the message and invokes the same callback. A direct
 * call made on the main thread can therefore run before messages that were posted earlier but are
 * still queued.
 */
package com.baidu.game.publish.base.paycenter.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.game.publish.base.paycenter.result.PayResultStatus;

/**
 * 线程分发器
 * 
 * @param <T> 结果数据类型
 */
public abstract class MainThreadDispatcher<T> {
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Exceptions thrown by callbacks on the posted path are caught and printed. On the
            // direct path they propagate to the dispatching caller.
            try {
                switch (msg.what) {
                case 1:
                    onError((String) msg.obj);
                    break;
                case 2:
                    onFinish();
                    break;
                case 3:
                    // Status and data travel together as a two-element array built by
                    // dispatchResult.
                    Object[] args = (Object[]) msg.obj;
                    onResult((PayResultStatus) args[0], (T) (args[1]));
                    break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void dispatchFinish() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onFinish();
        } else {
            Message msg = new Message();
            msg.what = 2;
            handler.sendMessage(msg);
        }

    }

    public void dispatchResult(PayResultStatus status, T data) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onResult(status,data);
        } else {
            Message msg = new Message();
            msg.what = 3;
            msg.obj = new Object[] {status, data};
            handler.sendMessage(msg);
        }
    }

    public void dispatchError(String errorMsg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onError(errorMsg);
        } else {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = errorMsg;
            handler.sendMessage(msg);
        }
    }

    /**
     * 错误返回
     * 
     * @param errorMsg 错误信息
     */
    protected abstract void onError(String errorMsg);

    /**
     * 完成
     */
    protected abstract void onFinish();

    /**
     * 返回结果
     * 
     * @param status 任务状态
     * @param data 数据
     */
    protected abstract void onResult(PayResultStatus status, T data);
}
