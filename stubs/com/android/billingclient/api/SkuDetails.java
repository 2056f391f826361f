/* Stand-in for the Google Play Billing library (com.android.billingclient.api): only the members this project calls. Billing stand-in: a purchase never completes unless a test sets one. */
package com.android.billingclient.api;

/**
 * A product with a price derived from its id: from 0.99 to 99.99 USD, the same for the same id.
 */
public class SkuDetails {
    final String sku;
    private final long priceAmountMicros;

    SkuDetails(String sku) {
        this.sku = sku;
        long cents = 99 + Math.floorMod(sku.hashCode(), 100) * 100L;
        this.priceAmountMicros = cents * 10_000L;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        // Always USD; Play gives the store's currency.
        return "USD";
    }
}
