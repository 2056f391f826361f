/*
 * Drives a Google Play purchase from start to finish. start creates the billing controller if
 * needed, checks Play services, then registers listeners on the controller and shows it. A SKU
 * query result sets currency and price on the order, the order is registered with the server
 * through PayTasks.payOrder, and only then is the billing flow launched. Purchases returned by
 * Google go through handlePurchase for server verification, and a successful consume finishes with
 * 0 and clears the stored order. Failure paths report a tag-57 status and most finish with -3002;
 * cancellation finishes with -3001.
 */
package com.baidu.game.publish.pay;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.account.task.PayTasks;
import com.baidu.game.publish.base.controller.ControllerManager;
import com.baidu.game.publish.base.event.PerformanceTag;
import com.baidu.game.publish.base.event.StatManager;
import com.baidu.game.publish.base.event.TagReporter;
import com.baidu.game.publish.base.paycenter.result.PayResultStatus;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.utils.PublishLogger;
import com.baidu.game.publish.base.utils.ResourceUtils;

import java.util.List;

public class GooglePayFlow extends BaseGooglePlayFlow {

    private static final String TAG = "GooglePayFlow";

    private ControllerManager viewControllerManager;

    /**
     * Built at construction but called only after consumePurchase, by which time initView has set
     * vc and context.
     */
    protected ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                PublishLogger.logNoticeWithTag(TAG, "onConsumeResponse: 消费成功 -> " + billingResult.getResponseCode());
                TagReporter.report(context, PerformanceTag.create(57).setStatus(PayResultStatus.success, "", getOrderInfo().getCooperatorOrderSerial()));
                StatManager.getInstance(context).recordEvent("bd_sdk_pay_success");
                vc.setFinishActivityCallbackResult(0, context.getString(ResourceUtils.getStringId(context, "bdp_pay_success")), getOrderInfo());
                // Removes the order saved under this token by handlePurchase once the purchase is
                // consumed.
                PayOrderInfo.clearFromStorage(context, purchaseToken);
            } else {
                // On a failed consume the stored order is not cleared, and the activity finishes
                // with -3002.
                PublishLogger.logNoticeWithTag(TAG, "onConsumeResponse: 消费失败 -> " + billingResult.getResponseCode() + ": " + billingResult.getDebugMessage());
                String msg = billingResult.getResponseCode() + ": 消费失败";
                TagReporter.report(context, PerformanceTag.create(57).setStatus(PayResultStatus.fail, msg, getOrderInfo().getCooperatorOrderSerial()));
                vc.setFinishActivityCallbackResult(-3002, context.getString(ResourceUtils.getStringId(context, "bdp_pay_failed")), getOrderInfo());
            }
        }
    };

    /**
     * The listeners are registered before showNext so they are already in place when the
     * controller's billing callbacks arrive.
     */
    private void StartView() {

        StatManager.getInstance(mViewCtrlManager.getActivity()).recordEvent("pay_wechat");
        // The controller passes this listener to consumeAsync, so consume results come back here.
        vc.setConsumeListener(consumeListener);

        vc.setQuerySkuDetailListener(new BaseGooglePlayViewController.QuerySkuDetailListener() {
            @Override
            public void onFailed(int code, String message) {

                // With code 3 and an empty message this gives "3: Query Sku failed".
                String msg = code + ": " + (TextUtils.isEmpty(message) ? "Query Sku failed" : message);
                TagReporter.report(context, PerformanceTag.create(57).setStatus(PayResultStatus.fail, msg, getOrderInfo().getCooperatorOrderSerial()));
                vc.setFinishActivityCallbackResult(-3002, context.getString(ResourceUtils.getStringId(context, "bdp_pay_failed")), getOrderInfo());
            }

            @Override
            public void onSuccess(List<SkuDetails> skuDetails) {
                // 获得第一个sku的详情
                final SkuDetails skuDetail = skuDetails.get(0);

                // The order takes the currency of the first SKU; the controller queries a single
                // product id and calls onSuccess only with a non-empty list.
                getOrderInfo().setCurrencyCode(skuDetail.getPriceCurrencyCode());
                // Micros divided by 10000 give cents: 990000 micros (0.99) becomes 99. Integer
                // division drops any fraction of a cent.
                getOrderInfo().setTotalPriceCent(skuDetail.getPriceAmountMicros() / 10000);//GooglePlay内部是 单位*10^6

                // The server must accept the order before Google's purchase UI is opened;
                // resultCode 0 means it was accepted.
                PayTasks.payOrder(context,
                         getOrderInfo(),
                        new ResultCallback<Void>() {
                            @Override
                            public void onCallback(int resultCode, String resultDesc, Void model) {
                                if (resultCode == 0) {
                                    // 4.3 启动购买流程（校验成功后）
                                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(skuDetail)
                                            .build();
                                    // The launch result is only the code for opening the purchase
                                    // UI; the purchase outcome arrives later through the purchase
                                    // listener.
                                    int responseCode = vc.launchBillingFlow(vc.getActivity(), flowParams);
                                    if (responseCode == BillingResponseCode.OK) {
                                        StatManager.getInstance(context).recordEvent("bd_sdk_pay_api_success");
                                    } else {
                                        // A non-OK launch is reported and counted, but no finish
                                        // result is set here.
                                        String msg = "LaunchBillingFlow Failed: " + responseCode;
                                        StatManager.getInstance(context).recordEvent("bd_sdk_pay_api_failed");
                                        TagReporter.report(context, PerformanceTag.create(57).setStatus(PayResultStatus.fail, msg, getOrderInfo().getCooperatorOrderSerial()));
                                    }
                                } else {
                                    // When the server rejects the order, no billing flow is
                                    // launched and the activity finishes with -3002.
                                    TagReporter.report(context, PerformanceTag.create(57).setStatus(PayResultStatus.fail, "Create order failed", getOrderInfo().getCooperatorOrderSerial()));
                                    vc.setFinishActivityCallbackResult(-3002, context.getString(ResourceUtils.getStringId(context, "bdp_pay_failed")), getOrderInfo());
                                }
                            }
                        });

            }
        });
        vc.setProcessPurchaseListener(new BaseGooglePlayViewController.ProcessPurchaseListener() {
            @Override
            public void onCanceled(int code, String message) {

                // Cancellation finishes with -3001 rather than the -3002 used for failures.
                TagReporter.report(context, PerformanceTag.create(57).setStatus(PayResultStatus.cancel, "", getOrderInfo().getCooperatorOrderSerial()));
                StatManager.getInstance(context).recordEvent("bd_sdk_pay_cancel");
                vc.setFinishActivityCallbackResult(-3001, context.getString(ResourceUtils.getStringId(context, "bdp_pay_canceled")), getOrderInfo());
            }

            @Override
            public void onFailed(int code, String message) {
                String msg = code + ": " + (TextUtils.isEmpty(message) ? "Process purchase failed" : message);
                PublishLogger.logErrorWithTag(TAG, msg);
                TagReporter.report(context, PerformanceTag.create(57).setStatus(PayResultStatus.fail, msg, getOrderInfo().getCooperatorOrderSerial()));
                // 购买失败/ 取消 都进行回调
                vc.setFinishActivityCallbackResult(-3002, context.getString(ResourceUtils.getStringId(context, "bdp_pay_failed")), getOrderInfo());
            }

            @Override
            public void onSuccess(List<Purchase> purchases) {
                // Each purchase is verified and consumed on its own; a null list does nothing.
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                }
            }
        });
        // Shows the billing controller, whose view creation starts the billing connection.
        mViewCtrlManager.showNext(vc, null);
    }


    @Override
    public void start() {

        // The controller is created only on the first start; later calls reuse vc and its context.
        if (vc == null) {
            GooglePlayBillingViewController ctlr = new GooglePlayBillingViewController(mViewCtrlManager);
            super.initView(ctlr);
        }
        // When Play services fail the check, no controller is shown and the activity finishes with
        // -3002.
        if (GoogleUtils.checkGooglePlayServices(vc.getActivity())) {// 校验GMS版本是否符合需求
            StartView();
        } else {
            PublishLogger.logNoticeWithTag("GooglePayFlow", "enterFlow: " + "此设备不支持GMS或版本太旧");
            TagReporter.report(context, PerformanceTag.create(57).setStatus(PayResultStatus.fail, "", getOrderInfo().getCooperatorOrderSerial()));
            StatManager.getInstance(context).recordEvent("bd_sdk_pay_api_failed");
            vc.setFinishActivityCallbackResult(-3002, context.getString(ResourceUtils.getStringId(context, "bdp_pay_failed")), getOrderInfo());
        }

    }
}
