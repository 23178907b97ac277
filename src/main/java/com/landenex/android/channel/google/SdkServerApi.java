/*
 * Builds request bodies for a payment server's order and verify endpoints and posts them as JSON
 * through HttpRequest. Both calls start from one common map of package, device, app and region
 * fields taken from the static fields. Callers must set those fields and baseUrl before either
 * call, or null values go into the body. order also merges caller-supplied JSON extra data and
 * sends a bearer token header, while verify sends the order id and purchase token with no extra
 * headers.
 */
package com.landenex.android.channel.google;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.landenex.android.share.http.HttpRequest;
import com.landenex.android.share.http.HttpRequestCallBack;
import com.landenex.android.share.utils.landenexGsonUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SdkServerApi {
    public static String baseUrl;
    private static final String ORDER = "api/v1/pay/google/order";
    private static final String VERIFY = "api/v1/pay/google/verify";

    public static String deviceId;
    public static String deviceName;
    public static String appId;
    public static String region;

    /**
     * Returns a new map on each call, so each request can add its own keys; package_name is left
     * out when context is null.
     */
    private static Map<String, String> getCommonParamMap(Context context) {
        Map<String, String> paramMap = new HashMap<>();
        if (context != null) {
            paramMap.put("package_name", context.getPackageName());
        }
        paramMap.put("device_id", SdkServerApi.deviceId);
        paramMap.put("device_name", SdkServerApi.deviceName);
        paramMap.put("app_id", SdkServerApi.appId);
        paramMap.put("region", SdkServerApi.region);
        return paramMap;
    }

    /**
     * Extra data is copied first and price, currency and product_id are put last, so they replace
     * any extra key of the same name. For example, {"serverId":"s1","roleUid":"r9"} adds
     * server_id=s1 and role_id=r9.
     */
    protected static void order(Context context, String productId, String price, String currency, String accessToken, String extraData, HttpRequestCallBack callBack) {
        Map<String, String> paramMap = getCommonParamMap(context);
        try {
            // extra data map
            JsonObject extraDataObject = (JsonObject) landenexGsonUtil.fromJson(extraData, JsonObject.class);
            Set<String> keys = extraDataObject.keySet();
            for (String key : keys) {
                JsonElement element = extraDataObject.get(key);
                String keyParam = key;
                // Only these three keys are renamed; every other extra key is sent under its own
                // name.
                switch (key) {
                    case "serverId":
                        keyParam = "server_id";
                        break;
                    case "roleUid":
                        keyParam = "role_id";
                        break;
                    case "itemUid":
                        keyParam = "payload";
                        break;
                }
                // A null goes in as a null value, and a nested object or array as its JSON text.
                paramMap.put(keyParam, element.isJsonNull() ? null : element.isJsonPrimitive() ? element.getAsString() : element.toString());
            }
        } catch (Exception e) {
            // A parse failure is only printed. Keys copied before the failure stay in the map, and
            // the order request is still sent.
            e.printStackTrace();
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + accessToken);
        paramMap.put("price", price);
        paramMap.put("currency", currency);
        paramMap.put("product_id", productId);
        HttpRequest.postJson(baseUrl + ORDER, paramMap, headers, callBack);
    }

    protected static void verify(Context context, String orderId, String purchaseToken, String productId, HttpRequestCallBack callBack) {
        Map<String, String> paramMap = getCommonParamMap(context);
        paramMap.put("order_id", orderId);
        paramMap.put("token", purchaseToken);
        paramMap.put("product_id", productId);
        HttpRequest.postJson(baseUrl + VERIFY, paramMap, callBack);
    }
}
