/*
 * Screen that owns one BillingClient for a single purchase. Creating the view builds the client
 * with this class as purchase listener and starts the connection; a successful setup queries
 * details for the order's one product id, and results go to the listeners the pay flow registered.
 * The flow calls launchBillingFlow and consumePurchase; purchase updates arrive in
 * onPurchasesUpdated and are sorted into success, cancel and failure. The cancel button finishes
 * with -3001, and onDestroy closes the client if it is still connected.
 */
package com.baidu.game.publish.pay;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.baidu.game.publish.base.controller.ControllerManager;
import com.baidu.game.publish.base.event.StatManager;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.utils.PublishLogger;
import com.baidu.game.publish.base.utils.ResourceUtils;

import java.util.Collections;
import java.util.List;

public class GooglePlayBillingViewController extends BaseGooglePlayViewController implements PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener {

    private static final String TAG = "GooglePlayBilling";
    /**
     * Points to this instance; the cancel click handler uses it for the context.
     */
    private GooglePlayBillingViewController vc;
    private TextView btnCancel;
    private BillingClient billingClient;

    public GooglePlayBillingViewController(ControllerManager vcManager) {
        super(vcManager);
    }

    @Override
    protected View onCreateView(Activity activity) {
        vc = this;

        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(getContext(), "bdp_view_controller_google_play_billing"), null);

        // Looked up here so onInitView can attach the cancel handler to it.
        btnCancel = (TextView) view.findViewById(ResourceUtils.getViewId(getContext(), "tv_cancel"));

        StatManager.getInstance(getActivity()).recordEvent("bd_sdk_pay_start");

        /********************************************************************
         * GooglePlay 支付 支付准备
         ********************************************************************
         * 1.初始化{@link BillingClient}(本类)
         * 2.连接到GooglePlayBillingService
         */

        // 1.初始化BillingClient
        PublishLogger.logNoticeWithTag(TAG, "ON_CREATE");
        // setListener(this) sends every purchase update to onPurchasesUpdated;
        // enablePendingPurchases lets purchases arrive in the pending state, which consumePurchase
        // skips.
        billingClient = BillingClient.newBuilder(getContext()).enablePendingPurchases().setListener(this).build();

        // 2.连接到GooglePlay计费服务
        if (!billingClient.isReady()) {
            PublishLogger.logNoticeWithTag(TAG, "BillingClient: Start connection...");
            // Setup completes asynchronously in onBillingSetupFinished, which starts the SKU
            // query.
            billingClient.startConnection(this);
        }

        return view;
    }


    @Override
    protected void onInitView(Activity activity, View view) {
        super.onInitView(activity, view);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes straight through the controller manager with -3001, without going
                // through the flow's listeners.
                getViewControllerManager().setCallbackResultAndFinish(-3001, vc.getContext().getString(ResourceUtils.getStringId(vc.getContext(), "bdp_pay_canceled")), getOrderInfo());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PublishLogger.logNoticeWithTag(TAG, "ON_DESTROY");

        // 6.关闭BillingClient（如果仍在连接）
        if (billingClient.isReady()) {
            PublishLogger.logNoticeWithTag(TAG, "BillingClient can only be used once -- closing connection");
            billingClient.endConnection();
        }
    }


    @Override
    public PayOrderInfo getOrderInfo() {
        // The intent order read in the base constructor; it may be null.
        return orderInfo;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();

        PublishLogger.logNoticeWithTag(TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);
        // A setup failure is sent to the purchase listener, not the SKU listener, so the flow
        // finishes with -3002 through onFailed.
        if (responseCode == BillingResponseCode.OK) {
            querySkuDetails();
        } else {
            if (processPurchaseListener != null) {
                processPurchaseListener.onFailed(responseCode, debugMessage);
            }
        }
    }

    /**
     * 查询下可供销售的商品的详细信息。
     */
    private void querySkuDetails() {
        PublishLogger.logNoticeWithTag(TAG, "querySkuDetails");
        // INAPP with a one-element list holding the order's product id; the result has details for
        // at most that product.
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.INAPP)
                                      .setSkusList(Collections.singletonList(orderInfo.getProductId()))
                                      .build();
        PublishLogger.logNoticeWithTag(TAG, "querySkuDetailsAsync");
        billingClient.querySkuDetailsAsync(params, this);
    }

    /**
     * A disconnect is only logged; no reconnect is attempted here.
     */
    @Override
    public void onBillingServiceDisconnected() {
        PublishLogger.logNoticeWithTag(TAG, "onBillingServiceDisconnected");
    }


    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // A null result returns without calling any listener, so the flow gets no SKU outcome.
        if (billingResult == null) {
            PublishLogger.logNoticeWithTag(TAG, "onSkuDetailsResponse: null BillingResult");
            return;
        }
        // 3.1 Query查询返回
        final int responseCode = billingResult.getResponseCode();
        final String debugMessage = billingResult.getDebugMessage();
        if (responseCode == BillingResponseCode.OK) {
            PublishLogger.logNoticeWithTag(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
            // An OK code with a null list is still reported as a failure, passing the OK code.
            if (skuDetailsList == null) {
                PublishLogger.logErrorWithTag(TAG, "onSkuDetailsResponse: Found null SkuDetails. ");
                if (querySkuDetailListener != null) {
                    querySkuDetailListener.onFailed(responseCode, debugMessage);
                }
            } else {
                PublishLogger.logNoticeWithTag(TAG, "onSkuDetailsResponse: Found " + skuDetailsList.size() + " SkuDetails. ");
                if (querySkuDetailListener != null) {
                    // An empty list becomes a failure with "Found 0 SkuDetails", so onSuccess
                    // always gets at least one element, which the flow relies on when it reads
                    // index 0.
                    if (skuDetailsList.size() > 0) {
                        querySkuDetailListener.onSuccess(skuDetailsList);
                    } else {
                        querySkuDetailListener.onFailed(responseCode, "Found 0 SkuDetails");
                    }
                }
            }
        } else {
            PublishLogger.logErrorWithTag(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
            if (querySkuDetailListener != null) {
                querySkuDetailListener.onFailed(responseCode, debugMessage);
            }
        }
    }

    @Override
    protected int launchBillingFlow(Activity activity, BillingFlowParams params) {

        PublishLogger.logNoticeWithTag(TAG, "launchBillingFlow: sku: " + params.getSku());
        // A client that is not ready is only logged; the launch is still attempted and its code is
        // returned.
        if (!billingClient.isReady()) {
            PublishLogger.logErrorWithTag(TAG, "launchBillingFlow: BillingClient is not ready");
        }

        // 启动支付流程
        BillingResult billingResult = billingClient.launchBillingFlow(activity, params);
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        PublishLogger.logNoticeWithTag(TAG, "launchBillingFlow: BillingResponse " + responseCode + " " + debugMessage);
        // Returns the raw response code, which the flow compares with OK.
        return responseCode;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // 4.3 支付返回
        if (billingResult == null) {
            PublishLogger.logNoticeWithTag(TAG, "onPurchasesUpdated: null BillingResult");
            return;
        }

        final int responseCode = billingResult.getResponseCode();
        final String debugMessage = billingResult.getDebugMessage();
        // OK with a null purchase list is treated as a failure.
        if (responseCode == BillingResponseCode.OK) {
            if (purchases == null) {
                PublishLogger.logErrorWithTag(TAG, "Google play内购商品未配置");
                PublishLogger.logNoticeWithTag(TAG, "onPurchasesUpdated: null purchase list");
                if (processPurchaseListener != null) {
                    processPurchaseListener.onFailed(responseCode, debugMessage);
                }
            } else {
                if (processPurchaseListener != null) {
                    processPurchaseListener.onSuccess(purchases);
                }
            }
        } else if (BillingResponseCode.USER_CANCELED == responseCode) {
            PublishLogger.logNoticeWithTag(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
            if (processPurchaseListener != null) {
                processPurchaseListener.onCanceled(responseCode, debugMessage);
            }
        } else {
            PublishLogger.logNoticeWithTag(TAG, "onPurchasesUpdated: code = " + responseCode + " message = " + debugMessage);
            if (processPurchaseListener != null) {
                processPurchaseListener.onFailed(responseCode, debugMessage);
            }
        }
    }

    /**
     * 消费商品
     */
    @Override
    protected boolean consumePurchase(Purchase purchase) {
        // Only PURCHASED purchases are consumed, with true returned; any other state returns false
        // and nothing is sent.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                                                      .setPurchaseToken(purchase.getPurchaseToken())
                                                      .build();
            // The result goes to the consume listener set by the flow; it is null if
            // setConsumeListener was never called.
            billingClient.consumeAsync(consumeParams, consumeListener);
            return true;
        }
        return false;
    }
}
