/*
 * Reports a finished payment for an order and then clears the pending order saved by
 * CashOrderRecovery, so checkPendingOrder will not query and report it a second time. A null order
 * does nothing and leaves any saved order in place.
 */
package com.baidu.game.publish.base.order;

import android.content.Context;

import app.reporter.ReporterManager;
import com.baidu.game.publish.base.payment.model.PaymentOrder;

public class PaymentOrderManager {

	/**
	 * Initialization-on-demand holder
	 */
	private static class InstanceHolder {
		static PaymentOrderManager instance = new PaymentOrderManager();
	};
	
	public static PaymentOrderManager getInstance(){
		return InstanceHolder.instance;
	}
	
	/**
	 * 记录并提交订单状态
	 */
	public void recordOrder(Context context,
			PaymentOrder paymentOrder, String channelName, boolean paySuccess) {
		if(paymentOrder != null){
			ReporterManager.getReporter().recordPayment(paymentOrder.currencyCode, paymentOrder.getProductName(),
					paymentOrder.getOrderSerial(), paymentOrder.productNum, channelName,"￥",
					(int)paymentOrder.getTotalPriceCent(), paySuccess);

			CashOrderRecovery.getInstance().clearOrder(context);
		}
	}
}
