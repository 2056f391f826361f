/*
 * Shows the change-bound-phone screen for a user passed in the intent and reports a cancel result
 * unless a controller sets another. onCreate presets that result and builds a ControllerManager on
 * a blank layout. It then shows the change-bind controller from AccountControllers with all intent
 * extras. Activity results, back presses and configuration changes go to the manager first.
 */
package com.baidu.game.publish.base.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.game.publish.base.AccountControllers;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.accountview.BaseChangeBindPhoneViewController;
import com.baidu.game.publish.base.controller.ControllerManager;
import com.baidu.game.publish.base.utils.ResourceUtils;

public class ChangeBindPhoneActivity extends LoginWatchActivity {
    private ControllerManager viewControllerManager;

    private void setCancelResult() {
        Intent resultData = new Intent();
        // -40 with the cancel text stays the result unless a controller replaces it.
        resultData.putExtra("intent_key_callback_result_code",
                -40);
        resultData.putExtra("intent_key_callback_result_desc",
                getString(ResourceUtils.getStringId(this, "bdp_cancel")));
        setResult(Activity.RESULT_OK, resultData);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that the missing-user exit below also reports a cancel.
        setCancelResult();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.setFinishOnTouchOutside(false);
        }

        View contentView = LayoutInflater.from(this).inflate(ResourceUtils.getLayoutId(this, "bdp_activity_blank"),
                null);
        setContentView(contentView);

        viewControllerManager = ControllerManager.create(this, (ViewGroup) contentView);
        LoginUser user = getIntent().getParcelableExtra("bundle_key_user");
        // Without a user extra every controller is finished and nothing is shown, and no log entry
        // is written.
        if (user == null) {
            viewControllerManager.finishAll();
            return;
        }
        Bundle data = getIntent().getExtras();
        BaseChangeBindPhoneViewController initialView = AccountControllers.getInstance().getChangeBindPhoneController(viewControllerManager);
        // All extras, user included, go to the first controller.
        viewControllerManager.showNext(initialView, data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded so that controllers which started other activities receive their results.
        viewControllerManager.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public ControllerManager getViewControllerManager() {
        return viewControllerManager;
    }

    @Override
    public void onBackPressed() {
        // Back reaches the activity only when no controller consumed it.
        if (!viewControllerManager.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Asks the manager to refresh its top controller; the window size is not changed here.
        this.viewControllerManager.refreshTop();
    }
}
