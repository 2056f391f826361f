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
		this.host = host;
	}

	private ControllerManager host;
	private PayFlowManager payFlow;
	private AmountManager accountFlow;
	private ChannelLoader channelPage;

	private PayAppInfo account;
	private PaymentOrder order;

	public interface OnFinishListener {
		void onFinish();
	}

	private List<OnFinishListener> listeners;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (payFlow != null) {
			PublishLogger.logNotice("onDestory mPayFlowCenter " + payFlow);
			payFlow.cancel();
			payFlow = null;
		}
		order = null;
		account = null;
		channelPage.reset();
	}

	@Override
	protected void onDataRestored() {
		markDataLoaded(null);
		if (payFlow == null) {
			payFlow = new PayFlowManager();
			payFlow.setViewControllerManager(this);
		}
	}

	public ChannelLoader getChannelPage() {
		return channelPage;
	}

	public PaymentOrder getOrder() {
		return order;
	}

	public PayAppInfo getAccount() {
		return account;
	}

	public String getOrderId() {
		return order.getProductName();
	}

	public PayFlowManager getPayFlow() {
		return payFlow;
	}

	public void startPayFlow() {
		onDataRestored();
	}

	public void showErrorCode(int code) {
		this.dispatchIntEvent(code);
	}

	private long getOrderAmount() {
			return order.getTotalPriceCent();
	}

	public String getFormattedPrice() {
		return MoneyFormat.formatCents(getOrderAmount());
	}

	public void onPayUserChanged(PayUser account) {

	}

	@Override
	protected void onScreenOrientationChanged() {
		super.onScreenOrientationChanged();
		if (listeners != null) {
			for (final OnFinishListener l : listeners) {
				l.onFinish();
			}
		}
	}

	@Override
	public void onRetry() {
		channelPage.loadChannels();
	}

	public void setOrder(PaymentOrder order) {
		this.order = order;
	}

	public void setAccount(PayAppInfo account) {
		this.account = account;
	}

	public void applyPaymentRequest(PaymentChannel payParam) {
		accountFlow.submit(payParam);
	}

	@Override
	protected void onResume(boolean success, Bundle bundle) {
		super.onResume(success, bundle);
		if (success) {
			StatManager.getInstance(getContext()).recordEvent("cashier");
			accountFlow = new AmountManager(this, this.host);
			channelPage = new ChannelLoader(this);
			channelPage.loadChannels();

		} else {
			if (this.payFlow != null) {
				this.payFlow.stopCurrentFlow();
			}
			this.showErrorCode(9998);
		}

	}

	@Override
	protected ChildController createLandscapeController(ControllerManager host) {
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
		payHomepage.setUseAltLayout(true);
		payHomepage.onExtraState(ResourceUtils.getLayoutId(this.getContext(),
				"bdp_paycenter_view_fix_account_new"));
		payHomepage.setContentLayoutId(ResourceUtils.getLayoutId(this.getContext(),
				"bdp_paycenter_view_fix_account_new"));
		return payHomepage;
	}

}
