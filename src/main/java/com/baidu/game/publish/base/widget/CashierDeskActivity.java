/*
 * Hosts the payment flow in a bottom-anchored window and reports a cancel result carrying the
 * order unless the flow sets another. onCreate reads the order and app id from the intent. It
 * picks a global or CN pay flow through PayFlowFactory by login type and starts it on a
 * ControllerManager. The CN path sizes the window by orientation at start, and the sizing runs
 * again on every configuration change. Finishing also broadcasts
 * com.baidu.platform.ACTION_H5_CLOSE 300 ms later.
 */
package com.baidu.game.publish.base.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.controller.ControllerManager;
import com.baidu.game.publish.base.payflow.CnPayFlow;
import com.baidu.game.publish.base.payflow.PayFlow;
import com.baidu.game.publish.base.payflow.PayFlowFactory;
import com.baidu.game.publish.base.payment.model.PayAppInfo;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.payment.model.PaymentOrder;
import com.baidu.game.publish.base.utils.DeviceUtils;
import com.baidu.game.publish.base.utils.ResourceUtils;

public class CashierDeskActivity extends LoginWatchActivity {
    private ControllerManager viewControllerManager;
    private PayFlow payController;
    private PayOrderInfo orderInfo;

    private void updateWindowLayout(Configuration newConfig) {
        // Landscape gives a 360 dp wide panel at full screen height, pinned left. Portrait gives
        // full width, and screen height minus the bdp_paycenter_activity_height_padding dimension.
        // Any other orientation leaves the window unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            int width = DeviceUtils.dpToPx(this, 360);
            int height = DeviceUtils.getScreenHeight(this);
            if (layoutParams == null) {
                layoutParams = new WindowManager.LayoutParams(width, height);
            } else {
                layoutParams.width = width;
                layoutParams.height = height;
            }
            getWindow().setAttributes(layoutParams);
            // Replaces the bottom gravity set in onCreate, so in landscape the panel sits on the
            // left edge.
            getWindow().setGravity(Gravity.LEFT);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            int width = DeviceUtils.getScreenWidth(this);
            // For example, a 1920 px tall screen with a 200 px padding dimension gives a 1720 px
            // tall window.
            int height = DeviceUtils.getScreenHeight(this)
                    - getResources().getDimensionPixelSize(
                            ResourceUtils.getDimenId(this, "bdp_paycenter_activity_height_padding"));
            if (layoutParams == null) {
                layoutParams = new WindowManager.LayoutParams(width, height);
            } else {
                layoutParams.width = width;
                layoutParams.height = height;
            }
            getWindow().setAttributes(layoutParams);
        }
    }

    private void setCancelResult() {
        Intent resultData = new Intent();
        // -3001 with the pay-cancel text; orderInfo must already be read so the caller gets the
        // order back in the extras.
        resultData.putExtra("intent_key_callback_result_code", -3001);
        resultData.putExtra("intent_key_callback_result_desc",
                getString(ResourceUtils.getStringId(CashierDeskActivity.this, "bdp_passport_pay_cancel")));
        resultData.putExtra("intent_key_callback_extradata", orderInfo);
        setResult(Activity.RESULT_OK, resultData);
    }

    @Override
    public void finish() {
        super.finish();
        // The Handler binds to the calling thread's Looper, so the broadcast runs on that thread
        // 300 ms after finish, once the activity is already finishing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent closeIntent = new Intent("com.baidu.platform.ACTION_H5_CLOSE");
                sendBroadcast(closeIntent);
            }
        }, 300);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.setFinishOnTouchOutside(false);
        }
      //隐藏系统栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // API 21 and above hides both the status and navigation bars, and IMMERSIVE_STICKY
                // lets them reappear only briefly after a swipe.
                int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                getWindow().getDecorView().setSystemUiVisibility(flags);

            }else{
                // hide status bar
                int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
                // On API 16 to 20 the navigation bar stays visible.
                getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            }
        }
        View contentView = LayoutInflater.from(this).inflate(ResourceUtils.getLayoutId(this, "bdp_paycenter_blank"),
                null);
        this.setContentView(contentView);
        getWindow().setGravity(Gravity.BOTTOM);
        // The order extra is required: getExtInfo below throws NullPointerException if it is
        // missing.
        orderInfo = this.getIntent().getParcelableExtra("order");
        PayAppInfo appInfo = new PayAppInfo();
        appInfo.setAppId(this.getIntent().getStringExtra("callback_extra"));
        // The app key comes from the order's ext info and the app id from the callback_extra
        // string.
        appInfo.setAppKey(orderInfo.getExtInfo());
        // Called after orderInfo is set so that the cancel result includes the order.
        setCancelResult();

        viewControllerManager = ControllerManager.create(this, (ViewGroup) contentView);
        // The global flow gets no order, no app info and no window sizing at start.
        if (AccountTasks.isSpecialLoginType()) {
            payController = PayFlowFactory.getInstance().createPayFlow(PayFlowFactory.PayFlowType.GLOBAL);
        } else {
            updateWindowLayout(this.getResources().getConfiguration());
            // The factory must return a CnPayFlow for the CN type, since the flow is cast to
            // CnPayFlow to set the app info.
            payController = PayFlowFactory.getInstance().createPayFlow(PayFlowFactory.PayFlowType.CN);
            payController.setPayOrder(PaymentOrder.fromPayOrderInfo(orderInfo));
            ((CnPayFlow) payController).setPayParams(appInfo);
        }
        // Both flow types share this manager and are started the same way.
        payController.setViewControllerManager(viewControllerManager);
        payController.start();
    }

    @Override
    public ControllerManager getViewControllerManager() {
        return viewControllerManager;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        viewControllerManager.dispatchActivityResult(requestCode, resultCode, data);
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
        // Resizes for the new orientation in both login modes before refreshing the top
        // controller, so the global flow, unsized at start, is sized on its first configuration
        // change.
        updateWindowLayout(newConfig);
        this.viewControllerManager.refreshTop();
    }
}
