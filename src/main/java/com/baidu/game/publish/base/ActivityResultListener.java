/*
 * Page-level callbacks: one when an activity is ready, and one offered each activity result that
 * returns a boolean.
 */
package com.baidu.game.publish.base;

import android.app.Activity;
import android.content.Intent;

/**
 * 页面级别生命周期回调
 */
public interface ActivityResultListener {
    void onActivityReady(Activity activity);

    boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
