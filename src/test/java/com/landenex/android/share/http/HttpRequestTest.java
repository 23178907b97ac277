/*
 * Tests HttpRequest.postJson against a local PayServer: a success hands the response data to
 * onResponse on the main thread, and errors reach onError with the server's code, the HTTP status,
 * or -1 when the connection fails. The callback records each answer with the looper it ran on, and
 * waitFor idles the main looper until the answers arrive.
 */
package com.landenex.android.share.http;

import static com.landenex.android.Recorder.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import payserver.PayServer;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    private final PayServer server = new PayServer(0);
    private final String baseUrl = "http://127.0.0.1:" + server.getPort() + "/";
    private final List<String> answers = new CopyOnWriteArrayList<>();
    private final HttpRequestCallBack callBack = new HttpRequestCallBack() {
        @Override
        protected void onError(int code, String msg) {
            // Calls super so the default error logging still runs, then records code and message.
            super.onError(code, msg);
            answers.add(code + " " + msg);
        }

        @Override
        protected void onResponse(JsonObject data) {
            // Records whether the answer ran on the main looper, and the can_pay field of the
            // data.
            answers.add((Looper.myLooper() == Looper.getMainLooper() ? "main " : "other ") + data.get("can_pay"));
        }
    };

    public HttpRequestTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void successAnswersDataOnMainThread() throws Exception {
        // Headers go through the four-argument form of postJson.
        HttpRequest.postJson(baseUrl + "api/v1/pay/google/order", Map.of("product_id", "gem", "price", "0.99", "currency", "USD"),
                Map.of("Authorization", "Bearer token"), callBack);
        waitFor(() -> answers.size() == 1);
        assertEquals("main true", answers.get(0));
        // The server stored the price sent in the JSON body.
        assertEquals("0.99", server.orders.values().iterator().next().get("price").getAsString());
    }

    @Test
    public void errorsAnswerCodeOrStatus() throws Exception {
        // Without the Authorization header the server answers code 1001, which reaches onError as
        // it stands.
        HttpRequest.postJson(baseUrl + "api/v1/pay/google/order", Map.of("product_id", "gem"), callBack);
        waitFor(() -> answers.size() == 1);
        // An unknown path gives HTTP status 404 with its reason phrase.
        HttpRequest.postJson(baseUrl + "api/v1/nothing", Map.of(), callBack);
        waitFor(() -> answers.size() == 2);
        // After stop the connection fails, which is reported with code -1.
        server.stop();
        HttpRequest.postJson(baseUrl + "api/v1/pay/google/verify", Map.of(), callBack);
        waitFor(() -> answers.size() == 3);
        assertEquals("1001 no access token", answers.get(0));
        assertEquals("404 Not Found", answers.get(1));
        assertTrue(answers.get(2).startsWith("-1 "));
    }
}
