/*
 * Base for the controller screen that talks to the billing service. Its constructor takes the
 * order from the hosting activity's "order" intent extra, and four listener slots let a pay flow
 * receive SKU query, purchase, purchase query and consume results. Subclasses supply billing
 * launch, consumption and the order accessor.
 */
package com.baidu.game.publish.pay;

import android.app.Activity;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.baidu.game.publish.base.controller.BaseController;
import com.baidu.game.publish.base.controller.ControllerManager;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;

import java.util.List;

abstract class BaseGooglePlayViewController extends BaseController {


    /**
     * Order passed in through the intent; it is null when the extra is missing.
     */
    protected PayOrderInfo orderInfo;
    /**
     * 处理购买的监听
     */
    protected ProcessPurchaseListener processPurchaseListener;

    /**
     * 查询购买的监听
     */
    protected QueryPurchaseListener queryPurchaseListener;

    /**
     * 查询Sku详情的监听
     */
    protected QuerySkuDetailListener querySkuDetailListener;

    /**
     * 消费的监听
     */
    protected ConsumeResponseListener consumeListener;


    /**
     * @return 启动购买流程 (启动购买流程后通过{@link com.android.billingclient.api.PurchasesUpdatedListener }返回购买结果)
     */
    abstract int launchBillingFlow(Activity activity, BillingFlowParams params);

    /**
     * 消费商品
     */
    abstract boolean consumePurchase(Purchase purchase);


    /**
     * The order is read right after super(vcManager), because getActivity() comes from the base
     * controller.
     */
    public BaseGooglePlayViewController(ControllerManager vcManager) {
        super(vcManager);
        // getParcelableExtra returns null when the intent has no "order" extra.
        this.orderInfo = getActivity().getIntent().getParcelableExtra("order");
    }

    /**
     * Subclasses return the order that the flow reads for pricing, reporting and results.
     */
    abstract PayOrderInfo getOrderInfo();

    public void hideLoading() {
        loadStatusHide();
    }


    /**
     * 查询Sku详情的监听
     */
    public interface QuerySkuDetailListener {

        void onSuccess(List<SkuDetails> skuDetails);

        /**
         * The code is a billing response code, or OK when an OK query still yields no details.
         */
        void onFailed(int code, String message);
    }

    /**
     * 处理购买的监听
     */
    public interface ProcessPurchaseListener {

        /**
         * Called with the non-null purchase list from a successful purchase update.
         */
        void onSuccess(List<Purchase> purchases);

        /**
         * Used for a user cancellation, as distinct from other failures.
         */
        void onCanceled(int code, String message);

        void onFailed(int code, String message);
    }

    /**
     * 查询购买的监听
     */
    public interface QueryPurchaseListener {

        void onSuccess(List<Purchase> purchases);

        /**
         * Carries only a message, with no response code.
         */
        void onFailed(String message);
    }

    /**
     * Each setter replaces the listener held for its kind; one listener per kind is kept.
     */
    public void setProcessPurchaseListener(ProcessPurchaseListener processPurchaseListener) {
        this.processPurchaseListener = processPurchaseListener;
    }


    public void setQueryPurchaseListener(QueryPurchaseListener queryPurchaseListener) {
        this.queryPurchaseListener = queryPurchaseListener;
    }

    public void setQuerySkuDetailListener(QuerySkuDetailListener querySkuDetailListener) {
        this.querySkuDetailListener = querySkuDetailListener;
    }


    public void setConsumeListener(ConsumeResponseListener consumeListener) {
        this.consumeListener = consumeListener;
    }
}
