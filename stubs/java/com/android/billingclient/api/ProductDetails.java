// Stand-in for Google Play Billing (not rebuilt here): only what GooglePayHelper calls.
package com.android.billingclient.api;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class ProductDetails {
    private final String productId;
    private final String name;
    private final String title;
    private final String description;
    private final OneTimePurchaseOfferDetails offerDetails;

    ProductDetails(String productId, String name, String title, String description, long priceAmountMicros, String priceCurrencyCode) {
        this.productId = productId;
        this.name = name;
        this.title = title;
        this.description = description;
        this.offerDetails = new OneTimePurchaseOfferDetails(priceAmountMicros, priceCurrencyCode);
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Always INAPP in this stub; Play Billing gives the product's own type, INAPP or SUBS.
     */
    public String getProductType() {
        return BillingClient.ProductType.INAPP;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offerDetails;
    }

    public static class OneTimePurchaseOfferDetails {
        private final long priceAmountMicros;
        private final String priceCurrencyCode;

        OneTimePurchaseOfferDetails(long priceAmountMicros, String priceCurrencyCode) {
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        /**
         * Formats the micros here in US style, so 1990000 USD gives $1.99; Play Billing returns a
         * string already formatted by the store.
         */
        public String getFormattedPrice() {
            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
            format.setCurrency(Currency.getInstance(priceCurrencyCode));
            return format.format(priceAmountMicros / 1000000.0);
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }
}
