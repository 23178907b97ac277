// Stand-in for Google Play Billing (not rebuilt here): only what GooglePayHelper calls.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
