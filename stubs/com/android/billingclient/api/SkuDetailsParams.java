/* Stand-in for the Google Play Billing library (com.android.billingclient.api): only the members this project calls. Billing stand-in: a purchase never completes unless a test sets one. */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
    final List<String> skus;

    private SkuDetailsParams(List<String> skus) {
        this.skus = skus;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final List<String> skus = new ArrayList<>();

        private Builder() {
        }

        /** Only in-app products exist in this stand-in, so the type is not kept. */
        public Builder setType(String type) {
            return this;
        }

        public Builder setSkusList(List<String> skus) {
            this.skus.clear();
            this.skus.addAll(skus);
            return this;
        }

        /**
         * Needs no type; Play Billing's build() throws without one.
         */
        public SkuDetailsParams build() {
            return new SkuDetailsParams(new ArrayList<>(skus));
        }
    }
}
