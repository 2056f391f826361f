/*
 * Runs the cashier page for one payment order. Callers supply the order and app parameters through
 * the setters, and the getters expose them to the rest of the payment flow. A successful onResume
 * creates the AmountManager and ChannelLoader and starts loading payment channels; a failed one
 * stops any running flow and dispatches error 9998. startPayFlow lazily creates a PayFlowManager
 * bound to this page, and onDestroy cancels it and clears the order state. The landscape and
 * portrait child controllers are PayHomePage instances that differ only in their alt-layout flag.
 */
package com.baidu.game.publish.base.paycenter.page;

import android.os.Bundle;

import com.baidu.game.publish.base.controller.ChildController;
import com.baidu.game.publish.base.controller.ControllerManager;
import com.baidu.game.publish.base.event.StatManager;
import com.baidu.game.publish.base.payment.channel.PaymentChannel;
import com.baidu.game.publish.base.paycenter.flow.PayFlowManager;
import com.baidu.game.publish.base.payflow.amount.AmountManager;
import com.baidu.game.publish.base.payflow.channel.ChannelLoader;
import com.baidu.game.publish.base.paycenter.util.MoneyFormat;
import com.baidu.game.publish.base.payment.model.PayAppInfo;
import com.baidu.game.publish.base.payment.model.PayUser;
import com.baidu.game.publish.base.payment.model.PaymentOrder;
import com.baidu.game.publish.base.utils.PublishLogger;
import com.baidu.game.publish.base.utils.ResourceUtils;

import java.util.List;

public class CashierPage extends PayCenterController {

	public CashierPage(ControllerManager host) {
		super(host);
		// Kept in its own field because onResume hands it to each new AmountManager.
		this.host = host;
	}

	private ControllerManager host;
	/**
	 * Created on demand in onDataRestored and set to null again in onDestroy, so a later
	 * startPayFlow builds a fresh one.
	 */
	private PayFlowManager payFlowManager;
	/**
	 * Null until the first successful onResume, so applyPaymentRequest needs that resume to have
	 * happened.
	 */
	private AmountManager amountManager;
	/**
	 * Assigned in a successful onResume; onRetry and onDestroy call it, so both need that resume
	 * to have happened first.
	 */
	private ChannelLoader channelLoader;

	private PayAppInfo payParams;
	private PaymentOrder order;

	public interface OnFinishListener {
		void onFinish();
	}

	private List<OnFinishListener> listeners;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (payFlowManager != null) {
			// The flow is cancelled before the field is cleared, so nothing keeps a live flow
			// after the page is gone.
			PublishLogger.logNotice("onDestory mPayFlowCenter " + payFlowManager);
			payFlowManager.cancel();
			payFlowManager = null;
		}
		order = null;
		payParams = null;
		channelLoader.reset();
	}

	@Override
	protected void onDataRestored() {
		// Runs on every call, while the PayFlowManager below is created only once per page
		// lifetime.
		markDataLoaded(null);
		if (payFlowManager == null) {
			payFlowManager = new PayFlowManager();
			payFlowManager.setCashierPage(this);
		}
	}

	public ChannelLoader getChannelLoader() {
		return channelLoader;
	}

	public PaymentOrder getOrder() {
		return order;
	}

	public PayAppInfo getPayParams() {
		return payParams;
	}

	public String getProductName() {
		return order.getProductName();
	}

	public PayFlowManager getPayFlowManager() {
		return payFlowManager;
	}

	public void startPayFlow() {
		// Repeated calls reuse the existing PayFlowManager rather than creating another.
		onDataRestored();
	}

	public void showErrorCode(int code) {
		this.dispatchIntEvent(code);
	}

	private long getOrderAmount() {
			// Reads the order set through setOrder, so getFormattedPrice and getProductName need
			// setOrder to have been called.
			return order.getTotalPriceCent();
	}

	public String getFormattedPrice() {
		// For example, a total of 1999 cents is returned as "19.99".
		return MoneyFormat.formatCents(getOrderAmount());
	}

	public void onPayUserChanged(PayUser payUser) {

	}

	@Override
	protected void onScreenOrientationChanged() {
		super.onScreenOrientationChanged();
		if (listeners != null) {
			// Each registered listener is notified only after the superclass has handled the
			// orientation change.
			for (final OnFinishListener l : listeners) {
				l.onFinish();
			}
		}
	}

	@Override
	public void onRetry() {
		// Reloads the channel list with the loader created by the most recent successful onResume.
		channelLoader.loadChannels();
	}

	public void setOrder(PaymentOrder order) {
		this.order = order;
	}

	public void setPayParams(PayAppInfo payParams) {
		this.payParams = payParams;
	}

	public void applyPaymentRequest(PaymentChannel channel) {
		// Hands the chosen channel to the AmountManager, which owns the submit step.
		amountManager.submit(channel);
	}

	@Override
	protected void onResume(boolean success, Bundle bundle) {
		super.onResume(success, bundle);
		if (success) {
			StatManager.getInstance(getContext()).recordEvent("cashier");
			// Every successful resume replaces both managers and reloads the channels from
			// scratch.
			amountManager = new AmountManager(this, this.host);
			channelLoader = new ChannelLoader(this);
			channelLoader.loadChannels();

		} else {
			if (this.payFlowManager != null) {
				// Stops the running flow before the error event is dispatched.
				this.payFlowManager.stopCurrentFlow();
			}
			this.showErrorCode(9998);
		}

	}

	@Override
	protected ChildController createLandscapeController(ControllerManager host) {
		// The landscape page turns the alt layout off; both orientations use the same named layout
		// for the extra state and the content.
		PayHomePage payHomepage = new PayHomePage(host, this);
		payHomepage.setUseAltLayout(false);
		payHomepage.onExtraState(ResourceUtils.getLayoutId(this.getContext(),
				"bdp_paycenter_view_fix_account_new"));
		payHomepage.setContentLayoutId(ResourceUtils.getLayoutId(this.getContext(),
				"bdp_paycenter_view_fix_account_new"));
		return payHomepage;
	}

	@Override
	protected ChildController createPortraitController(ControllerManager host) {
		PayHomePage payHomepage = new PayHomePage(host, this);
		// Only this flag differs from the landscape controller.
		payHomepage.setUseAltLayout(true);
		payHomepage.onExtraState(ResourceUtils.getLayoutId(this.getContext(),
				"bdp_paycenter_view_fix_account_new"));
		payHomepage.setContentLayoutId(ResourceUtils.getLayoutId(this.getContext(),
				"bdp_paycenter_view_fix_account_new"));
		return payHomepage;
	}

}
