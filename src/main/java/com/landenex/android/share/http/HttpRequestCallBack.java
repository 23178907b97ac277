/*
 * Callback for an SDK server call: subclasses must handle the response data, and errors are only
 * logged unless a subclass overrides onError.
 */
package com.landenex.android.share.http;

import com.google.gson.JsonObject;
import com.landenex.android.share.utils.landenexLog;

public abstract class HttpRequestCallBack {

    protected void onError(int code, String msg) {
        landenexLog.e("http request error: " + code + ", " + msg);
    }

    protected abstract void onResponse(JsonObject data);
}
