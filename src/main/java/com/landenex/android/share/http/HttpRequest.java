package com.landenex.android.share.http;

import com.google.gson.Gson;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * JSON calls to the SDK server. Each runs as an HttpTask on a background executor, and the task
 * posts its callback to the main looper.
 */
public class HttpRequest {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void postJson(String url, Map<String, String> params, HttpRequestCallBack callBack) {
        postJson(url, params, null, callBack);
    }

    public static void postJson(String url, Map<String, String> params, Map<String, String> headers, HttpRequestCallBack callBack) {
        executor.submit(new HttpTask(url, new Gson().toJson(params), headers, "POST", callBack));
    }
}
