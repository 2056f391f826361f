/*
 * Keeps at most one pending cash order in preferences, stored as a JSON string under the key
 * "CashOrderSerial", and settles it later. query first settles any saved order and then saves the
 * new one, while checkPendingOrder settles a saved order without saving anything. To settle,
 * recover parses the JSON and queryOrderStatus asks PayTasks.queryOrder about the order. It then
 * reports the payment result and clears the saved entry.
 */
package com.baidu.game.publish.base.order;

import android.content.Context;
import android.text.TextUtils;

import app.reporter.ReporterManager;
import com.baidu.game.publish.base.CancellableCallback;
import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.account.task.PayTasks;
import com.baidu.game.publish.base.payment.model.PayChannel;
import com.baidu.game.publish.base.payment.model.PaymentOrder;
import com.baidu.game.publish.base.utils.PublishLogger;
import com.baidu.game.publish.base.utils.PublishPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未领取订单处理
 *
 */
public class CashOrderRecovery {
    private static class InstanceHolder {
        static CashOrderRecovery instance = new CashOrderRecovery();
    }

    public static CashOrderRecovery getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Channel type 1 from the query is reported as a successful payment and any other value as a
     * failed one. Either way the saved order is cleared before callback.onRecoveryDone runs, so a
     * later checkPendingOrder does not report it again. The price is narrowed to int cents for the
     * reporter.
     */
    private void queryOrderStatus(final Context context, String CashOrderSerial, final long totalPriceCent, final int productNum, final String cooperatorOrderSerial,
                                  final String merchandiseName, final String productType,final String payChannel, final RecoveryCallback callback) {

        // The saved order stays stored until this callback runs, so if the app exits first it is
        // queried again by checkPendingOrder.
        PayTasks.queryOrder(context, CashOrderSerial,
                CancellableCallback.wrap(new ResultCallback<PayChannel>() {
                    @Override
                    public void onCallback(int resultCode, String resultDesc,
                                           PayChannel response) {
                        PublishLogger.logNoticeWithTag("BaiduPublishSDK","resultCode："+resultCode+"\t"
                        									+"resultDesc："+resultDesc+"\t"
                                                        	+"OrderStatusResponse："+response.getChannelType());

                        if (response.getChannelType() == 1) {
                            ReporterManager.getReporter().recordPayment(productType, merchandiseName, cooperatorOrderSerial,
                            			productNum,payChannel, "￥", (int)totalPriceCent, true);
                        } else {
                            ReporterManager.getReporter().recordPayment(productType, merchandiseName, cooperatorOrderSerial,
                            			productNum,payChannel,"￥", (int)totalPriceCent, false);
                        }
                        // 清掉已经查询过的信息
                        clearOrder(context);

                        if (callback != null) {
                            callback.onRecoveryDone();
                        }
                    }
                }));
    }

    /**
     * Overwrites any order saved earlier; ProductNum is filled from productNum, matching what recover
     * reads back.
     */
    private void saveOrder(final Context context, String CashOrderSerial, PaymentOrder paymentOrder, String payChannel) {
        JSONObject json = new JSONObject();
        try {
            json.put("CashOrder", CashOrderSerial);
            json.put("PayChannel", payChannel);
            // ProductType is filled from currencyCode, and recover later reports it as the product
            // type.
            json.put("ProductType", paymentOrder.currencyCode);
            json.put("MerchandiseName", paymentOrder.getProductName());
            json.put("CooperatorOrderSerial", paymentOrder.getOrderSerial());
            json.put("ProductNum", paymentOrder.productNum);
            json.put("TotalPriceCent", paymentOrder.getTotalPriceCent());

            PublishLogger.logNoticeWithTag("BaiduPublishSDK", "添加order信息：" + json.toString());

            // 保存CashOrderSerial
            PublishPreferences.getInstance(context).putString("CashOrderSerial", json.toString());
        } catch (JSONException e) {
        	PublishLogger.logNoticeWithTag("BaiduPublishSDK", "添加CashOrderSerial异常:"+e.getMessage());
        }
    }

    /**
     * Passes no callback, so nothing new is saved after the query; an empty or cleared entry means
     * no order is pending.
     */
    public void checkPendingOrder(Context context) {
        String orderStr = PublishPreferences.getInstance(context)
                .getString("CashOrderSerial");

        PublishLogger.logNoticeWithTag("BaiduPublishSDK", "check order："+orderStr);

        // 查询信息不为空，查询该信息
        if (!TextUtils.isEmpty(orderStr)) {
            recover(context, orderStr, null);
        }
    }

    /**
     * The new order is saved only after the old one is settled: through either callback when one
     * was stored, otherwise at once. Saving first would overwrite the stored order before it had
     * been queried.
     */
    public void query(final Context context, final String CashOrderSerial,
                      final PaymentOrder paymentOrder,final String payChannel) {


        String orderStr = PublishPreferences.getInstance(context).getString(
                "CashOrderSerial");

        PublishLogger.logNoticeWithTag("BaiduPublishSDK", "查询order信息："+orderStr);

        // 查询信息不为空，查询该信息
        if (!TextUtils.isEmpty(orderStr)) {
            recover(context, orderStr, new RecoveryCallback() {
                @Override
                public void onNoPendingOrder() {
                    // 保存新订单信息
                    saveOrder(context, CashOrderSerial, paymentOrder, payChannel);
                }

                @Override
                public void onRecoveryDone() {
                    // 保存新订单信息
                    saveOrder(context, CashOrderSerial, paymentOrder, payChannel);
                }
            });
        } else {
            // 保存新订单信息
            saveOrder(context, CashOrderSerial, paymentOrder, payChannel);
        }
    }

    /**
     * If parsing fails, fields read before the failing key keep their values and later ones keep
     * the defaults. For example, a stored object missing TotalPriceCent still queries its
     * CashOrder, with a reported price of 0.
     */
    public void recover(Context context, String rawOrderStr,
                        RecoveryCallback callback) {
        try {
            String cashOrderSerial = "";
            String mProductType = "";
            String payChannel = "";
            String merchandiseName = "";
            String cooperatorOrderSerial = "";
            int ProductNum = 0;
            long totalPriceCent = 0;

            try {
                JSONObject json = new JSONObject(rawOrderStr);
                cashOrderSerial = json.getString("CashOrder");
                payChannel = json.getString("PayChannel");
                mProductType = json.getString("ProductType");
                merchandiseName = json.getString("MerchandiseName");
                cooperatorOrderSerial = json
                        .getString("CooperatorOrderSerial");
                ProductNum = json.getInt("ProductNum");
                totalPriceCent = json.getLong("TotalPriceCent");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // An unparseable entry, or one without CashOrder, is cleared and reported through
            // onNoPendingOrder, so query still saves its new order.
            if (TextUtils.isEmpty(cashOrderSerial)) {
                clearOrder(context);

                if (callback != null) {
                    callback.onNoPendingOrder();
                }
                return;
            }

            queryOrderStatus(context, cashOrderSerial, totalPriceCent, ProductNum, cooperatorOrderSerial
                    , merchandiseName, mProductType, payChannel,callback);

        } catch (Exception e) {
            PublishLogger.logNoticeWithTag("BaiduPublishSDK", "查询304:"+e.getMessage());
        }
    }

    /**
     * Clearing writes an empty string instead of removing the key; the callers' isEmpty checks
     * treat that as no pending order.
     */
    public void clearOrder(Context context) {
        try {
            PublishPreferences.getInstance(context).putString("CashOrderSerial", "");
            PublishLogger.logNoticeWithTag("BaiduPublishSDK", "clear CashOrderSerial success");
        } catch (Exception e) {
            PublishLogger.logNoticeWithTag("BaiduPublishSDK", "清除CashOrderSerial:"+e.getMessage());
        }
    }
}
