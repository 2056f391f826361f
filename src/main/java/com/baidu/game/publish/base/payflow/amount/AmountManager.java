package com.baidu.game.publish.base.payflow.amount;

import com.baidu.game.publish.base.controller.ControllerManager;
import com.baidu.game.publish.base.payment.channel.PaymentChannel;
import com.baidu.game.publish.base.paycenter.page.CashierPage;

public class AmountManager {

	private CashierPage processor;
	private Amount amount;

	private ControllerManager viewManager;

	public AmountManager(CashierPage processor,
			ControllerManager viewManager) {
		this.processor = processor;
		this.viewManager = viewManager;
		initAmount();
	}

	public Amount getAmount() {
		return amount;
	}

	public final void initAmount() {
		amount = new Amount();
		// Throws if the page has no order; the order must be set before this manager is built.
		long price = processor.getOrder().getTotalPriceCent();
		amount.setAmount(price);
	}

	public void submit(PaymentChannel channel) {
		// Uses the stored amount, which may differ from the order total if it was changed after
		// initAmount.
		long price = this.getAmount().getAmount();
		this.processor.getPayFlow().startPay(this.processor.getOrder(), channel, 
				this.processor.getAccount(), price, this.viewManager);
	}

}
