// Stand-in for Google Play Billing (not rebuilt here): only what GooglePayHelper calls.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
