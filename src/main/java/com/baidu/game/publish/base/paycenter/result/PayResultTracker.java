/*
 * Follows a submitted payment order to a final result. The constructors cap the timeout at 180
 * seconds and convert it to milliseconds. startPolling first reports a pending result (code -3003)
 * to the host, then starts PollHandler. PollHandler queries the order through PayTasks.queryOrder
 * and retries at doubling intervals while the order is not yet found. Once the order succeeds,
 * fails, the query fails or the time runs out, finishWith calls showResult. showResult can let the
 * initial status override the polled one, builds the highlighted message and shows a
 * PayResultDialog that finishes the whole flow. It then sets the host callback to 0, -3002 or
 * -3003.
 */
package com.baidu.game.publish.base.paycenter.result;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.baidu.game.publish.base.CancellableCallback;
import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.account.task.PayTasks;
import com.baidu.game.publish.base.controller.ControllerManager;
import com.baidu.game.publish.base.event.StatManager;
import com.baidu.game.publish.base.order.PaymentOrderManager;
import com.baidu.game.publish.base.payment.channel.PaymentChannel;
import com.baidu.game.publish.base.paycenter.flow.PayFlow;
import com.baidu.game.publish.base.payment.model.PayChannel;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.payment.model.PaymentOrder;
import com.baidu.game.publish.base.payment.widget.PayResultDialog;
import com.baidu.game.publish.base.utils.PublishLogger;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.widget.LoadingDialog;

// 轮训获取订单状态
public class PayResultTracker {
	/**
	 * Polling budget in milliseconds, at most 180000; startPolling swaps it for 3000 in its
	 * fallback branch.
	 */
	private long timeoutMillis;
	private ControllerManager host;
	private PaymentChannel payParam;
	private PaymentOrder orderInfo;
	/**
	 * Initial status from the caller. If it is fail, cancel or notSupport, it overrides any polled
	 * outcome except success.
	 */
	public PayResultStatus status;
	/**
	 * Only used to pick the AliPay statistics event; it stays 0 when the eight-argument
	 * constructor is used.
	 */
	private int payMode;
	/**
	 * Text used when an initial failure overrides the polled outcome, for the pending report and
	 * as the timeout message.
	 */
	private String defaultMessage;

	private PollHandler pollHandler;
	private LoadingDialog loadingDialog;

	public PayResultTracker(PayFlow orderTask, ControllerManager host,
							PayResultStatus initialStatus, PaymentOrder orderInfo,
							PaymentChannel payParam, int timeoutSeconds,
							String message, String orderNo) {
		this.host = host;
		this.status = initialStatus;
		this.orderInfo = orderInfo;
		// For example, 300 becomes 180, which gives 180000 ms; values up to 180 pass through
		// unchanged.
		timeoutSeconds = timeoutSeconds > 180 ? 180
				: timeoutSeconds;
		this.timeoutMillis = timeoutSeconds * 1000;
		this.defaultMessage = message;
		this.payParam = payParam;
		this.pollHandler = new PollHandler(this, orderNo);
		this.loadingDialog = new LoadingDialog(host.getActivity());
	}

	public PayResultTracker(PayFlow orderTask, ControllerManager host,
							PayResultStatus initialStatus, PaymentOrder orderInfo,
							PaymentChannel payParam, int timeoutSeconds,
							String message, String orderNo, int payMode) {
		this.host = host;
		this.status = initialStatus;
		this.orderInfo = orderInfo;
		timeoutSeconds = timeoutSeconds > 180 ? 180
				: timeoutSeconds;
		this.timeoutMillis = timeoutSeconds * 1000;
		this.defaultMessage = message;
		this.payParam = payParam;
		this.pollHandler = new PollHandler(this, orderNo);
		this.loadingDialog = new LoadingDialog(host.getActivity());
		this.payMode = payMode;
	}

	private void showResult(PayResultStatus status, String message, String channel) {
		int code = 0;
		Spannable contentSpan = null;
		final Context activity = host.getActivity();

		// Under an initial failure, a polled success still wins but with its message emptied, so
		// the default success text is used. Any other polled status is replaced by the initial
		// status and defaultMessage.
		if (this.status == PayResultStatus.fail
				|| this.status == PayResultStatus.cancel
				|| this.status == PayResultStatus.notSupport) {
			if (status == PayResultStatus.success) {
				message = "";
			} else {
				status = this.status;
				message = this.defaultMessage;
			}
		}
		PayResultStatus finalStatus = status;

		switch (finalStatus) {
			case success: {
				code = 0;
				// 上报支付
				reportPaySuccess();
				if (TextUtils.isEmpty(message)) {
					message = host.getActivity().getString(
							ResourceUtils.getStringId(host.getActivity(), "bdp_passport_pay"));
				}

				String prodName = orderInfo.getProductName();
				// With a product name, the text is the formatted success tip, then ", ", then the
				// message. The first occurrence of the name is coloured orange.
				if(!TextUtils.isEmpty(prodName)){

					StringBuilder builder = new StringBuilder();
					builder.append(
							host.getActivity().getString(ResourceUtils.getStringId(
									host.getActivity(), "bdp_paycenter_pay_result_notify_success_tip"), prodName))
							.append(", ").append(message);

					String d = builder.toString();
					contentSpan = new SpannableString(d);
					int start = d.indexOf(prodName);
					// If the formatted tip does not contain the product name, indexOf returns -1
					// and the text stays uncoloured.
					if (start != -1) {
						int color = activity.getResources().getColor(
								ResourceUtils.getColorId(activity, "bdp_orange"));
						ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
								color);
						contentSpan.setSpan(foregroundColorSpan, start, start
								+ prodName.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				} else {
					contentSpan = new SpannableString(message);
				}

				break;
			}

			case fail:
			case cancel:
			case notSupport: {
				// All three failure statuses map to code -3002 and record the order as
				// unsuccessful with an empty channel.
				code = -3002;
				if (TextUtils.isEmpty(message)) {
					message = host.getActivity().getString(
							ResourceUtils.getStringId(host.getActivity(), "bdp_passport_pay_fail"));
				}
				SpannableString span = new SpannableString(message);
				PaymentOrderManager.getInstance().recordOrder(host.getActivity(),
						orderInfo, "", false);
					contentSpan = span;
				break;
			}

			default:
			// Any status not handled above falls through to the submit case and is reported as
			// still pending with -3003.
			case submit: {
				code = -3003;
				if (TextUtils.isEmpty(message)) {
					message = host.getActivity().getString(
							ResourceUtils.getStringId(host.getActivity(), "bdp_passport_pay_submit"));
				}
				SpannableString span = new SpannableString(message);
					contentSpan = span;
				break;
			}
		}

		PayResultDialog dialog = new PayResultDialog(host.getActivity(), finalStatus,
				contentSpan, channel, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				host.finishAll();
			}
		});
		dialog.show();
		// The PayOrderInfo returned to the caller is read from the activity intent's "order"
		// extra, not from orderInfo.
		PayOrderInfo payOrderInfo = host.getActivity().getIntent()
				.getParcelableExtra("order");
		// This comes after the -3003 that reportPendingSubmit set before polling began.
		host.setCallbackResult(code, message, payOrderInfo);
	}

	private void reportPaySuccess() {
		// Without a channel, neither the success events nor the order record are written.
		if (payParam == null)
			return;
		StatManager.getInstance(host.getActivity()).recordEvent("pay_success");
		// Never reassigned below, so the successful order is recorded with an empty channel
		// string.
		String channel = "";
		if ("AliPay".equals(payParam.getChannelId())) {
			// payMode 1 counts as fast pay and 0 as quick pay; other values log no AliPay-specific
			// event.
			if (payMode == 1) {
				StatManager.getInstance(host.getActivity()).recordEvent(
						"pay_alipayfast_success");
			} else if (payMode == 0) {
				StatManager.getInstance(host.getActivity())
						.recordEvent("pay_alipayquick_success");// 支付宝（快捷）支付成功计入此事件
			}
		} else if ("WeixinWallet".equals(payParam.getChannelId())) {
			StatManager.getInstance(host.getActivity()).recordEvent(
					"pay_wechat_success");
		} else if ("BaiduBeanPay".equals(payParam.getChannelId())) {
			StatManager.getInstance(host.getActivity()).recordEvent(
					"pay_baidu_coin_success");
		} else if ("VoucherPay".equals(payParam.getChannelId())) {
			StatManager.getInstance(host.getActivity()).recordEvent(
					"pay_voucher_success");
		}

		PaymentOrderManager.getInstance().recordOrder(host.getActivity(), orderInfo, channel, true);
	}

	private void reportPendingSubmit() {
		PayOrderInfo payOrderInfo = host.getActivity().getIntent()
				.getParcelableExtra("order");
		String message = this.defaultMessage;
		if (TextUtils.isEmpty(message)) {
			message = host.getActivity().getString(
					ResourceUtils.getStringId(host.getActivity(), "bdp_passport_pay_submit"));
		}

		// Set before any query runs, so the caller already holds a pending result if polling never
		// finishes.
		host.setCallbackResult(-3003, message, payOrderInfo);
	}

	public void startPolling() {
		// Normal path: a non-zero budget and an initial status that is not a failure, so polling
		// uses the full timeout.
		if (timeoutMillis != 0
				&& status != PayResultStatus.fail
				&& status != PayResultStatus.cancel
				&& status != PayResultStatus.notSupport) {
			this.reportPendingSubmit();
			this.pollHandler.startQuery();
		} else {
			this.reportPendingSubmit();
			// Fallback for a zero timeout or an initial failure: poll for 3 seconds. lastStatus is
			// set so that a timeout ends with the initial status and defaultMessage.
			this.timeoutMillis = 1000 * 3;
			this.pollHandler.lastStatus = this.status;
			this.pollHandler.startQuery();
		}
	}

	/**
	 * Each message it receives starts one order query. The no-argument Handler constructor binds
	 * it to the Looper of the thread that creates the tracker.
	 */
	private static class PollHandler extends Handler {

		private PayResultTracker owner;
		public PollHandler(PayResultTracker owner, String orderId) {
			this.owner = owner;
			this.orderNo = orderId;
		}

		/**
		 * Set only in startPolling's fallback branch; otherwise it stays null and a timeout ends
		 * as submit.
		 */
		public PayResultStatus lastStatus;

		/**
		 * Doubles after each not-found result; startQuery resets it to 2000.
		 */
		private long pollInterval = 2000L;
		private long startTime;
		private String orderNo;

		private void onQueryResult(int returnCode, String msg, PayChannel info) {
			if (returnCode == 0 && info != null) {
				// The returned channel type is read as the order state: 0 means not found yet, 1
				// means paid, anything else means failed.
				int orderStatus = info.getChannelType();
				if (orderStatus == 0) {
					// 未查询到订单，继续轮询直到超时，每次间隔翻倍
					// 按实际经过的时间计算剩余时间，总共不能超过设置的超时时间
					long timeMillsUsed = SystemClock.elapsedRealtime() - startTime;
					// Example with a 10000 ms budget, ignoring query time: 0 ms waits 2000, 2000
					// ms waits 4000, and 6000 ms waits only the remaining 4000. At 10000 ms the
					// remaining time is zero or less, so polling stops.
					long remainTime = owner.timeoutMillis - timeMillsUsed;
					PublishLogger.logNoticeWithTag(PollHandler.class.getSimpleName(),
							"remainingTime:" + remainTime);
					if (remainTime <= 0) {
						if (lastStatus != null) {
							finishWith(lastStatus, owner.defaultMessage, null);
						} else {
							finishWith(PayResultStatus.submit, null,
									info.getChannelName());
						}
					}else {
						// Capping the delay at the remaining time makes the last query land at the
						// deadline rather than after it.
						sendEmptyMessageDelayed(0, remainTime > pollInterval ? pollInterval : remainTime);
						pollInterval = pollInterval * 2;

					}

				} else if (orderStatus == 1) {
					// 已找到订单
					finishWith(PayResultStatus.success,
							info.getChannelId(),
							info.getChannelName());
				} else {
					// 支付失败
					finishWith(PayResultStatus.fail,
							info.getChannelId(),
							null);
				}
			} else {
				// 查询失败，按已提交处理
				finishWith(PayResultStatus.submit, null, null);
			}
		}

		private void finishWith(PayResultStatus status, String statData, String message) {
			// The result dialog is shown before the loading dialog is hidden.
			owner.showResult(status, statData, message);
			owner.loadingDialog.hide();
		}

		/**
		 * 轮询任务调用
		 */
		public void startQuery() {
			owner.loadingDialog.showMessageRes(
					ResourceUtils.getStringId(owner.host.getActivity(),
							"bdp_dialog_loading_pay_result"));
			// Resets the interval and start time so a restarted poll gets its full budget again.
			pollInterval = 2000L;
			startTime = SystemClock.elapsedRealtime();
			// The first query runs at once; later ones are scheduled from onQueryResult.
			sendEmptyMessage(0);
		}

		@Override
		public void handleMessage(Message msg) {
			// Wrapped so the host can discard the callback: it is registered through
			// addDiscardCallback below.
			CancellableCallback cb = CancellableCallback.wrap(new ResultCallback<PayChannel>() {

				@Override
				public void onCallback(int returnCode, String msg, PayChannel info) {
					onQueryResult(returnCode, msg, info);
				}
			});

			boolean isQuerySuccess = PayTasks.queryOrder(owner.host
					.getActivity(), orderNo, cb);
			if (!isQuerySuccess) {
				// If queryOrder returns false, the order is reported as submitted right away and
				// polling stops.
				finishWith(PayResultStatus.submit, null, null);
			}else {
				owner.host.addDiscardCallback(cb);
			}

		}
	}
}
