/*
 * Hosts the authentication flow in a blank container and passes its outcome back through the
 * activity result. onCreate presets a success result and builds the ControllerManager. It then
 * runs AuthenticateFlow in one of two modes chosen by an intent extra, and the flow's callback
 * sets the final result and finishes the activity. Back presses go to the controller stack first.
 */
package com.baidu.game.publish.base.widget;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.baidu.game.publish.base.controller.ControllerManager;
import com.baidu.game.publish.base.operation.authenticate.AuthenticateFlow;
import com.baidu.game.publish.base.utils.DeviceUtils;
import com.baidu.game.publish.base.utils.ResourceUtils;

public class AuthenticateActivity extends LoginWatchActivity {
    private ControllerManager viewControllerManager;
    private int money = 0;

    /**
     * The result code is always RESULT_OK and the outcome lives in the extras. Code 0 stores 0;
     * any other code stores confirmCode, so a failure with confirmCode 5 reports 5, not 1.
     */
    private void setResultData(int code, int confirmCode , String desc) {
        Intent resultData = new Intent();
        if(code == 0)
            resultData.putExtra("intent_key_callback_result_code", code);
        else
            resultData.putExtra("intent_key_callback_result_code", confirmCode);
        resultData.putExtra("intent_key_callback_result_desc", desc);
        setResult(RESULT_OK, resultData);
    }

    @Override
    protected ControllerManager getViewControllerManager() {
        return viewControllerManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preset so that leaving before the flow calls back still reports code 0 with no
        // description.
        setResultData(0,0,null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Touching outside the window does not close the activity.
            this.setFinishOnTouchOutside(false);
        }

        View contentView = LayoutInflater.from(this).inflate(ResourceUtils.getLayoutId(this, "bdp_activity_blank"), null);
        setContentView(contentView);
        updateWindowLayout(getResources().getConfiguration());

        viewControllerManager = ControllerManager.create(this, (ViewGroup) contentView);

        // A missing extra defaults to true, which runs flow.start(); false runs startPayment().
        boolean isNewWorkFlow = getIntent().getBooleanExtra("intent_key_is_check_way_login", true);

        money = getIntent().getIntExtra("intent_key_money", 0);

        AuthenticateFlow flow = new AuthenticateFlow(viewControllerManager, new AuthenticateFlow.ResultCallback() {
            @Override
            public void onResult(boolean result, int confirmCode ,String description) {
                setResultData(result ? 0 : 1,confirmCode,description);
                finish();
            }
        });
        // The intent_key_money amount, default 0, becomes the flow's authMode.
        flow.authMode = money;
        if(isNewWorkFlow)
            flow.start();
        else
            flow.startPayment();
    }

    @Override
    public void onBackPressed() {
        // The activity handles back itself only when no controller consumed it.
        if (!viewControllerManager.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    private void updateWindowLayout(Configuration newConfig) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        int width = DeviceUtils.getScreenHeight(this);
        int height = DeviceUtils.getScreenHeight(this);
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams(width, height);
        } else {
            // When the window already has attributes it is made full size; the computed width and
            // height are used only when it has none.
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        }

        getWindow().setAttributes(layoutParams);
    }
}
