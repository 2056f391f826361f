/* Stand-in for the Google Play Billing library (com.android.billingclient.api): only the members this project calls. Billing stand-in: a purchase never completes unless a test sets one. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects at once, lists every product asked for, and answers each billing flow with
 * USER_CANCELED and no purchases. Callbacks arrive on the main looper.
 */
public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;

        private BillingResponseCode() {
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** Purchases a test has set for the next billing flows; null means the flow is cancelled. */
    private static volatile List<Purchase> testPurchases;

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Test hook: later billing flows answer OK with these purchases, which are owned until they are
     * consumed. Null restores the default, where every flow is cancelled by the user.
     */
    public static void setTestPurchases(List<Purchase> purchases) {
        testPurchases = purchases == null ? null : new ArrayList<>(purchases);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final List<Purchase> purchases = testPurchases;
        final BillingResult result;
        if (purchases == null) {
            result = new BillingResult(BillingResponseCode.USER_CANCELED, "Purchase not completed");
        } else {
            result = new BillingResult(BillingResponseCode.OK, "");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(result, purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /**
     * Owned purchases of that type: none, unless a test has set purchases through setTestPurchases;
     * those not yet consumed.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        final List<Purchase> purchases = testPurchases;
        return new Purchase.PurchasesResult(BillingResponseCode.OK,
                purchases == null ? new ArrayList<Purchase>() : new ArrayList<>(purchases));
    }

    /** The consumed purchase is no longer owned; when none is left, later flows are cancelled again. */
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        synchronized (BillingClient.class) {
            if (testPurchases != null) {
                List<Purchase> owned = new ArrayList<>();
                for (Purchase purchase : testPurchases) {
                    if (!purchase.getPurchaseToken().equals(params.purchaseToken)) {
                        owned.add(purchase);
                    }
                }
                testPurchases = owned.isEmpty() ? null : owned;
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), params.purchaseToken);
            }
        });
    }
}
