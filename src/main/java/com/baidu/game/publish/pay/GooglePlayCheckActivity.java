/*
 * Hosts a check that settles in-app purchases that are owned but not consumed. onCreate builds a
 * container and a ControllerManager, presets a -3002 result, and starts CheckFlow. CheckFlow shows
 * CheckViewController, which connects to Play Billing, queries INAPP purchases and passes the list
 * back. The flow verifies each purchase with the server and consumes it. It counts settled
 * purchases down through the shared pending field and finishes once with 0 or -3002.
 */
package com.baidu.game.publish.pay;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.account.task.PayTasks;
import com.baidu.game.publish.base.controller.ControllerManager;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.utils.PublishLogger;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.widget.BaseActivity;

import java.util.List;

/**
 * Settles Play purchases that are owned but not consumed: each one is verified with the server
 * and consumed. Finishes with result code 0 when all succeeded, else -3002.
 */
public class GooglePlayCheckActivity extends BaseActivity {

    private static final String TAG = "GooglePlayCheck";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        // The manager owns the container and carries the result that the activity finishes with.
        ControllerManager manager = ControllerManager.create(this, container);
        // Leaving before the check ends counts as a failure.
        manager.setCallbackResult(-3002, getString(ResourceUtils.getStringId(this, "bdp_pay_failed")), (PayOrderInfo) null);
        CheckFlow flow = new CheckFlow();
        flow.setViewControllerManager(manager);
        flow.start();
    }

    static class CheckFlow extends BaseGooglePlayFlow {
        /**
         * Number of purchases not yet settled; finishCheck runs when it reaches 0.
         */
        private int pending;
        /**
         * Sticky: a single failed purchase makes the whole check end with -3002.
         */
        private boolean failed;

        @Override
        public void start() {
            initView(new CheckViewController(mViewCtrlManager));
            vc.setQueryPurchaseListener(new BaseGooglePlayViewController.QueryPurchaseListener() {
                @Override
                public void onSuccess(List<Purchase> purchases) {
                    // The count is set before any verify call starts, so a purchase that settles
                    // early cannot bring it to 0 too soon.
                    pending = purchases.size();
                    // With an empty list the loop below does nothing, so the check has to end
                    // here.
                    if (pending == 0) {
                        finishCheck();
                    }
                    for (Purchase purchase : purchases) {
                        verify(purchase);
                    }
                }

                @Override
                public void onFailed(String message) {
                    PublishLogger.logErrorWithTag(TAG, "queryPurchases: " + message);
                    failed = true;
                    finishCheck();
                }
            });
            vc.setConsumeListener(new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                        // The locally saved order for this token is cleared only when the consume
                        // succeeds.
                        clearOrderFromSharePreference(context, purchaseToken);
                        onPurchaseDone(true);
                    } else {
                        onPurchaseDone(false);
                    }
                }
            });
            // Both listeners are set before the controller is shown, because the billing
            // connection opened in its onCreateView reports through them.
            mViewCtrlManager.showNext(vc, null);
        }

        /**
         * Each purchase settles in one of three ways: rejected or not sent counts as a failure;
         * verified but not consumable counts as a success now; verified and consumable settles
         * later in the consume listener.
         */
        private void verify(final Purchase purchase) {
            String token = purchase.getPurchaseToken();
            // The boolean tells whether the request was sent at all.
            boolean sent = PayTasks.payOrderWithExtra(context, getOrderInfo(token), token, new ResultCallback<Void>() {
                @Override
                public void onCallback(int resultCode, String resultDesc, Void data) {
                    PublishLogger.logNoticeWithTag(TAG, "verify: " + resultCode + " " + resultDesc);
                    // A verified purchase that is still pending stays owned for a later check.
                    if (resultCode != 0 || !vc.consumePurchase(purchase)) {
                        // For example, with two purchases where one is consumed and one is
                        // rejected, pending goes 2 to 1 with failed set, then 1 to 0, and the
                        // check ends with -3002.
                        onPurchaseDone(resultCode == 0);
                    }
                }
            });
            // A request that was never sent counts as a settled failure, so pending still reaches
            // 0.
            if (!sent) {
                onPurchaseDone(false);
            }
        }

        private void onPurchaseDone(boolean success) {
            failed |= !success;
            // Pre-decrement: the last purchase to settle triggers finishCheck exactly once.
            if (--pending == 0) {
                finishCheck();
            }
        }

        private void finishCheck() {
            // The result string and the result code are both chosen from the same failed flag.
            String desc = context.getString(ResourceUtils.getStringId(context, failed ? "bdp_pay_failed" : "bdp_pay_success"));
            mViewCtrlManager.setCallbackResultAndFinish(failed ? -3002 : 0, desc, (PayOrderInfo) null);
        }
    }

    /**
     * Owns the BillingClient for the lifetime of the view. It reports setup and query results to
     * queryPurchaseListener and consume results to consumeListener, both set by CheckFlow.
     */
    static class CheckViewController extends BaseGooglePlayViewController
            implements PurchasesUpdatedListener, BillingClientStateListener {
        private BillingClient billingClient;

        CheckViewController(ControllerManager vcManager) {
            super(vcManager);
        }

        @Override
        protected View onCreateView(Activity activity) {
            View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "bdp_view_controller_google_play_check"), null);
            // Pending purchases are enabled on the client, and this controller also receives
            // purchase updates.
            billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
            // The connection is asynchronous; the purchase query starts in onBillingSetupFinished.
            billingClient.startConnection(this);
            return view;
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            // The connection is closed together with the view.
            billingClient.endConnection();
        }

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            // If setup fails, the check ends as a failure with the response code and debug
            // message.
            if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                queryPurchaseListener.onFailed(billingResult.getResponseCode() + ": " + billingResult.getDebugMessage());
                return;
            }
            // Only INAPP purchases are queried; subscriptions are not part of this check.
            Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            // A null list is treated like an error code and reported as a failure.
            if (result.getResponseCode() == BillingResponseCode.OK && result.getPurchasesList() != null) {
                queryPurchaseListener.onSuccess(result.getPurchasesList());
            } else {
                queryPurchaseListener.onFailed("queryPurchases: " + result.getResponseCode());
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            // A lost connection is only logged.
            PublishLogger.logNoticeWithTag(TAG, "onBillingServiceDisconnected");
        }

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // No billing flow is launched from this screen.
        }

        @Override
        int launchBillingFlow(Activity activity, BillingFlowParams params) {
            // Returns just the response code of the launch.
            return billingClient.launchBillingFlow(activity, params).getResponseCode();
        }

        @Override
        boolean consumePurchase(Purchase purchase) {
            // Only PURCHASED purchases are consumed; false tells the flow that no consume result
            // will follow.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                return false;
            }
            // The outcome arrives later in consumeListener, which is where the flow counts this
            // purchase.
            billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), consumeListener);
            return true;
        }

        @Override
        PayOrderInfo getOrderInfo() {
            return orderInfo;
        }
    }
}
