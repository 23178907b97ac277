// Stand-in for Google Play Billing (not rebuilt here): only what GooglePayHelper calls.
package com.android.billingclient.api;

/**
 * Response codes: 0 OK, 1 user cancelled, 3 billing unavailable, 8 item not owned, -1 disconnected.
 */
public class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    @Override
    public String toString() {
        return "BillingResult{code=" + responseCode + ", msg=" + debugMessage + "}";
    }
}
