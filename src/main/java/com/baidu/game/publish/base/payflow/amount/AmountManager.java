/*
 * Holds the payable amount for a cashier page's order and submits payment. The constructor copies
 * the order's total in cents into a new Amount, and submit passes that amount with the order, the
 * chosen channel and the page's pay params to the page's pay flow manager.
 */
package com.baidu.game.publish.base.payflow.amount;

import com.baidu.game.publish.base.controller.ControllerManager;
import com.baidu.game.publish.base.payment.channel.PaymentChannel;
import com.baidu.game.publish.base.paycenter.page.CashierPage;

public class AmountManager {

	private CashierPage cashierPage;
	private Amount amount;

	private ControllerManager viewManager;

	public AmountManager(CashierPage cashierPage,
			ControllerManager viewManager) {
		this.cashierPage = cashierPage;
		this.viewManager = viewManager;
		initAmount();
	}

	public Amount getAmount() {
		return amount;
	}

	/**
	 * Called from the constructor, so the page must already hold an order. Calling it again resets
	 * the amount to the order total.
	 */
	public final void initAmount() {
		amount = new Amount();
		long price = cashierPage.getOrder().getTotalPriceCent();
		amount.setAmount(price);
	}

	public void submit(PaymentChannel channel) {
		long price = this.getAmount().getAmount();
		this.cashierPage.getPayFlowManager().startPay(this.cashierPage.getOrder(), channel, 
				this.cashierPage.getPayParams(), price, this.viewManager);
	}

}
