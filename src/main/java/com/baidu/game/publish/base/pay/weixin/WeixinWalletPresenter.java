/*
 * Runs the WeChat wallet payment flow. For a fixed amount, doPay goes straight to an order
 * request; otherwise it first shows an amount picker, whose choice sets the order's price and then
 * requests the order. The order reply is kept in orderResult and its serial is handed to
 * CashOrderRecovery. For an H5 order, performPay opens PayWebDialog, whose answer is mapped to a
 * PayResultStatus and reported through trackPayResult. orderResult and paymentView are shared by
 * these steps, and paymentView is replaced on each run.
 */
package com.baidu.game.publish.base.pay.weixin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.account.task.PayTasks;
import com.baidu.game.publish.base.event.PerformanceTag;
import com.baidu.game.publish.base.event.StartTag;
import com.baidu.game.publish.base.event.StatManager;
import com.baidu.game.publish.base.event.TagReporter;
import com.baidu.game.publish.base.order.CashOrderRecovery;
import com.baidu.game.publish.base.paycenter.flow.NamedChannelPayFlow;
import com.baidu.game.publish.base.paycenter.view.OtherAmountPresenter;
import com.baidu.game.publish.base.paycenter.view.PayMoneyListener;
import com.baidu.game.publish.base.paycenter.util.PayErrorCheck;
import com.baidu.game.publish.base.paycenter.util.PayToast;
import com.baidu.game.publish.base.paycenter.result.PayResultStatus;
import com.baidu.game.publish.base.utils.AppInfoUtils;
import com.baidu.game.publish.base.utils.PublishLogger;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinWalletPresenter extends NamedChannelPayFlow {

    /**
     * Last order reply, read by performPay and the dialog callback; it is null until a reply
     * arrives and may stay null when the request fails.
     */
    private WeixinOrderResult orderResult;
    /**
     * Created fresh by each startPayment, so every later step has to run after it.
     */
    private OtherAmountPresenter paymentView;
    public WeixinWalletPresenter() {
        super("WeixinWallet");
    }

    @Override
    public void doPay() {
        startPayment();
    }

    /**
     * isFixedAmount picks the fixed-amount path; otherwise the amount picker runs and requests the
     * order after a choice.
     */
    private void startPayment() {
        StatManager.getInstance(viewHost.getActivity()).recordEvent("pay_wechat");

        paymentView = new OtherAmountPresenter(this.viewHost);
        if (this.orderInfo.isFixedAmount()) {
            PublishLogger.logNoticeWithTag(WeixinWalletPresenter.class.getSimpleName(),
                    "fix pay");
            startFixedAmountPay();
        } else {
            PublishLogger.logNoticeWithTag(WeixinWalletPresenter.class.getSimpleName(),
                    "nofix pay");
            startFreeAmountPay();
        }
    }

    private void startFixedAmountPay() {
        saveAmount();
        requestOrder();
    }

    private void startFreeAmountPay() {
        showPayMoneySelectView();
    }

    private void requestOrder() {
        final Context context = paymentView.getContext();
        // A WeChat version code of 0 ends the flow with the "not supported" string in a toast; no
        // request is made and no loading is shown.
        if (AppInfoUtils.getWeChatVersionCode(context)== 0) {
            String message = context.getString(ResourceUtils.getStringId(context,
                    "bdp_plugin_wx_not_support"));
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        } else {
            paymentView.showLoading();
            PayToast.logOrderRequest(WeixinWalletPresenter.class,orderInfo);
            // A false return hides the loading view and shows the request-failed toast at once;
            // true reports start tag 213.
            if (!PayTasks.requestWeixinOrder(paymentView.getContext(), channel,
                    payParams, orderInfo, new ResultCallback<WeixinOrderResult>() {

                        @Override
                        public void onCallback(int resultCode, String message, WeixinOrderResult result) {
                            PublishLogger.logNoticeWithTag(WeixinWalletPresenter.class.getSimpleName(),
                                    "requestOrder .. onCallback resultCode:" + resultCode);
                            paymentView.hideLoading();
                            // Stored before the code is checked, so after a failure orderResult
                            // holds the error reply or null.
                            orderResult = result;
                            // 用于监听用户下单是否支付成功
                            if (result != null) {
                                // The serial is passed for watching whenever a result exists, even
                                // alongside an error code.
                                CashOrderRecovery.getInstance().query(paymentView.getActivity(),
                                        result.getSerial(), orderInfo, "pay_wechat");
                            }
                            if (resultCode == 0) {
                                // Success opens the web dialog only for H5 orders; a non-H5
                                // success takes no further step here.
                                if(Boolean.TRUE.equals(orderResult.getH5())){
                                    performPay(paymentView.getActivity());
                                }
                            } else if (resultCode == 386101) {
                                ToastUtils.show(context, "此版本暂不支持插件支付");
                                TagReporter.report(paymentView.getContext(),
                                        StartTag.create(214).withState(false));
                            } else if (resultCode == 386102) {
                                // 386102 shows the server message, returns to the amount picker
                                // when the amount was free, and reports tag 214 as failed.
                                ToastUtils.show(paymentView.getContext(), message); // 充值失败 显示失败信息
                                // 充值失败返回上一级
                                if (!orderInfo.isFixedAmount()) {
                                    paymentView.showPrevious(null);
                                }
                                TagReporter.report(paymentView.getContext(),
                                        StartTag.create(214).withState(false));
                            } else if (PayErrorCheck.isFailure(resultCode)) {
                                trackPayResult(PayResultStatus.fail, message,
                                        orderResult==null ? "":orderResult.getSerial());
                            } else {
                                PayToast.showNetworkError(paymentView.getContext());
                                TagReporter.report(paymentView.getContext(),
                                        StartTag.create(214).withState(false));
                            }
                        }
                    })) {
                paymentView.hideLoading();
                PayToast.showRequestFailed(paymentView.getContext());
            } else {
                TagReporter.report(paymentView.getContext(),
                        StartTag.create(213).withState(true));
            }
        }

    }

    private void showPayMoneySelectView() {
        PublishLogger.logNoticeWithTag(WeixinWalletPresenter.class.getSimpleName(),
                "showPayMoneySelectView .");
        paymentView.setListener(new PayMoneyListener() {
            @Override
            public void onPayMoney(long money) {
                TagReporter.report(paymentView.getContext(),PerformanceTag.create(56));
                // The picked amount sets both the total and the channel price, which
                // PaymentRequest sends as TotalAmount and BankAmount.
                orderInfo.setTotalPriceCent(money);
                orderInfo.setChannelPayCent(money);
                PublishLogger.logNoticeWithTag(WeixinWalletPresenter.class.getSimpleName(),
                        "onPayMoney ." + money);
                // Each pick starts a new order request.
                requestOrder();
            }
        });
        // The picker is filled from the channel's amount list and limits before showNext displays
        // it.
        paymentView.setAmounts(channel.getAmountList(), channel.getAmountMin(), channel.getAmountMax());
        paymentView.setRateInfo(orderInfo);
        paymentView.onAmountTip(channel.getHintText());
        viewHost.showNext(paymentView, null);
    }

    protected PayResultStatus mapResultCode(int resultCode) {
        // Turns PayWebDialog codes into statuses: 0 is success, 2 fail, 3 cancel and anything else
        // submit; the dialog itself only sends 0 and 2.
        switch (resultCode) {
            case 0:
                return PayResultStatus.success;
            case 2:
                return PayResultStatus.fail;
            case 3:
                return PayResultStatus.cancel;
            default:
                return PayResultStatus.submit;
        }
    }

    protected void performPay(Activity activity) {

        PublishLogger.logNoticeWithTag(WeixinWalletPresenter.class.getSimpleName(), "performPay .");

        // With no order reply, or an empty parameter, the payment fails at once, reported with an
        // empty serial when there is no reply.
        if(orderResult==null||TextUtils.isEmpty(orderResult.getParameter())){
            trackPayResult(PayResultStatus.fail,null, orderResult==null ? "":orderResult.getSerial());
            return;
        }
        String parameter = orderResult.getParameter();
        try {
            // The parameter must be a JSON object with a "url" string. If parsing or getString
            // fails, the JSONException is only printed, so no dialog opens and no result is
            // reported.
            JSONObject parameterJson = new JSONObject(parameter);

            PayWebDialog webDialog = new PayWebDialog(activity,parameterJson.getString("url"), new PayResultCallback() {
                @Override
                public void onResult(int resultCode,String msg) {
                   trackPayResult(mapResultCode(resultCode),msg, orderResult==null ? "":orderResult.getSerial());
                }
            });
            webDialog.show();



        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
