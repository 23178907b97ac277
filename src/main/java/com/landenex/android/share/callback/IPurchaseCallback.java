/*
 * Purchase outcome callback: the order id on success, or a failure code and message.
 */
package com.landenex.android.share.callback;

public interface IPurchaseCallback {
    void onSuccess(String orderId);

    void onFailed(int code, String msg);
}
