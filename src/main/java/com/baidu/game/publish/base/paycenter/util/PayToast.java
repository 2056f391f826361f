/*
 * Static helpers for payment-center feedback. Most methods show a short toast whose text is looked
 * up by resource name through ResourceUtils. showToast displays a literal message instead.
 * logOrderRequest writes an order's channel and total cent amounts to the log, tagged with the
 * calling class's simple name.
 */
package com.baidu.game.publish.base.paycenter.util;

import android.content.Context;
import android.widget.Toast;

import com.baidu.game.publish.base.payment.model.PaymentOrder;
import com.baidu.game.publish.base.utils.PublishLogger;
import com.baidu.game.publish.base.utils.ResourceUtils;

public class PayToast {

	public static void showMoneyOnlyNumberTip(Context context) {
		showResToast(context, "bdp_paycenter_pay_money_only_number");
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void logOrderRequest(Class<?> sender, PaymentOrder order) {
		// Tags all three lines with the sender's simple class name so they can be grouped in the
		// log.
		PublishLogger.logNoticeWithTag(sender.getSimpleName() , "requestOrder .. ");
		PublishLogger.logNoticeWithTag(sender.getSimpleName() , "ChannelPayCent :" + order.getChannelPayCent());
		PublishLogger.logNoticeWithTag(sender.getSimpleName() , "TotalPriceCent :" + order.getTotalPriceCent());
	}


	public static void showChannelError(Context context) {
		showResToast(context, "bdp_paycenter_tips_paychannel_error");
	}

	public static void showResToast(Context context, String message) {
		// The name is first resolved to a string resource id, and that id is then passed to
		// Toast.makeText's resource-id overload, not shown as literal text.
		Toast.makeText(context, ResourceUtils.getStringId(context, message), Toast.LENGTH_SHORT).show();
	}

	public static void showRequestFailed(Context context) {
		showResToast(context, "bdp_paycenter_tips_request_fali");
	}
	
	public static void showNetworkError(Context context) {
		showResToast(context, "bdp_paycenter_tip_payment_network_error");
	}
	
	public static void showUnorderedTip(Context context) {
		showResToast(context, "bdp_paycenter_tips_un_order");
	}
}
