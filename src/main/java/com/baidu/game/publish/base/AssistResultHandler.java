/*
 * Opens a target screen for a result and turns that result into one callback to the caller.
 * onActivityReady copies the host's extras into an intent for the target, starts it under a fresh
 * request code and sets the transition. onActivityResult accepts only that code and passes the
 * returned result code, description and extra data to the callback.
 */
package com.baidu.game.publish.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

public class AssistResultHandler implements ActivityResultListener {

    /**
     * Shared by all instances and bumped before each launch, so the first launch uses 1001 and the
     * next 1002.
     */
    private static int requestCodeBase = 1000;

    private int requestCode;
    private Class<?> targetClass;
    private ResultCallback callback;
    private int enterAnimation = 0;
    private int exitAnimation = 0;

    public AssistResultHandler(ResultCallback callback, Class<?> targetClass) {
        this.callback = callback;
        this.targetClass = targetClass;
    }

    private Intent buildIntent(Activity activity) {
        Intent intent = new Intent();
        Bundle originExtras = activity.getIntent().getExtras();
        if (originExtras != null) {
            intent.putExtras(originExtras);
        }
        intent.setClass(activity, targetClass);
        return intent;
    }

    @Override
    public void onActivityReady(Activity activity) {
        ++requestCodeBase;
        requestCode = requestCodeBase;
        Intent intent = buildIntent(activity);
        activity.startActivityForResult(intent, requestCode);

        // Custom animations apply only when both are non-zero; otherwise the platform fade pair is
        // used.
        if (enterAnimation != 0 && exitAnimation != 0) {
            activity.overridePendingTransition(enterAnimation, exitAnimation);
        } else {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // A different request code returns false, leaving the result to another listener.
        if (requestCode != this.requestCode) {
            return false;
        }

        if (callback != null && data != null) {
            int resultcode = data.getIntExtra("intent_key_callback_result_code", 0);
            String resultdesc = data.getStringExtra("intent_key_callback_result_desc");
            Parcelable extradata = data.getParcelableExtra("intent_key_callback_extradata");

            callback.onCallback(resultcode, resultdesc, extradata);
            // Cleared after use, so later matching results return true but notify nobody; a null
            // data intent also returns true without notifying.
            callback = null;
        }
        return true;
    }
}
