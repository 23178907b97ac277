package com.landenex.android.share.callback;

/**
 * Set on GooglePayHelper to let purchases found by its timer query be verified and consumed.
 */
public interface IQueryPurchasesCallback {
}
