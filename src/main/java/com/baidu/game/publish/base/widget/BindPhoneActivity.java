/*
 * Shows the phone-binding screen for a user passed in the intent and reports a cancel result
 * unless a controller sets another. onCreate sets that result first and builds a ControllerManager
 * on a blank layout. It then shows the bind-phone controller from AccountControllers with all
 * intent extras. Activity results, back presses and configuration changes go to the manager. A
 * touch that closes the soft keyboard is consumed.
 */
package com.baidu.game.publish.base.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.baidu.game.publish.base.AccountControllers;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.accountview.BaseBindPhoneViewController;
import com.baidu.game.publish.base.controller.ControllerManager;
import com.baidu.game.publish.base.utils.PublishLogger;
import com.baidu.game.publish.base.utils.ResourceUtils;

public class BindPhoneActivity extends LoginWatchActivity {
    private ControllerManager viewControllerManager;

    private void setCancelResult() {
        Intent resultData = new Intent();
        // The caller receives -40 with the cancel text if the activity ends before a controller
        // replaces the result.
        resultData.putExtra("intent_key_callback_result_code", -40);
        resultData.putExtra("intent_key_callback_result_desc",
                getString(ResourceUtils.getStringId(this, "bdp_cancel")));
        setResult(Activity.RESULT_OK, resultData);
    }

    /**
     * 触摸时隐藏键盘，键盘被隐藏时消费该事件
     * */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false without calling super drops the touch, so a tap while the keyboard is
        // open only hides it and reaches no view.
        if (hideKeyboard(this, event)) {
            return false;
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    /**
     * 隐藏键盘实现
     * */
    private boolean hideKeyboard(Activity activity, MotionEvent event) {
        View view = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            // True only when the keyboard was showing and has now been hidden.
            return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else so that every early exit, including a missing user, reports a
        // cancel.
        setCancelResult();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.setFinishOnTouchOutside(false);
        }
        PublishLogger.logNoticeWithTag("BindPhoneActivity", "onCreate");

        View contentView = LayoutInflater.from(this).inflate(ResourceUtils.getLayoutId(this, "bdp_activity_blank"),
                null);
        setContentView(contentView);

        viewControllerManager = ControllerManager.create(this, (ViewGroup) contentView);
        LoginUser user = getIntent().getParcelableExtra("bundle_key_user");
        // A user extra is required; without one every controller is finished and nothing is shown.
        if (user == null) {
            PublishLogger.logErrorWithTag("BindPhoneActivity", "Get user is null! Can not start binding");
            viewControllerManager.finishAll();
            return;
        }
        // All extras, user included, go to the first controller.
        Bundle data = getIntent().getExtras();
        BaseBindPhoneViewController initialView = AccountControllers.getInstance().getBindPhoneController(viewControllerManager);
        viewControllerManager.showNext(initialView, data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of activities started from controllers go to the manager rather than the base
        // activity.
        viewControllerManager.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public ControllerManager getViewControllerManager() {
        return viewControllerManager;
    }

    @Override
    public void onBackPressed() {
        if (!viewControllerManager.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Asks the manager to refresh its top controller for the new configuration; the window
        // size is left as it is.
        this.viewControllerManager.refreshTop();
    }
}
