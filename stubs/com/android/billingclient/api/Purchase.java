/* Stand-in for the Google Play Billing library (com.android.billingclient.api): only the members this project calls. Billing stand-in: a purchase never completes unless a test sets one. */
package com.android.billingclient.api;

import java.util.List;

/**
 * Never produced by the stand-in itself; only a test builds one for BillingClient.setTestPurchases.
 */
public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }

    private final String purchaseToken;
    private final int purchaseState;

    /**
     * Play Billing's constructor takes purchase JSON and a signature instead.
     */
    public Purchase(String purchaseToken, int purchaseState) {
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
