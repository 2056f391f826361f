/*
 * Holds the error tip, the loaded-data flag and the close confirmation dialog for pay center
 * pages. showError stores the tip, marks it pending and dispatches integer event 0. A content page
 * either shows the error on that event or reads it once through consumePendingShow when its views
 * are created later. markDataLoaded dispatches the data as an object event before setting the flag
 * that pages check in onInitView. When the orientation changes, any loading or close dialog that
 * is showing resizes its window.
 */
package com.baidu.game.publish.base.paycenter.page;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.baidu.game.publish.base.controller.ControllerManager;
import com.baidu.game.publish.base.controller.OrientationSwitchController;
import com.baidu.game.publish.base.event.StatManager;
import com.baidu.game.publish.base.payment.widget.PayConfirmDialog;
import com.baidu.game.publish.base.payment.widget.PayDialogBase;
import com.baidu.game.publish.base.utils.ResourceUtils;

/**
 * 支付中心控制器
 * 功能：
 * - 管理数据的获取成功/失败之后的统一分发
 * - 管理关闭确认弹窗
 */
public abstract class PayCenterController extends OrientationSwitchController {
    // 主线程Handler，用于切换线程
    private Handler mainHandler;

    private Activity activity;

    private PayDialogBase loadingDialog;
    private PayConfirmDialog closeDialog;

    private String errorTip;
    private boolean dataLoaded = false;
    /**
     * Set by showError and cleared by consumePendingShow, so each showError call is reported to at
     * most one later reader.
     */
    private boolean pendingShow = false;

    public PayCenterController(ControllerManager viewControllerManager) {
        super(viewControllerManager);
        this.activity = viewControllerManager.getActivity();
        initHandler();
    }

    private void initHandler() {
        mainHandler = new Handler(getContext().getMainLooper());
    }

    public void postToMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void showError(String errorTip) {
        // The flag and the tip are stored before dispatch, so a page without views yet can still
        // read them later.
        pendingShow = true;
        this.errorTip = errorTip;
        dispatchIntEvent(0);
    }

    public void hideLoading() {
        // Posting to the main handler lets callers on any thread trigger the change, and the
        // loading state then updates on the UI thread.
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                loadStatusHide();
            }
        });
    }

    protected synchronized <T> void markDataLoaded(T data) {
        // The data is dispatched before the flag is set, so handlers that run synchronously during
        // dispatch still see isDataLoaded as false.
        dispatchObjectEvent(data);
        dataLoaded = true;
    }

    public String getErrorTip() {
        return errorTip;
    }

    public boolean consumePendingShow() {
        boolean ret = pendingShow;
        pendingShow = false;
        return ret;
    }

    public final boolean isDataLoaded() {
        return dataLoaded;
    }

    /**
     * 适用于失败重试页中的刷新/重试按钮
     */
    public void onRetry() {
    }

    /**
     * 显示支付中心加载提示
     */
    public void showLoading() {
        loadStatusShow(ResourceUtils.getStringByName(activity,"bdp_dialog_loading_paycenter_tips"));
    }

    public void showCloseDialog() {
        // The dialog is built once and reused. Confirming records the close event, finishes the
        // activity and dismisses the dialog; cancelling only dismisses it.
        if (closeDialog == null) {
            closeDialog = new PayConfirmDialog.Builder(activity).setEnsureListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatManager.getInstance(getContext()).recordEvent("cashier_close");
                    finishActivityFromController();
                    closeDialog.dismiss();
                }
            }).setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeDialog.dismiss();
                }
            }).build();
        }
        closeDialog.show();
    }

    protected abstract void onDataRestored();

    @Override
    protected void onScreenOrientationChanged() {
        super.onScreenOrientationChanged();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.adjustWindowSize();
        }

        if (closeDialog != null && closeDialog.isShowing()) {
            closeDialog.adjustWindowSize();
        }
    }
}
