/*
 * Runs an Alipay payment for the current order, either through the in-app Alipay SDK or by opening
 * the installed Alipay app with a link supplied by the server. doPay builds the presenter and, by
 * the fixed or free amount route, reaches chooseFastPay. chooseFastPay goes straight to doAliPay
 * unless an AliFast channel exists and the app is installed; in that case queryFastPay lets the
 * server's answer pick doAliPay, performFastPay or performAgreement in handleFastPayResponse. The
 * inherited channel field is shared state: doPay sets the AliKuai channel, performFastPay and
 * performAgreement replace it with AliFast, and performKuaiPay calls the SDK only while it holds
 * AliKuai.
 */
package com.baidu.game.publish.base.alipay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.task.PayTasks;
import com.baidu.game.publish.base.event.PerformanceTag;
import com.baidu.game.publish.base.event.StartTag;
import com.baidu.game.publish.base.event.StatManager;
import com.baidu.game.publish.base.event.TagReporter;
import com.baidu.game.publish.base.order.CashOrderRecovery;
import com.baidu.game.publish.base.payment.channel.ChannelRule;
import com.baidu.game.publish.base.paycenter.flow.MultiChannelPayFlow;
import com.baidu.game.publish.base.paycenter.view.MainThreadDispatcher;
import com.baidu.game.publish.base.paycenter.view.OtherAmountPresenter;
import com.baidu.game.publish.base.paycenter.view.PayMoneyListener;
import com.baidu.game.publish.base.paycenter.util.PayErrorCheck;
import com.baidu.game.publish.base.paycenter.util.PayToast;
import com.baidu.game.publish.base.paycenter.result.PayResultStatus;
import com.baidu.game.publish.base.payment.model.PayResponse;
import com.baidu.game.publish.base.payment.model.PayResult;
import com.baidu.game.publish.base.payment.model.PayTradeInfo;
import com.baidu.game.publish.base.utils.AppInfoUtils;
import com.baidu.game.publish.base.utils.BdpPreferences;
import com.baidu.game.publish.base.utils.PublishLogger;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.ToastUtils;
import com.baidu.game.publish.base.widget.ConfirmDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AlipayPayHandler extends MultiChannelPayFlow {

    /**
     * Created fresh by each doPay call; every other method reads its context, activity and loading
     * state from it, so none of them may run before doPay.
     */
    private OtherAmountPresenter view;
    /**
     * The broadcast receiver currently registered with viewHost, or null. registerResultReceiver
     * keeps at most one registered, and the receiver clears this field itself when it fires.
     */
    private BroadcastReceiver resultReceiver;


    /**
     * Opens the Alipay app on a deep link whose url parameter is the URL-encoded trade
     * description, then waits for the outcome broadcast. If the app is missing, the payment is
     * reported as failed with the not-installed text and the order serial.
     */
    private void launchAlipayApp(PayTradeInfo tradeInfo) {
        //判断手机上面是否安装了支付宝
        if (AppInfoUtils.isPackageInstalled(view.getContext(), "com.eg.android.AlipayGphone")) {
            StringBuilder scheme = new StringBuilder();
            scheme.append("alipays://platformapi/startapp?appId=20000067&url=");

            try {
                String url = URLEncoder.encode(tradeInfo.getDescription(), "utf-8");
                scheme.append(url);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent();
            // Setting the package limits resolution to the Alipay app, so no other handler of the
            // alipays scheme can receive the intent.
            intent.setPackage("com.eg.android.AlipayGphone");
            intent.setData(Uri.parse(scheme.toString()));
            view.getActivity().startActivity(intent);
            // The receiver is registered only after the app has been started; the payment result
            // arrives later as a broadcast, not through this call.
            registerResultReceiver(tradeInfo);
        } else {
            //未安装支付宝,支付失败
            trackPayResult(PayResultStatus.fail,
                    ResourceUtils.getStringByName(view.getContext(),
                            "bdp_paycenter_alifast_confirm_not_installed")
                    , tradeInfo == null ? "" : tradeInfo.getName());
        }
    }


    /**
     * 支付宝快捷支付
     */
    private void performKuaiPay(final PayResult payResult) {
        // Records the order serial with CashOrderRecovery before paying, then hands the
        // server-issued pay code to AlipayTask. The SDK call happens only when the shared channel
        // is still the AliKuai one.
        PublishLogger.logNoticeWithTag("GamePublishSDK", "performKuaiPay .");
        // 记录支付奇点
        CashOrderRecovery.getInstance().query(view.getContext(), payResult.getPayMessage(), orderInfo, "pay_alipayquick");

        if ("AliKuai".equals(channel.getChannelId()) && payResult != null) {
            PublishLogger.logNoticeWithTag(AlipayPayHandler.class.getSimpleName(), "paychannel id .AliKuai");
            // The callbacks work as follows: onResult passes the SDK outcome and the order serial
            // to trackPayResultWithMode, onFinish hides the loading status, and onError shows its
            // text as a loading status.
            AlipayTask.pay(view.getActivity(), payResult.getPayCode(), new MainThreadDispatcher<String>() {

                @Override
                public void onResult(PayResultStatus result, String data) {
                    trackPayResultWithMode(result, data, payResult == null ? "" : payResult.getPayMessage(), 0);
                }

                @Override
                public void onFinish() {
                    view.loadStatusHide();
                }

                @Override
                public void onError(String msg) {
                    view.loadStatusShow(msg);
                }
            });
            // This runs as soon as AlipayTask.pay returns, which is before the SDK result, because
            // the payment itself continues on a background thread.
            reportSubmitFailure();
        }
    }

    /**
     * Listens for the result broadcast sent after the Alipay app flow. An earlier receiver is
     * unregistered first, so repeated launches never leave two receivers reporting the same
     * payment.
     */
    private void registerResultReceiver(final PayTradeInfo tradeInfo) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.baidu.bdgame.sdk.ali.action");
        if (resultReceiver != null) {
            viewHost.unregisterBroadcastReceiver(resultReceiver);
        }
        viewHost.registerBroadcastReceiver(resultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver removes itself on the first broadcast, so each launch reports at
                // most one result.
                viewHost.unregisterBroadcastReceiver(this);
                resultReceiver = null;
                // The status arrives as a serialized PayResultStatus extra. Only cancel gets a
                // message; every other status is reported with an empty message and the order
                // serial.
                PayResultStatus result = (PayResultStatus) intent.getSerializableExtra("RESULT_STATUS");
                String message = "";
                if (result == PayResultStatus.cancel) {
                    message = ResourceUtils.getStringByName(context, "bdp_passport_pay_cancel");
                }
                trackPayResult(result, message, tradeInfo != null ? tradeInfo.getName() : "");
            }
        }, intentFilter);
    }


    /**
     * Fast pay, chosen from the mode dialog: it switches the shared channel to AliFast, asks the
     * server for trade info and acts on the status number returned in that info.
     */
    private void performFastPay(final PayResponse responseCode) {
        PublishLogger.logNoticeWithTag("GamePublishSDK", "performFastPay .");
        // 记录支付奇点
        StatManager.getInstance(view.getContext()).recordEvent("pay_alipayfast");

        // From here on, the shared channel field holds the AliFast channel until doPay runs again.
        channel = findChannel("AliFast");

        view.showLoading();
        boolean started = PayTasks.payWithChannel(view.getContext(), channel, payParams, orderInfo, new ResultCallback<PayTradeInfo>() {

            @Override
            public void onCallback(int resultCode, String statusMsg, PayTradeInfo tradeInfo) {

                PublishLogger.logNoticeWithTag("GamePublishSDK", "performFastPay .. onCallback resultCode:" + resultCode);
                if (tradeInfo != null) {
                    // The returned order serial is recorded for recovery only when trade info came
                    // back, and before any result handling.
                    CashOrderRecovery.getInstance().query(view.getContext(), tradeInfo.getName(), orderInfo, "pay_alipayfast");
                }

                view.hideLoading();
                if (resultCode == 0 && tradeInfo != null) {
                    // The amount field is read as a status code, not a sum of money. For example,
                    // 1 means the app must confirm, so the description is opened as a link and the
                    // message is toasted; 0 is an immediate success; any other value, such as 2,
                    // is a failure.
                    int status = tradeInfo.getAmount();
                    switch (status) {
                        case 1: //secondConfirm
                            launchAlipayApp(tradeInfo);
                            ToastUtils.show(view.getContext(), statusMsg);
                            break;
                        case 0: //success
                            trackPayResultWithMode(PayResultStatus.success, statusMsg, tradeInfo.getName(), 1);
                            break;
                        default://fail
                            trackPayResult(PayResultStatus.fail, statusMsg, tradeInfo.getName());
                            ToastUtils.show(view.getContext(), statusMsg);
                            break;
                    }
                } else if (PayErrorCheck.isServerError(resultCode)) {
                    trackPayResult(PayResultStatus.fail, statusMsg, tradeInfo == null ? "" : tradeInfo.getName());
                } else {
                    PayToast.showNetworkError(view.getContext());
                    TagReporter.report(view.getContext(), StartTag.create(212).withState(false));
                }
            }
        });
        // A false result means the request was not started. The loading view shown above is hidden
        // here and a request-failed toast replaces the callback path.
        if (!started) {
            view.hideLoading();
            PayToast.showRequestFailed(view.getContext());
        } else {
            TagReporter.report(view.getContext(), StartTag.create(211).withState(true));
        }
    }

    /**
     * 快捷走这里
     */
    private void chooseFastPay() {
        // Both conditions are needed for the server-chosen mode. Without an AliFast channel, or
        // without the Alipay app installed, the flow falls back to the SDK path in doAliPay.
        if (findChannel("AliFast") != null && AppInfoUtils.isPackageInstalled(view.getContext(),
                "com.eg.android.AlipayGphone")) {
            queryFastPay();
        } else {
            doAliPay();
        }
    }

    /**
     * Agreement pay, chosen from the open-agreement dialog. Like performFastPay, it switches to
     * the AliFast channel and requests trade info, but on success it always opens the Alipay app
     * with the returned description, whatever the status value.
     */
    private void performAgreement() {
        PublishLogger.logNoticeWithTag("GamePublishSDK", "performAgreement .");
        channel = findChannel("AliFast");
        view.showLoading();
        boolean started = PayTasks.payWithChannel(view.getContext(), channel, payParams, orderInfo, new ResultCallback<PayTradeInfo>() {
            @Override
            public void onCallback(int resultCode, String statusMsg, PayTradeInfo tradeInfo) {

                PublishLogger.logNoticeWithTag("GamePublishSDK", "performAgreement .. onCallback resultCode:" + resultCode);
                view.hideLoading();
                if (resultCode == 0 && tradeInfo != null) {
                    launchAlipayApp(tradeInfo);
                } else if (PayErrorCheck.isServerError(resultCode)) {
                    trackPayResult(PayResultStatus.fail, statusMsg, tradeInfo == null ? "" : tradeInfo.getName());
                } else {
                    PayToast.showNetworkError(view.getContext());
                    TagReporter.report(view.getContext(), StartTag.create(212).withState(false));
                }
            }
        });

        if (!started) {
            view.hideLoading();
            PayToast.showRequestFailed(view.getContext());
        } else {
            TagReporter.report(view.getContext(), StartTag.create(211).withState(true));
        }
    }

    /**
     * SDK path: asks the server to check the order parameters against the current channel and, on
     * success, passes the resulting order serial and pay code to performKuaiPay.
     */
    private void doAliPay() {
        // 记录支付奇点
        StatManager.getInstance(view.getContext()).recordEvent("pay_alipayquick");
        view.showLoading();
        PayToast.logOrderRequest(AlipayPayHandler.class, orderInfo);
        boolean result = PayTasks.requestParameterCheck(view.getContext(), channel, payParams, orderInfo, new ResultCallback<PayResult>() {
            @Override
            public void onCallback(int resultCode, String statusMsg, PayResult payResult) {
                PublishLogger.logNoticeWithTag("GamePublishSDK", "doAliPay .. onCallback resultCode:" + resultCode);
                view.hideLoading();
                // Only resultCode 0 continues to the SDK. A server error fails the payment with
                // the order serial if one was returned; any other code shows a network-error toast
                // and reports a tag.
                if (resultCode == 0) {
                    performKuaiPay(payResult);
                } else if (PayErrorCheck.isServerError(resultCode)) {
                    trackPayResult(PayResultStatus.fail, statusMsg, payResult == null ? "" : payResult.getPayMessage());
                } else {
                    PayToast.showNetworkError(view.getContext());
                    TagReporter.report(view.getContext(), StartTag.create(212).withState(false));
                }
            }
        });

        if (!result) {
            view.hideLoading();
            PayToast.showRequestFailed(view.getContext());
        } else {
            TagReporter.report(view.getContext(), StartTag.create(211).withState(true));
        }
    }

    /**
     * Asks the server, through requestCashPay with the current AliKuai channel, which Alipay mode
     * to offer; a successful response is routed by its code in handleFastPayResponse.
     */
    private void queryFastPay() {
        view.showLoading();
        PayToast.logOrderRequest(AlipayPayHandler.class, orderInfo);

        boolean result = PayTasks.requestCashPay(view.getContext(), channel, payParams, orderInfo, new ResultCallback<PayResponse>() {
            @Override
            public void onCallback(int resultCode, String statusMsg, PayResponse response) {
                PublishLogger.logNoticeWithTag(AlipayPayHandler.class.getSimpleName(), "fastQuery .. onCallback resultCode:" + resultCode);
                view.hideLoading();
                if (resultCode == 0) {
                    handleFastPayResponse(response);
                } else if (PayErrorCheck.isServerError(resultCode)) {
                    trackPayResult(PayResultStatus.fail, statusMsg, response != null && response.getResult() != null ? response.getResult().getPayMessage() : "");
                } else {
                    // Unlike the other requests in this class, a network error here reports no
                    // tag, and a failed start shows only the request-failed toast.
                    PayToast.showNetworkError(view.getContext());
                }
            }
        });
        if (!result) {
            view.hideLoading();
            PayToast.showRequestFailed(view.getContext());
        }
    }


    /**
     * A fixed amount skips the amount picker: saveAmount runs first, then chooseFastPay.
     */
    private void startFixedAmountPay() {
        saveAmount();
        chooseFastPay();
    }

    //非定额充值
    private void startFreeAmountPay() {
        showPayMoneySelectView();
    }

    /**
     * Free amount: shows the amount picker, bounded by the channel's amount list, minimum and
     * maximum. The chosen value, in cents, becomes both the order total and the channel pay amount
     * before chooseFastPay runs.
     */
    private void showPayMoneySelectView() {
        PublishLogger.logNoticeWithTag(AlipayPayHandler.class.getSimpleName(), "showPayMoneySelectView .");
        view.setListener(new PayMoneyListener() {

            @Override
            public void onPayMoney(long payMoney) {
                TagReporter.report(view.getContext(), PerformanceTag.create(21));
                // Both fields receive the same value; for example, picking 600 sets the total and
                // the channel pay amount to 600 cents.
                orderInfo.setTotalPriceCent(payMoney);
                orderInfo.setChannelPayCent(payMoney);
                PublishLogger.logNoticeWithTag(AlipayPayHandler.class.getSimpleName(), "onPayMoney ." + payMoney);
                chooseFastPay();
            }

        });

        view.setAmounts(channel.getAmountList(),
                channel.getAmountMin(), channel.getAmountMax());
        view.setRateInfo(orderInfo);
        view.onAmountTip(channel.getHintText());

        // The picker is pushed as the next view without extra arguments; the listener set above is
        // what resumes the payment.
        viewHost.showNext(view, null);
    }

    /**
     * Routes the server's mode answer. Code 1 offers a choice between SDK pay and fast pay, code 2
     * offers the payment agreement to a logged-in user, and code 0 or any other code does nothing.
     */
    protected void handleFastPayResponse(final PayResponse response) {
        final Context context = view.getContext();
        int code = response.getCode();
        switch (code) {
            case 0:
                break;
            //支付宝快捷
            case 1:
                // The styled confirm button, labelled with the "bdp_no" text, keeps the SDK path
                // through doAliPay. The cancel button, labelled with the "bdp_yes" text, goes to
                // performFastPay with this response.
                final ConfirmDialog dialog = new ConfirmDialog(view.getActivity());
                dialog.setContent(ResourceUtils.getStringByName(context, "bdp_paycenter_alifast_confirm_pay_content"))
                        .setConfirmButtonStyled(ResourceUtils.getStringByName(context, "bdp_no"),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(final View view) {
                                        dialog.dismiss();
                                        doAliPay();
                                    }
                                }, ConfirmDialog.ButtonStyle.notSuggestion)
                        .setCancelButton(ResourceUtils.getStringByName(context, "bdp_yes"),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(final View view) {
                                        dialog.dismiss();
                                        performFastPay(response);
                                    }
                                });
                dialog.show();
                break;
            //支付宝协议支付
            case 2:
                final LoginUser loggedUser = AccountManager.getInstance().getCurrentUser();
                // The agreement offer is keyed by account uid, so each account keeps its own
                // decline time. With no logged-in user, or an empty uid, the pay activity is
                // finished instead.
                if (loggedUser != null && !TextUtils.isEmpty(loggedUser.getUid())) {
                    final String account = loggedUser.getUid();
                    long date = BdpPreferences.getAliFastPayAbandonDate(context, account);
                    final long currentTime = System.currentTimeMillis();
                    // 5184000000 ms is 60 days (60 × 24 × 3600 × 1000). An account that declined
                    // less than that long ago goes straight to SDK pay without seeing the dialog.
                    if ((currentTime - date) < 5184000000L) { //两个月之内,走老流程
                        doAliPay();
                    } else {
                        final ConfirmDialog confirmDialog = new ConfirmDialog(view.getActivity());
                        confirmDialog.setContent(ResourceUtils.getStringByName(context, "bdp_paycenter_alifast_confirm_open_content"))
                                .setConfirmButtonStyled(ResourceUtils.getStringByName(context, "bdp_paycenter_alifast_confirm_open_no"),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(final View view) {
                                                confirmDialog.dismiss();
                                                // Declining stores the current time, which
                                                // suppresses this dialog for the account for the
                                                // next 60 days.
                                                BdpPreferences.setAliFastPayAbandonDate(context, account, System.currentTimeMillis());
                                                doAliPay();
                                            }
                                        }, ConfirmDialog.ButtonStyle.notSuggestion)
                                .setCancelButton(ResourceUtils.getStringByName(context, "bdp_paycenter_alifast_confirm_open_yes"),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(final View view) {
                                                confirmDialog.dismiss();
                                                performAgreement();
                                                if (!orderInfo.isFixedAmount()) {
                                                    // The qualified AlipayPayHandler.this.view is needed
                                                    // because the click parameter named view shadows the
                                                    // field. For a free amount, the presenter goes back
                                                    // to its previous view after the agreement request
                                                    // has been started.
                                                    AlipayPayHandler.this.view.showPrevious(null);
                                                }
                                            }
                                        });
                        confirmDialog.show();
                    }
                } else {
                    view.finishActivityFromController();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void doPay() {
        // A new presenter is created on every call, so each doPay starts from fresh view state;
        // the channel is reset to AliKuai, whose limits the amount picker uses.
        view = new OtherAmountPresenter(viewHost);
        channel = findChannel("AliKuai");

        // performance test
        TagReporter.report(view.getContext(), PerformanceTag.create(20));

        if (orderInfo.isFixedAmount()) {
            PublishLogger.logNoticeWithTag(AlipayPayHandler.class.getSimpleName(), "fix pay");
            startFixedAmountPay();
        } else {
            PublishLogger.logNoticeWithTag(AlipayPayHandler.class.getSimpleName(), "nofix pay");
            startFreeAmountPay();
        }

    }
}
