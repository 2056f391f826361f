/*
 * Cashier home page that swaps two views inside one body container: a summary with up to two quick
 * payment choices, and the full channel list. bindInflatedView keeps the inflated body as the
 * container, creates both views linked through PayItemSelectListener, and starts on the summary.
 * The summary's more entry opens the list with the current choice highlighted, and the list's
 * selection callback returns to the summary with that channel selected. Every back press is
 * intercepted and opens the cashier's close dialog.
 */
package com.baidu.game.publish.base.paycenter.page;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.game.publish.base.controller.ControllerManager;
import com.baidu.game.publish.base.payment.channel.PaymentChannel;
import com.baidu.game.publish.base.payflow.channel.ChannelListView;
import com.baidu.game.publish.base.utils.ResourceUtils;

public class PayHomePage extends PayCenterContentPage {
    private Context context;
    /**
     * This is the same object passed to super as the controller, kept with its concrete type for
     * the product, price, channel loader and close dialog it provides.
     */
    private CashierPage cashierPage;

    private PayHomeView homeView;
    private ChannelListView channelListView;

    private ViewGroup container;

    public PayHomePage(ControllerManager viewControllerManager, CashierPage pageController) {
        super(viewControllerManager, pageController);
        cashierPage = pageController;
        context = viewControllerManager.getActivity();
    }

    @Override
    protected void onContentReady(ViewGroup bodyView) {

    }

    private void updateTitle() {

    }

    private void clearContent() {

    }

    @Override
    protected void handleIntEvent(int intEvent) {
        super.handleIntEvent(intEvent);
    }

    /**
     * 提供视图切换方法
     *
     * @param item 需要高亮选中的item
     */
    public void showHome(PaymentChannel item) {
        // A null item keeps the summary's current selection, as on the first display.
        if (item != null) {
            homeView.setSelectedItem(item);
        }
        setTitle(ResourceUtils.getStringByName(context,"bdp_paycenter_title"));
        // The container holds one view at a time; emptying it first means switching back and forth
        // never stacks views.
        container.removeAllViews();
        container.addView(homeView.getView());
    }


    @Override
    protected void setTitle(String title) {
        super.setTitle(title);
    }

    @Override
    protected void handleSwitchEvent(int eventCode) {
        super.handleSwitchEvent(eventCode);
        handleIntEvent(eventCode);
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutId(context, "bdp_paycenter_pay_body_home");
    }

    @Override
    protected void prepareContent() {

    }

    @Override
    protected int getAltLayoutId() {
        return ResourceUtils.getLayoutId(context, "bdp_paycenter_pay_body_home");
    }

    @Override
    protected void bindInflatedView(ViewGroup view) {
        container = view;
        // The summary calls showPayModeSelect when its more entry is used; the channel list calls
        // back into showHome.
        homeView = new PayHomeView(getActivity().getBaseContext(), PayHomePage.this, cashierPage, new PayItemSelectListener() {
            @Override
            public void onItemSelected(PaymentChannel item) {
                showPayModeSelect(item);
            }
        });
        channelListView = new ChannelListView(this, cashierPage.getChannelLoader(), new PayItemSelectListener() {
            @Override
            public void onItemSelected(PaymentChannel item) {
                showHome(item);
            }
        });

        // Replaces the base page's back listener, so the button goes through onBackPressed and the
        // cashier's close dialog instead of onBack.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        showHome(null);
    }


    /**
     * 提供视图切换方法
     */
    public void showPayModeSelect(PaymentChannel item) {
        setTitle(ResourceUtils.getStringByName(context, "bdp_paycenter_pay_mode_select"));
        // The list receives the current choice before it is shown.
        channelListView.setSelected(item);
        container.removeAllViews();
        container.addView(channelListView.getView());
    }


    public interface PayItemSelectListener {

        void onItemSelected(PaymentChannel item);
    }


    @Override
    protected void onContentChanged() {
        // These calls resolve to this class's own private methods, which are empty, not to the
        // base page's private methods of the same names, so the title and container are left
        // unchanged.
        updateTitle();
        clearContent();
    }

    @Override
    protected boolean shouldInterceptBack() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // shouldInterceptBack is always true here, so every call opens the close dialog and
        // reports the press as handled.
        if (shouldInterceptBack()) {
            cashierPage.showCloseDialog();
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume(boolean hasWindowFocus, Bundle extra) {
        super.onResume(hasWindowFocus, extra);
    }
}
