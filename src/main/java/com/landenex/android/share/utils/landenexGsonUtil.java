/*
 * Parses JSON into the given class through one shared Gson instance.
 */
package com.landenex.android.share.utils;

import com.google.gson.Gson;

public class landenexGsonUtil {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
