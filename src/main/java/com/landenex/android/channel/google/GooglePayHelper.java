/*
 * Handles one-time Play Billing products in three ways: product detail lookups, a purchase flow,
 * and a timed sweep that recovers unconsumed purchases. A purchase parses its JSON params and
 * loads product details. It then gets an order id from SdkServerApi.order and launches the billing
 * flow with that id as both account and profile identifier. The outcome arrives at
 * onPurchasesUpdated, which sends it through handlePurchase (server verify), then consumePurchase,
 * then the purchase callback. startQuery connects the client and runs queryPurchases every five
 * minutes. That sweep feeds purchased items through the same verify and consume path with isQuery
 * true, which never notifies the purchase callback. The shared isPurchase flag pauses the sweep
 * while a billing flow is open.
 */
package com.landenex.android.channel.google;

import android.app.Activity;
import android.os.Handler;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.landenex.android.share.callback.IPurchaseCallback;
import com.landenex.android.share.callback.IQueryPurchasesCallback;
import com.landenex.android.share.callback.ISkuDetailsResponseCallback;
import com.landenex.android.share.http.HttpRequestCallBack;
import com.landenex.android.share.struct.SkuDetails;
import com.landenex.android.share.utils.landenexGsonUtil;
import com.landenex.android.share.utils.landenexLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class GooglePayHelper implements PurchasesUpdatedListener {
    private static final String TAG = "GooglePayHelper";
    private Activity activity;
    private BillingClient mBillingClient;
    private IQueryPurchasesCallback mQueryPurchasesCallback;
    private IPurchaseCallback purchaseCallback;
    /**
     * Set to true only when launchBillingFlow succeeds. It goes back to false on cancel, on a
     * failed update, on most verify errors, or when a live consume finishes. While it is true, the
     * timer task skips queryPurchases so an in-progress purchase is not also handled by the sweep.
     */
    private boolean isPurchase = false;
    private Timer timer = new Timer();
    /**
     * Runs on the Timer's own background thread, with the schedule set up by startQuery.
     */
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            if (isPurchase) {
                return;
            }
            queryPurchases();
        }
    };

    public GooglePayHelper(final Activity activity) {
        this.activity = activity;
        // Every purchase outcome from a launched billing flow is delivered to this object's
        // onPurchasesUpdated.
        this.mBillingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
    }

    /**
     * The query path (isQuery true) consumes only when mQueryPurchasesCallback has been set. The
     * live path consumes only when purchaseCallback is set. ignoreVerifyFailed still consumes, but
     * it suppresses onSuccess. For example, isQuery=false with ignoreVerifyFailed=true consumes
     * the purchase and tracks it, yet the caller hears nothing on success.
     */
    private void consumePurchase(Purchase purchase, boolean isQuery, boolean ignoreVerifyFailed) {
        if (isQuery && this.mQueryPurchasesCallback == null) {
            landenexLog.d("GooglePay, consumePurchase, isQuery and queryPurchasesCallback is null");
        } else if (isQuery || this.purchaseCallback != null) {
            landenexLog.d("GooglePay, consumePurchase: " + purchase.toString() + ", start consumeAsync");
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            this.mBillingClient.consumeAsync(consumeParams, (billingResult, str) -> {
                // Only the live path clears the flag, because the query path never set it.
                if (!isQuery) {
                    isPurchase = false;
                }
                if (billingResult.getResponseCode() == 0) {
                    landenexLog.d("GooglePay, consumeAsync success. json: " + purchase.getOriginalJson());
                    // Reads back the order id that startPay stored as the account id.
                    // requireNonNull throws inside this callback if the purchase carries no
                    // account identifiers.
                    String orderId = Objects.requireNonNull(purchase.getAccountIdentifiers()).getObfuscatedAccountId();
                    if (!isQuery && !ignoreVerifyFailed && this.purchaseCallback != null) {
                        this.purchaseCallback.onSuccess(orderId);
                    }
                    // Runs after every successful consume, on both the live and the query path.
                    trackPurchaseEvent(purchase);
                    return;
                }
                // A consume failure is reported only on the live path; the query path just logs
                // it.
                landenexLog.e("GooglePay, consumeAsync failed. code: " + billingResult.getResponseCode() + ". msg: " + billingResult.getDebugMessage());
                if (!isQuery && this.purchaseCallback != null) {
                    this.purchaseCallback.onFailed(billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            });
        } else {
            landenexLog.d("GooglePay, consumePurchase, not isQuery and purchaseCallback is null");
        }
    }

    /**
     * The billing-ready check applies only to live purchases. A not-ready client on that path is
     * reported as code 3 and the purchase is not verified. Verify success leads to a normal
     * consume. Error 1029 leads to a consume with ignoreVerifyFailed set. Any other error clears
     * isPurchase and is reported only on the live path.
     */
    private void handlePurchase(final Purchase purchase, final boolean isQuery) {
        if (!this.mBillingClient.isReady() && !isQuery) {
            landenexLog.e("GooglePay, handlePurchase: google billing unavailable.");
            if (this.purchaseCallback != null) {
                this.purchaseCallback.onFailed(3, "google billing unavailable.");
                return;
            }
            return;
        }
        landenexLog.d("GooglePay, handlePurchase, " + purchase.toString() + ", start SdkServerApi.verify");
        // Sends the profile id (the server order id set in startPay), the purchase token and only
        // the first product id to the server.
        SdkServerApi.verify(this.activity, Objects.requireNonNull(purchase.getAccountIdentifiers()).getObfuscatedProfileId(), purchase.getPurchaseToken(), (String) purchase.getProducts().get(0), new HttpRequestCallBack() {
            @Override
            protected void onError(int i, String str) {
                landenexLog.e("GooglePay, SdkServerApi.verify failed: " + i + " . " + str);
                super.onError(i, str);
                // Code 1029 is handled apart from other errors: the purchase is still consumed, so
                // it stops coming back in later sweeps.
                if (i == 1029) {
                    GooglePayHelper.this.consumePurchase(purchase, isQuery, true);
                    return;
                }
                GooglePayHelper.this.isPurchase = false;
                if (isQuery || GooglePayHelper.this.purchaseCallback == null) {
                    return;
                }
                GooglePayHelper.this.purchaseCallback.onFailed(i, str);
            }

            @Override
            protected void onResponse(JsonObject jsonObject) {
                landenexLog.d("GooglePay, SdkServerApi.verify succeed");
                GooglePayHelper.this.consumePurchase(purchase, isQuery, false);
            }
        });
    }

    /**
     * Response code 0 passes the converted list to onSuccess. Any other code forwards that code
     * and the debug message to onFailed.
     */
    private void handleSkuDetailsResult(ISkuDetailsResponseCallback iSkuDetailsResponseCallback, BillingResult billingResult, List<ProductDetails> list) {
        if (billingResult.getResponseCode() == 0) {
            landenexLog.d("GooglePay, queryProductDetailsAsync succeed");
            iSkuDetailsResponseCallback.onSuccess(transformSkuDetails(list));
            return;
        }
        landenexLog.e("GooglePay, querySkuDetailsAsync Failed. code: " + billingResult.getResponseCode() + ",msg: " + billingResult.getDebugMessage());
        iSkuDetailsResponseCallback.onFailed(billingResult.getResponseCode(), billingResult.getDebugMessage());
    }

    /**
     * If the client is not ready, this tick is skipped and the next timer run tries again. Only
     * INAPP purchases in state 1 (purchased) are handled; pending ones wait for a later sweep.
     */
    private void queryPurchases() {
        if (!this.mBillingClient.isReady()) {
            landenexLog.e("GooglePay, queryPurchases, billingClient is not ready");
            return;
        }
        landenexLog.d("GooglePay, queryPurchases start.");
        this.mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), (billingResult, list) -> {
            landenexLog.d("GooglePay, queryPurchasesAsync." + billingResult.toString());
            if (billingResult.getResponseCode() == 0) {
                for (int i = 0; i < list.size(); i++) {
                    Purchase purchase = list.get(i);
                    if (purchase.getPurchaseState() == 1) {
                        handlePurchase(purchase, true);
                    }
                }
            }
        });
    }

    /**
     * Reconnects on its own. A disconnect posts a new attempt right away, and a failed setup
     * retries after 3000 ms. A successful setup is only logged; other methods rely on isReady().
     */
    private void startConnect() {
        if (this.mBillingClient == null) {
            landenexLog.e("GooglePay, startConnect, billingClient is null!");
            return;
        }
        landenexLog.d("GooglePay, startConnect");
        this.mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                landenexLog.e("GooglePay, Google Billing Client Disconnected ");
                // Posted rather than called inline, so the reconnect runs after this callback has
                // returned.
                new Handler().post(() -> {
                    startConnect();
                });
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                String log;
                if (billingResult.getResponseCode() == 0) {
                    log = "GooglePay, Google Billing Client Connection success!";
                } else {
                    new Handler().postDelayed(() -> startConnect(), 3000L);
                    log = "GooglePay, Google Billing Client Connection failed! code: " + billingResult.getResponseCode() + " ,msg: " + billingResult.getDebugMessage();
                }
                landenexLog.i(log);
            }
        });
    }

    /**
     * str is the server order id. Setting it as both account and profile id lets handlePurchase
     * send it to verify and consumePurchase report it back. A successful launch only opens the
     * flow; the result arrives at onPurchasesUpdated.
     */
    private void startPay(ProductDetails productDetails, String str) {
        landenexLog.d("GooglePay, start pay, " + str);
        ImmutableList of = ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
        BillingResult launchBillingFlow = this.mBillingClient.launchBillingFlow(this.activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(of).setObfuscatedAccountId(str).setObfuscatedProfileId(str).build());
        if (launchBillingFlow.getResponseCode() == 0) {
            landenexLog.d("GooglePay, startPay success");
            this.isPurchase = true;
            return;
        }
        landenexLog.e("GooglePay, startPay Failed. code: " + launchBillingFlow.getResponseCode() + ",msg: " + launchBillingFlow.getDebugMessage());
        this.purchaseCallback.onFailed(launchBillingFlow.getResponseCode(), launchBillingFlow.getDebugMessage());
    }

    /**
     * Looks up details for the purchased product's first id and only logs the billing result.
     */
    private void trackPurchaseEvent(Purchase purchase) {
        landenexLog.d("GooglePay, trackPurchaseEvent, json: " + purchase.getOriginalJson());
        this.mBillingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(ImmutableList.of(QueryProductDetailsParams.Product.newBuilder().setProductId((String) purchase.getProducts().get(0)).setProductType(BillingClient.ProductType.INAPP).build())).build(), (billingResult, list) -> {

            landenexLog.d("GooglePay, queryProductDetailsAsync, json: " + billingResult.toString());
        });
    }

    /**
     * A null input returns null. The loop walks backward and inserts each item at index 0, so the
     * output keeps the input order. For example, [A, B] inserts B to give [B], then A at 0 to give
     * [A, B]. Price fields come from the one-time purchase offer.
     */
    private List<SkuDetails> transformSkuDetails(List<ProductDetails> list) {
        if (list == null) {
            landenexLog.w("GooglePay, transformSkuDetails, skuDetails is null");
            return null;
        }
        landenexLog.d("GooglePay, transformSkuDetails");
        ArrayList<SkuDetails> arrayList = new ArrayList<>();

        for (int i = list.size() - 1; i >= 0; i--) {

            ProductDetails productDetails = list.get(i);
            SkuDetails skuDetails = new SkuDetails();
            skuDetails.description = productDetails.getDescription();
            skuDetails.name = productDetails.getName();
            skuDetails.productId = productDetails.getProductId();
            skuDetails.price = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
            skuDetails.priceAmountMicros = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
            skuDetails.priceCurrencyCode = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
            skuDetails.title = productDetails.getTitle();
            skuDetails.type = productDetails.getProductType();

            arrayList.add(0, skuDetails);
        }
        return arrayList;
    }

    /**
     * After this call only startConnect checks for a null client, so the other public methods must
     * not be called again on this instance.
     */
    public void onDestroy() {
        landenexLog.d("GooglePay, onDestroy.");
        this.timer.cancel();
        this.mBillingClient.endConnection();
        this.mBillingClient = null;
        this.activity = null;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if (billingResult.getResponseCode() == 0 && list != null) {
            landenexLog.d("GooglePay, onPurchasesUpdated, succeed");
            for (Purchase purchase : list) {
                if (purchase.getPurchaseState() != 2) {
                    this.handlePurchase(purchase, false);
                }
            }
        } else if (billingResult.getResponseCode() == 1) {
            landenexLog.e("GooglePay, onPurchasesUpdated failed. code: " + billingResult.getResponseCode() + ". msg: " + billingResult.getDebugMessage());
            this.isPurchase = false;
            if (this.purchaseCallback != null) {
                this.purchaseCallback.onFailed(1, "user cancel.");
            }
        } else {
            landenexLog.e("GooglePay, onPurchasesUpdated failed. code: " + billingResult.getResponseCode() + ". msg: " + billingResult.getDebugMessage());
            this.isPurchase = false;
            if (this.purchaseCallback != null) {
                this.purchaseCallback.onFailed(billingResult.getResponseCode(), billingResult.getDebugMessage());
            }
        }
    }

    public void onResume() {
    }

    /**
     * params must be JSON holding the string keys productId, accessToken and payLoad. A missing
     * key throws before any billing call. The callback is stored first because onPurchasesUpdated,
     * handlePurchase and consumePurchase report through the field.
     */
    public void purchase(String params, IPurchaseCallback iPurchaseCallback) {
        landenexLog.d("GooglePay, purchase");
        this.purchaseCallback = iPurchaseCallback;
        JsonObject jsonObject = (JsonObject) landenexGsonUtil.fromJson(params, JsonObject.class);
        String productId = jsonObject.get("productId").getAsString();
        String accessToken = jsonObject.get("accessToken").getAsString();
        String customData = jsonObject.get("payLoad").getAsString();
        landenexLog.d("GooglePay, purchase, " + productId);
        if (!this.mBillingClient.isReady()) {
            landenexLog.e("GooglePay, purchase, google billing unavailable.");
            if (iPurchaseCallback != null) {
                iPurchaseCallback.onFailed(3, "google billing unavailable.");
                return;
            }
            return;
        }
        this.mBillingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(ImmutableList.of(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build())).build(), new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> skuDetailList) {
                if (billingResult.getResponseCode() == 0) {
                    landenexLog.d("GooglePay, onProductDetailsResponse, billingResult is ok");
                    if (!skuDetailList.isEmpty()) {
                        ProductDetails skuDetails = skuDetailList.get(0);
                        long priceAmountMicros = Objects.requireNonNull(skuDetails.getOneTimePurchaseOfferDetails()).getPriceAmountMicros();
                        // Converts micros to units. For example, 1990000 micros gives 1.99.
                        float f = (((float) priceAmountMicros) * 1.0f) / 1000000.0f;
                        // The default locale may format the value as "1,99". The replace step
                        // turns that into "1.99", so the server always gets a dot decimal.
                        String replace = String.format(Locale.getDefault(), "%.2f", new Object[]{Float.valueOf(f)}).replace(',', '.');
                        landenexLog.d("GooglePay, onProductDetailsResponse, begin call sdk server order, " + productId + "," + replace);
                        // Creates the server order from the product id, the formatted price, the
                        // currency code, the access token and the payLoad.
                        SdkServerApi.order(GooglePayHelper.this.activity, productId, replace, skuDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode(), accessToken, customData, new HttpRequestCallBack() {
                            @Override
                            protected void onError(int i, String str) {
                                super.onError(i, str);
                                landenexLog.e("GooglePay, SdkServerApi.order onError, " + i + "," + str);
                                if (iPurchaseCallback != null) {
                                    iPurchaseCallback.onFailed(i, "server error: " + str);
                                }
                            }

                            @Override
                            protected void onResponse(JsonObject jsonObject) {
                                String orderId;
                                landenexLog.d("GooglePay, SdkServerApi.order onResponse, " + jsonObject.toString());
                                // A missing order_id becomes an empty string, which then serves as
                                // the account id in the billing flow.
                                JsonElement jsonElement = jsonObject.get("order_id");
                                if (jsonElement != null) {
                                    orderId = jsonElement.getAsString();
                                } else {
                                    orderId = "";
                                }

                                // can_pay must be present in the response. When it is false, the
                                // caller gets onSuccess with the order id and no billing flow is
                                // launched.
                                if (!jsonObject.get("can_pay").getAsBoolean()) {
                                    landenexLog.w("GooglePay, SdkServerApi.order onResponse, cant pay");
                                    iPurchaseCallback.onSuccess(orderId);
                                    return;
                                }

                                startPay(skuDetails, orderId);
                            }
                        });
                        return;
                    }
                    // Here the response code is 0 yet the product is missing, so the failure is
                    // reported with code 0.
                    landenexLog.e("GooglePay, onProductDetailsResponse resultList is empty. ");
                    iPurchaseCallback.onFailed(billingResult.getResponseCode(), "not found product information in google shop");
                    return;
                }
                landenexLog.e("GooglePay, onProductDetailsResponse Failed. code: " + billingResult.getResponseCode() + ",msg: " + billingResult.getDebugMessage());
                iPurchaseCallback.onFailed(billingResult.getResponseCode(), billingResult.getDebugMessage());
            }
        });
    }

    /**
     * A null or empty id list only logs a warning, and the callback is never called. Otherwise one
     * INAPP product entry is built per id, and the query result goes to handleSkuDetailsResult.
     */
    public void querySkuDetails(List<String> list, String tag, ISkuDetailsResponseCallback iSkuDetailsResponseCallback) {
        landenexLog.d("GooglePay, querySkuDetails, " + tag);
        if (list != null && !list.isEmpty()) {
            if (!this.mBillingClient.isReady()) {
                landenexLog.e("GooglePay, querySkuDetails: google billing unavailable.");
                if (iSkuDetailsResponseCallback != null) {
                    iSkuDetailsResponseCallback.onFailed(3, "google billing unavailable.");
                }
                return;
            }

            ImmutableList.Builder<QueryProductDetailsParams.Product> builder = ImmutableList.builder();
            for (String productId : list) {
                builder.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build());
            }

            this.mBillingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(builder.build()).build(), (billingResult, productDetailsList) -> {
                handleSkuDetailsResult(iSkuDetailsResponseCallback, billingResult, productDetailsList);
            });
            return;
        }
        landenexLog.w("GooglePay, querySkuDetails, no sku list, " + tag);
    }

    /**
     * This callback only gates consumePurchase on the query path. Until it is set, purchases found
     * by the sweep are verified but not consumed.
     */
    public void setQueryPurchasesCallback(IQueryPurchasesCallback iQueryPurchasesCallback) {
        landenexLog.d("GooglePay, setQueryPurchasesCallback.");
        this.mQueryPurchasesCallback = iQueryPurchasesCallback;
    }

    /**
     * The first run is scheduled with no delay, then one every 300000 ms (five minutes). That
     * first run may find the client not ready yet and skip. A TimerTask can be scheduled only
     * once, so this must be called once per instance and not after onDestroy.
     */
    public void startQuery() {
        landenexLog.d("GooglePay, startQuery");
        this.timer.schedule(this.timerTask, 0L, 300000L);
        startConnect();
    }
}
