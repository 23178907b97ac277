// Stand-in for Google Play Billing (not rebuilt here): only what GooglePayHelper calls, and a few
// calls of its own for tests and the README's example: addProduct fills the catalogue, and a
// launched flow stays pending, unpaid, until payPendingFlow or cancelPendingFlow answers it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    private static final Map<String, ProductDetails> catalogue = new LinkedHashMap<>();
    /** Owned purchases by token: one Play account for the whole run. */
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static BillingClient pendingClient;
    private static BillingFlowParams pendingFlow;

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static synchronized void addProduct(String productId, String name, String title, String description, long priceAmountMicros, String priceCurrencyCode) {
        catalogue.put(productId, new ProductDetails(productId, name, title, description, priceAmountMicros, priceCurrencyCode));
    }

    /**
     * Pays the pending flow: the purchase is owned and handed to the flow's listener. False when no
     * flow is pending.
     */
    public static synchronized boolean payPendingFlow() {
        BillingFlowParams flow = pendingFlow;
        if (flow == null) {
            return false;
        }
        JsonObject json = new JsonObject();
        json.addProperty("purchaseToken", UUID.randomUUID().toString());
        JsonArray productIds = new JsonArray();
        productIds.add(flow.productDetailsParamsList.get(0).productDetails.getProductId());
        json.add("productIds", productIds);
        json.addProperty("purchaseState", 1);
        json.addProperty("obfuscatedAccountId", flow.obfuscatedAccountId);
        json.addProperty("obfuscatedProfileId", flow.obfuscatedProfileId);
        Purchase purchase = new Purchase(json.toString());
        owned.put(purchase.getPurchaseToken(), purchase);
        return endPendingFlow(new BillingResult(0, ""), Collections.singletonList(purchase));
    }

    public static synchronized boolean cancelPendingFlow() {
        return endPendingFlow(new BillingResult(1, "User canceled."), null);
    }

    private static boolean endPendingFlow(BillingResult result, List<Purchase> purchases) {
        BillingClient client = pendingClient;
        if (client == null) {
            return false;
        }
        pendingClient = null;
        pendingFlow = null;
        client.mainHandler.post(() -> client.listener.onPurchasesUpdated(result, purchases));
        return true;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Always reports success on the main looper, unlike Play Billing, where setup can fail or the
     * service can disconnect.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        mainHandler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(0, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * No readiness check here, unlike Play Billing, which answers SERVICE_DISCONNECTED when the
     * client is not connected.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (QueryProductDetailsParams.Product product : params.productList) {
                ProductDetails details = catalogue.get(product.productId);
                if (details != null) {
                    found.add(details);
                }
            }
        }
        mainHandler.post(() -> responseListener.onProductDetailsResponse(new BillingResult(0, ""), found));
    }

    /**
     * Shows no purchase screen and ignores the activity; a second launch from any client replaces
     * the pending flow.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        synchronized (BillingClient.class) {
            pendingClient = this;
            pendingFlow = params;
        }
        return new BillingResult(0, "");
    }

    /**
     * Ignores params and product type, returning every owned purchase.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> purchases;
        synchronized (BillingClient.class) {
            purchases = new ArrayList<>(owned.values());
        }
        mainHandler.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(0, ""), purchases));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean consumed;
        synchronized (BillingClient.class) {
            consumed = owned.remove(params.purchaseToken) != null;
        }
        BillingResult result = consumed ? new BillingResult(0, "") : new BillingResult(8, "Item not owned.");
        mainHandler.post(() -> responseListener.onConsumeResponse(result, params.purchaseToken));
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * No checks here, whereas Play Billing's build throws when no listener was set or pending
         * purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
