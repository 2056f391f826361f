/*
 * Runs the Alipay SDK payment for an order string. pay rejects an empty string, and startPay sends
 * an in-progress text and then calls PayTask.payV2 on a new thread. The result travels back as a
 * Message to the handler field, which maps the SDK status to a PayResultStatus on the dispatcher.
 * The handler is bound to the thread that creates the task, so dispatcher calls happen there
 * rather than on the pay thread.
 */
package com.baidu.game.publish.base.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.baidu.game.publish.base.paycenter.view.MainThreadDispatcher;
import com.baidu.game.publish.base.paycenter.result.PayResultStatus;
import com.baidu.game.publish.base.utils.PublishLogger;
import com.baidu.game.publish.base.utils.ResourceUtils;

import java.util.Map;

/**
 * 嵌入式支付
 */
public class AlipayTask {
    /**
     * With a null dispatcher, startPay returns before a thread is started, so no payment runs
     * without a receiver for its result.
     */
    private MainThreadDispatcher<String> callback;
    private Activity activity;
    /**
     * The order string exactly as the caller passed it; it is sent unchanged to payV2.
     */
    private String orderInfo;

    private AlipayTask(Activity activity, String orderInfo, MainThreadDispatcher<String> callback) {
        this.activity = activity;
        this.orderInfo = orderInfo;
        this.callback = callback;
    }


    /**
     * call alipay sdk pay. 调用SDK支付
     */
    private void startPay() {
        if (TextUtils.isEmpty(orderInfo)) {
            callback.dispatchResult(PayResultStatus.fail,
                    this.activity.getResources().getString(ResourceUtils.getStringId(activity, "bdp_null_orderinfo")));
            return;
        }

        if (callback == null) {
            return;
        }

        // The in-progress text is sent before the pay thread starts, so it always precedes the
        // finish and result calls.
        callback.dispatchError(this.activity.getResources().getString(ResourceUtils.getStringId(activity, "bdp_payment_process_paying")));

        // 完整的符合支付宝参数规范的订单信息
        final String payInfo = orderInfo;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(activity);
                    // 调用支付接口，获取支付结果
                    Map<String, String> result = alipay.payV2(payInfo, true);
                    // The raw result map travels in msg.obj under SDK_AUTH_FLAG; any exception
                    // from the SDK call is sent as SDK_CHECK_FLAG with no payload.
                    Message msg = new Message();
                    msg.what = SDK_AUTH_FLAG;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    handler.sendEmptyMessage(SDK_CHECK_FLAG);
                }
            }
        };
        // payV2 blocks until the Alipay flow returns, so it runs on its own thread, and startPay
        // returns as soon as that thread has started.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private static final int SDK_AUTH_FLAG = 1;

    private static final int SDK_CHECK_FLAG = 5;

    /**
     * Built with the no-argument Handler constructor, so it delivers to the Looper of the thread
     * that constructs the task, and that thread must have a Looper.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            try {
                // dispatchFinish is sent first for every message, before any result.
                callback.dispatchFinish();
                @SuppressWarnings("unchecked")
                AlipayResult payResult = new AlipayResult((Map<String, String>) msg.obj);
                switch (msg.what) {
                    case SDK_AUTH_FLAG: {
                        try {
                            PublishLogger.logNoticeWithTag("Alipay trade message", payResult.toString());
                            // Status mapping: "9000" is success, "8000" is submit, "6001" is
                            // cancel and anything else is fail. Cancel and fail carry the SDK
                            // memo, or null if reading it throws. A null status throws inside this
                            // block and is reported as submit.
                            String resultInfo = payResult.getResultStatus();
                            PublishLogger.logInfoWithTag("Alipay trade status", resultInfo);
                            // 判断resultStatus 为“9000”则代表支付成功
                            if (resultInfo.equals("9000")) {
                                callback.dispatchResult(PayResultStatus.success,
                                        activity.getResources().getString(ResourceUtils.getStringId(activity, "bdp_passport_pay")));
                            } else if (resultInfo.equals("8000")) {
                                callback.dispatchResult(PayResultStatus.submit,
                                        activity.getResources().getString(ResourceUtils.getStringId(activity, "bdp_passport_pay_submit")));
                            } else if (resultInfo.equals("6001")) { // 支付取消，非失败
                                String amountTitle = null;
                                try {
                                    amountTitle = payResult.getMemo();
                                } catch (Exception e) {
                                }
                                callback.dispatchResult(PayResultStatus.cancel, amountTitle);
                            } else {
                                // 其他值就可以判断为支付失败
                                String amountTitle = null;
                                try {
                                    amountTitle = payResult.getMemo();
                                } catch (Exception e) {
                                }
                                callback.dispatchResult(PayResultStatus.fail, amountTitle);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.dispatchResult(PayResultStatus.submit, null);
                        }
                        break;
                    }
                    // An exception inside the SDK call ends as fail with no message, while an
                    // unknown message code ends as submit.
                    case SDK_CHECK_FLAG: {
                        callback.dispatchResult(PayResultStatus.fail, null);
                        break;
                    }
                    default:
                        callback.dispatchResult(PayResultStatus.submit, null);
                        break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ;
    };


    /**
     * Static entry point. synchronized covers only validation and starting the thread, because the
     * payment continues on the pay thread after this returns. An empty or null order string fails
     * at once with the null-order text, and a null dispatcher is skipped.
     */
    public static synchronized void pay(Activity activity, String orderInfo, MainThreadDispatcher<String> callback) {
        if (TextUtils.isEmpty(orderInfo)) {
            if (callback != null) {
                callback.dispatchResult(PayResultStatus.fail,
                        activity.getResources().getString(ResourceUtils.getStringId(activity, "bdp_null_orderinfo")));
            }
            return;
        }
        AlipayTask task = new AlipayTask(activity, orderInfo, callback);
        task.startPay();
    }


}
