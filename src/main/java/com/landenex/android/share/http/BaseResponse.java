package com.landenex.android.share.http;

import com.google.gson.JsonObject;

/**
 * The body every SDK server call answers with. Fields missing from the JSON keep these defaults.
 */
public class BaseResponse {
    public int code;
    public String msg;
    public JsonObject data;

    public BaseResponse() {
        this.code = -1;
        this.msg = "";
        this.data = new JsonObject();
    }
}
