/*
 * Callback for a store product query: the product details, or a failure code and message.
 */
package com.landenex.android.share.callback;

import com.landenex.android.share.struct.SkuDetails;

import java.util.List;

public interface ISkuDetailsResponseCallback {
    void onSuccess(List<SkuDetails> skuDetails);

    void onFailed(int code, String msg);
}
