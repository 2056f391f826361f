package com.baidu.game.publish.base.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Shows short toasts on the main thread, posting there when called from another thread.
 */
public class ToastUtils {

    public static void show(final Context context, final String message) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        // Off the main thread the toast is posted, so the call returns before the toast is shown.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * A resource id of 0 (an unknown name) shows nothing.
     */
    public static void show(Context context, int resId) {
        if (context == null || resId == 0) {
            return;
        }
        // A string resource that is empty shows nothing, through the check in the other overload.
        show(context, context.getString(resId));
    }
}
