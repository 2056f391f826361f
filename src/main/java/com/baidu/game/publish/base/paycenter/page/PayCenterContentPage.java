/*
 * Places a layout chosen by the subclass into the body's pay content area and turns controller
 * error events into the loading bar's error state. When the base page reports the container ready,
 * the layout set through setContentLayoutId is inflated, passed to bindInflatedView, added to the
 * pay content view, and then onContentReady runs. Integer event 0 shows the controller's error tip
 * with a retry action. Event 1 shows it with a back button that finishes the activity.
 */
package com.baidu.game.publish.base.paycenter.page;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baidu.game.publish.base.controller.ControllerManager;
import com.baidu.game.publish.base.payment.widget.PayCenterLoadingView;
import com.baidu.game.publish.base.utils.ResourceUtils;

/**
 * 支付内容界面基类
 * 功能：
 * - 提供加载状态管理与主体内容展示的能力
 * - 管理支付内容视图容器及界面状态切换
 */
public abstract class PayCenterContentPage extends PayCenterBasePage {
    private PayCenterController payCenterController;
    /**
     * Body layout resource; it must be set before the body is built, because addContentView
     * inflates it at that point.
     */
    private int contentLayoutId;

    public PayCenterContentPage(ControllerManager viewControllerManager, PayCenterController controller) {
        super(viewControllerManager, controller);
        this.payCenterController = controller;
        // The title is only stored here; the base page shows it once bindViews finds the title
        // view.
        setTitle(ResourceUtils.getStringByName(activity, "bdp_paycenter_title"));
    }

    private void addContentView(LinearLayout layout, ViewGroup bodyView) {
        ViewGroup view = (ViewGroup) layoutInflater.inflate(contentLayoutId, null);
        // A null inflation result skips both binding and adding, which leaves the pay content area
        // empty.
        if (view != null) {
            bindInflatedView(view);
            layout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    // 显示加载失败提示，点击重试
    private void showRetryError() {
        loadingView.showError(payCenterController.getErrorTip());
        loadingView.setOnRetryListener(new PayCenterLoadingView.OnRetryListener() {
            @Override
            public void onRetry() {
                payCenterController.onRetry();
            }
        });
    }

    // 显示失败提示，点击按钮关闭页面
    private void showCloseError() {
        loadingView.showError(payCenterController.getErrorTip());
        // The button is relabelled, so the same retry callback slot now closes the page instead of
        // reloading.
        loadingView.setBtnText(ResourceUtils.getStringByName(activity, "bdp_paycenter_tips_back"));
        loadingView.setOnRetryListener(new PayCenterLoadingView.OnRetryListener() {
            @Override
            public void onRetry() {
                payCenterController.finishActivityFromController();
            }
        });
    }

    @Override
    protected void handleIntEvent(int intEvent) {
        super.handleIntEvent(intEvent);
        // Codes other than 0 and 1 are ignored by this mapping.
        if (intEvent == 0) {
            showRetryError();
        } else if (intEvent == 1) {
            showCloseError();
        }
    }

    @Override
    protected void onContainerReady(ViewGroup bodyView) {
        // The lookup runs inside bodyView, so the inflated body layout must contain the pay
        // content view.
        LinearLayout layout = bodyView.findViewById(ResourceUtils.getViewId(activity, "bdp_paycenter_layout_paycontent"));
        addContentView(layout, bodyView);
        onContentReady(bodyView);
    }

    @Override
    protected void setTitle(String title) {
        super.setTitle(title);
    }

    @Override
    protected void handleSwitchEvent(int eventCode) {
        super.handleSwitchEvent(eventCode);
        // Switch events go through the same code mapping, so 0 and 1 mean the same here as for
        // integer events.
        handleIntEvent(eventCode);
    }

    /**
     * 设置页面主体内容的布局id
     * @param id 布局id
     */
    public void setContentLayoutId(int id) {
        this.contentLayoutId = id;
    }

    /**
     * 绑定内容到视图
     *
     * @param view 支付主体视图
     */
    protected abstract void bindInflatedView(ViewGroup view);


    /**
     * 主体视图就绪后的内容控制
     * @param view
     */
    protected abstract void onContentReady(ViewGroup view);

    public void onExtraState(int extraState) {
    }

    @Override
    protected void onInitData() {
        // A showError call made before the views existed is applied now; consumePendingShow clears
        // the flag, so it is shown only once.
        super.onInitData();
        if (payCenterController.consumePendingShow()) {
            showRetryError();
        }
    }
}
