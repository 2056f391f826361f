/*
 * Shared server-side half of a Google Play payment: the order is read through the bound view
 * controller, and handlePurchase stores the purchase token, asks the payment server to verify it,
 * and on success has the controller consume the purchase. Orders can be saved under their purchase
 * token, so getOrderInfo(String) can recover one when the controller's copy lacks a product id.
 * initView must run before any other method, because the others use vc and context, which it sets.
 */
package com.baidu.game.publish.pay;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.baidu.game.publish.base.account.task.PayTasks;
import com.baidu.game.publish.base.controller.ControllerManager;
import com.baidu.game.publish.base.payflow.PayFlow;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.payment.model.PaymentOrder;
import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.utils.PublishLogger;
import com.baidu.game.publish.base.utils.PublishPreferences;
import com.baidu.game.publish.base.utils.ResourceUtils;

abstract class BaseGooglePlayFlow implements PayFlow {

    private static final String TAG = "BaseGooglePlayFlow";
    protected ControllerManager mViewCtrlManager;

    protected BaseGooglePlayViewController vc;
    protected Context context;

    @Override
    public void setViewControllerManager(ControllerManager containerCtrl) {
        this.mViewCtrlManager = containerCtrl;
    }

    /**
     * Ignores its argument; the order always comes from the view controller through getOrderInfo.
     */
    @Override
    public void setPayOrder(PaymentOrder payOrder) {

    }

    /**
     * Binds the controller and takes its context; both fields stay null until this is called.
     */
    protected void initView(BaseGooglePlayViewController contentCtrl) {
        this.vc = contentCtrl;
        this.context = contentCtrl.getContext();
    }

    /**
     * When the controller holds no order, each call returns a new empty object, so values set on
     * one result are not seen by the next call.
     */
    protected PayOrderInfo getOrderInfo() {
        if (vc.getOrderInfo() != null) {
            return vc.getOrderInfo();
        } else {
            return new PayOrderInfo();
        }
    }


    /**
     * 处理购买
     */
    void handlePurchase(final Purchase purchase) {
        PublishLogger.logNoticeWithTag(TAG, "handlePurchase: 通知服务端进行支付验证");
        // The token is set before saving because saveOrderToSharePreference reads it back through
        // getOrderInfo and skips saving when it is empty.
        getOrderInfo().setPurchaseToken(purchase.getPurchaseToken());
        saveOrderToSharePreference(context);
        PayTasks.payOrderWithExtra(context, getOrderInfo(), purchase.getPurchaseToken(),
                new ResultCallback<Void>() {
                    @Override
                    public void onCallback(int resultCode, String resultDesc, Void model) {
                        PublishLogger.logNoticeWithTag(TAG, "handlePurchase#onCallback"
                                + " -> resultCode:" + resultCode
                                + "  resultDesc:" + resultDesc);
                        // A non-zero server result finishes with -3002 and the purchase is left
                        // unconsumed.
                        if (resultCode != 0) {
                            vc.setFinishActivityCallbackResult(-3002, context.getString(ResourceUtils.getStringId(context, "bdp_pay_failed")), getOrderInfo());
                            return;
                        }
                        // Only completed purchases are consumed; a pending purchase is verified
                        // but left as it is.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            vc.consumePurchase(purchase);
                        }
                    }
                });
    }


    /**
     * A null or empty token returns false without touching preferences; otherwise the result is
     * whatever clearValue reports.
     */
    protected boolean clearOrderFromSharePreference(Context context, String purchaseToken) {
        if (!TextUtils.isEmpty(purchaseToken)) {
            return PublishPreferences.getInstance(context).clearValue(purchaseToken);
        }
        return false;
    }


    /**
     * Prefers the controller's order if it has a product id, then the order stored under the
     * token, and otherwise a new empty order, so the result is never null.
     */
    protected PayOrderInfo getOrderInfo(String purchaseToken) {
        PayOrderInfo orderInfo = getOrderInfo();

        if (orderInfo != null && !TextUtils.isEmpty(orderInfo.getProductId())) {
            return orderInfo;
        } else {
            orderInfo = PayOrderInfo.loadFromStorage(context, purchaseToken);

            if (orderInfo != null) {
                return orderInfo;
            } else {
                return new PayOrderInfo();
            }
        }
    }

    protected void saveOrderToSharePreference(Context context) {

        String purchaseToken = getOrderInfo().getPurchaseToken();
        if (!TextUtils.isEmpty(purchaseToken)) {
            // Saves only when the order type implements Parcelable; other orders are not
            // persisted.
            if (getOrderInfo() instanceof Parcelable) {
                getOrderInfo().saveToStorage(context, purchaseToken);
            }
        }

    }

}
