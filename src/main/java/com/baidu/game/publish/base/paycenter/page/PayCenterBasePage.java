/*
 * Builds the shared pay center page frame and manages its body for subclasses. onCreateView
 * inflates the main frame and adds a landscape or default title bar. onInitView then binds the
 * loading bar, body container, title and back/close buttons, and either asks the controller to
 * restore loaded data or runs onInitData. The body is built lazily: the first object event
 * reaching handleObjectEvent calls ensureInitialized, which rebuilds the content and hides the
 * loading bar. Back presses go through shouldInterceptBack, which chooses between the controller's
 * close dialog and the manager's normal back handling.
 */
package com.baidu.game.publish.base.paycenter.page;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.game.publish.base.BDPlatformSetting;
import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.controller.ChildController;
import com.baidu.game.publish.base.controller.ControllerManager;
import com.baidu.game.publish.base.payment.widget.PayCenterLoadingView;
import com.baidu.game.publish.base.payment.widget.ScreenSizeObRelativeLayout;
import com.baidu.game.publish.base.utils.DeviceUtils;
import com.baidu.game.publish.base.utils.ResourceUtils;

/**
 * 支付中心界面控制器基类
 * 功能：
 * - 提供界面填充、标题管理、布局切换等基础能力
 * - 定义生命周期骨架方法，供子类页面扩展
 */
public abstract class PayCenterBasePage extends ChildController {

    protected Activity activity;
    protected LayoutInflater layoutInflater;
    /**
     * Bound to the activity's main looper, so setClickableDelayed restores the clickable flag on
     * the UI thread.
     */
    protected Handler mainHandler;

    private PayCenterController controller;
    protected View rootView;

    private LinearLayout contentLayout;
    protected PayCenterLoadingView loadingView;
    private FrameLayout titleFrame;
    private TextView titleView;

    protected View closeView, backView;

    private String title;
    private boolean initialized = false;

    /**
     * Makes inflateContent use getAltLayoutId instead of getLayoutId; the body is built only once,
     * so it must be set before that first build to have any effect.
     */
    private boolean useAltLayout;

    public PayCenterBasePage(ControllerManager viewControllerManager, PayCenterController controller) {
        super(viewControllerManager, controller);

        this.activity = viewControllerManager.getActivity();
        this.mainHandler = new Handler(this.activity.getMainLooper());
        this.controller = controller;
    }

    /**
     * A null or empty title becomes an empty string, and in debug domain mode "(DEBUG)" is
     * appended, so a null title shows just "(DEBUG)". titleView stays null until bindViews, so
     * calls made from a constructor only store the text, and bindViews applies it later.
     */
    private void updateTitle() {
        String text = "";
        if (!TextUtils.isEmpty(title)) {
            text = title;
        }
        if (Constant.domainMode == BDPlatformSetting.PlatformDomain.DOMAIN_DEBUG) {
            text = text + "(DEBUG)";
        }
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    private void clearContent() {
        contentLayout.removeAllViews();
    }

    private void inflateContent() {
        // The body is inflated without a parent and added with MATCH_PARENT in both directions, so
        // its XML root's own layout params are ignored.
        ViewGroup v = (ViewGroup) layoutInflater.inflate(useAltLayout ? getAltLayoutId() : getLayoutId(), null);
        contentLayout.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 重新加载主体布局
     */
    private void rebuildContent() {
        // The container is emptied first so a rebuild never stacks two bodies; prepareContent runs
        // before inflation, and onContainerReady gets the filled container before onContentChanged
        // runs.
        clearContent();
        prepareContent();
        inflateContent();
        onContainerReady(contentLayout);
        onContentChanged();
    }

    private void bindViews() {
        loadingView = rootView.findViewById(ResourceUtils.getViewId(activity, "bdp_paycenter_loading_bar"));
        contentLayout = rootView.findViewById(ResourceUtils.getViewId(activity, "bdp_paycenter_layout_content"));
        titleView = rootView.findViewById(ResourceUtils.getViewId(activity, "bdp_paycenter_tv_title"));
        updateTitle();
        backView = rootView.findViewById(ResourceUtils.getViewId(activity, "bdp_paycenter_btn_back"));
        closeView = rootView.findViewById(ResourceUtils.getViewId(activity, "bdp_paycenter_iv_close"));
        closeView.setVisibility(View.INVISIBLE);

        ButtonClickListener listener = new ButtonClickListener();
        backView.setOnClickListener(listener);
        closeView.setOnClickListener(listener);
        loadingView.showProgress();
    }

    /**
     * The view is disabled at once and re-enabled 1000 ms later, which blocks repeat taps for one
     * second. Overlapping calls each post their own re-enable, so the view becomes clickable one
     * second after the earliest call.
     */
    protected void setClickableDelayed(final View view) {
        view.setClickable(false);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setClickable(true);
            }
        }, 1000l);
    }

    protected abstract void onContainerReady(ViewGroup bodyView);

    @Override
    protected <T> void handleObjectEvent(T eventObject) {
        super.handleObjectEvent(eventObject);
        ensureInitialized();
    }

    protected void setTitle(String title) {
        this.title = title;
        updateTitle();
    }

    public void setUseAltLayout(boolean useAltLayout) {
        this.useAltLayout = useAltLayout;
    }

    /**
     * The keyboard is hidden in both branches; when shouldInterceptBack is true, the controller's
     * close confirmation replaces the manager's back handling.
     */
    public void onBack() {
        getViewControllerManager().hideKeyboard();
        if (shouldInterceptBack()) {
            controller.showCloseDialog();
        } else {
            getViewControllerManager().handleBackPressed();
        }
    }

    protected abstract void onContentChanged();

    protected void onInitData() {
    }

    protected abstract void prepareContent();

    protected abstract int getAltLayoutId();

    protected abstract int getLayoutId();

    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v == closeView) {
                controller.showCloseDialog();
            } else if (v == backView) {
                onBack();
            }
        }
    }

    protected boolean shouldInterceptBack() {
        return false;
    }

    protected boolean isUseAltLayout() {
        return useAltLayout;
    }

    /**
     * The check and the set happen under the lock, so two events cannot both build the body.
     * bindViews must have run first, because this uses contentLayout and loadingView.
     */
    protected synchronized void ensureInitialized() {
        if (!initialized) {
            rebuildContent();
            loadingView.hideLoading();
            initialized = true;
        }
    }

    @Override
    protected View onCreateView(Activity activity) {
        layoutInflater = LayoutInflater.from(this.activity);
        rootView = layoutInflater.inflate(ResourceUtils.getLayoutId(activity, "bdp_paycenter_main_frame"), null);
        ScreenSizeObRelativeLayout frameLayout = rootView.findViewById(ResourceUtils.getViewId(this.activity, "bdp_paycenter_layout_main_frame"));
        titleFrame = rootView.findViewById(ResourceUtils.getViewId(this.activity, "bdp_paycenter_title_frame"));
        // Orientation value 0 (landscape) selects the landscape title bar layout; any other value
        // gets the default one.
        int layoutId = DeviceUtils.getOrientation(getContext()) == 0 ? ResourceUtils.getLayoutId(getContext(), "bdp_paycenter_title_land") : ResourceUtils.getLayoutId(getContext(), "bdp_paycenter_title");
        View titleView = layoutInflater.inflate(layoutId, null);
        titleFrame.addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return rootView;
    }

    @Override
    protected void onInitView(Activity activity, View rootView) {
        // Views are bound before either branch runs. When the controller already holds data,
        // onDataRestored is called instead of onInitData.
        bindViews();
        if (controller.isDataLoaded()) {
            controller.onDataRestored();
        } else {
            onInitData();
        }
    }
}
