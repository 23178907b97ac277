/*
 * Robolectric tests of GooglePayHelper against the billing stub and a local PayServer: product
 * details, purchase with order creation, verification and consumption, failure reports, the
 * timer's query that finishes purchases left unverified, and shutdown. setUp points SdkServerApi
 * at the local server, fills the stub catalogue, starts the helper's query and idles the main
 * looper, so work the helper posted there has run before each test. Callbacks land in a Recorder,
 * and waitFor idles the main looper while HTTP answers come in. Ownership is read back through a
 * fresh BillingClient, since the stub keeps one owned list for all clients.
 */
package com.landenex.android;

import static com.landenex.android.Recorder.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.gson.JsonObject;
import com.landenex.android.channel.google.GooglePayHelper;
import com.landenex.android.channel.google.SdkServerApi;
import com.landenex.android.share.callback.IQueryPurchasesCallback;
import com.landenex.android.share.struct.SkuDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import payserver.PayServer;

@RunWith(RobolectricTestRunner.class)
public class GooglePayHelperTest {
    /**
     * Purchase request JSON whose payLoad is itself a JSON string, so its quotes are escaped
     * twice; the order test expects vip, serverId, roleUid and itemUid on the server as vip,
     * server_id, role_id and payload.
     */
    private static final String GEMS = "{\"productId\":\"gems\",\"accessToken\":\"player-token\","
            + "\"payLoad\":\"{\\\"vip\\\":{\\\"level\\\":3},\\\"serverId\\\":\\\"s1\\\",\\\"roleUid\\\":\\\"r7\\\",\\\"itemUid\\\":\\\"item-9\\\"}\"}";
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Recorder recorder = new Recorder();
    private PayServer server;
    private GooglePayHelper helper;

    @Before
    public void setUp() throws Exception {
        // Port 0 with the real port read back through getPort, so the base URL matches wherever
        // the server listens.
        server = new PayServer(0);
        SdkServerApi.baseUrl = "http://127.0.0.1:" + server.getPort() + "/";
        SdkServerApi.appId = "game-1";
        // Prices are in micros: 4990000 is 4.99, which the order test expects the server to store
        // as price 4.99 in USD.
        BillingClient.addProduct("gems", "Gems", "100 Gems", "A bag of gems", 4990000L, "USD");
        BillingClient.addProduct("sword", "Sword", "Iron Sword", "A sharp sword", 990000L, "EUR");
        helper = new GooglePayHelper(activity);
        helper.startQuery();
        // Runs what the helper's startup posted to the main looper, such as the stub's connection
        // setup, so the client is ready when a test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // onDestroy ends the billing connection and cancels the helper's timer, as
        // onDestroyEndsBillingConnection checks.
        helper.onDestroy();
        server.stop();
    }

    /**
     * Reads a private field of the helper by reflection; the tests use it for mBillingClient,
     * timer and timerTask.
     */
    private Object field(String name) throws Exception {
        Field field = GooglePayHelper.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(helper);
    }

    /** Whether the Play account still owns the purchase of that order, as a new client sees it. */
    private boolean owns(String orderId) {
        List<String> orderIds = new ArrayList<>();
        List<Boolean> answered = new ArrayList<>();
        BillingClient.newBuilder(activity).build().queryPurchasesAsync(null, (result, purchases) -> {
            for (Purchase purchase : purchases) {
                orderIds.add(purchase.getAccountIdentifiers().getObfuscatedAccountId());
            }
            answered.add(true);
        });
        // The stub posts its answer to the main looper, so waitFor has to idle it before the lists
        // fill.
        waitFor(() -> !answered.isEmpty());
        return orderIds.contains(orderId);
    }

    /**
     * Runs the periodic query task on the test thread at once instead of waiting for the Timer.
     */
    private void runTimerQuery() throws Exception {
        ((TimerTask) field("timerTask")).run();
    }

    @Test
    public void productDetailsInOrderAsked() throws Exception {
        // A second helper whose connection setup was never run, as the main looper is not idled,
        // fails synchronously with code 3.
        new GooglePayHelper(activity).querySkuDetails(List.of("gems"), "shop", recorder);
        assertEquals(List.of("failed 3 google billing unavailable."), recorder.events);

        // Asked as sword then gems, and the answer keeps that order.
        helper.querySkuDetails(List.of("sword", "gems"), "shop", recorder);
        waitFor(() -> recorder.skuDetails != null);
        SkuDetails sword = recorder.skuDetails.get(0);
        assertEquals("sword", sword.productId);
        assertEquals("gems", recorder.skuDetails.get(1).productId);
        // The price text is formatted from 990000 micros in EUR as €0.99, and the type is inapp.
        assertEquals("Sword|Iron Sword|A sharp sword|€0.99|990000|EUR|inapp", sword.name + "|" + sword.title + "|"
                + sword.description + "|" + sword.price + "|" + sword.priceAmountMicros + "|" + sword.priceCurrencyCode + "|" + sword.type);
    }

    @Test
    public void purchaseOrdersPaysVerifiesAndConsumes() throws Exception {
        // The order is created on the server first; only then is the billing flow launched, which
        // the stub holds until payPendingFlow.
        helper.purchase(GEMS, recorder);
        // Retries until a flow is pending, that is until the order call has answered and the flow
        // was launched.
        waitFor(BillingClient::payPendingFlow);
        String orderId = server.orders.keySet().iterator().next();
        // Verification and consumption run after payment, and success carries the server's order
        // id.
        waitFor(() -> !recorder.events.isEmpty());
        assertEquals(List.of("success " + orderId), recorder.events);

        JsonObject order = server.orders.get(orderId);
        // The order keeps the payLoad parts, the price 4.99 from 4990000 micros, the app id set in
        // setUp, and verified true after verify.
        assertEquals("{\"level\":3} s1 r7 item-9 4.99 USD game-1 true", order.get("vip").getAsString() + " " + order.get("server_id").getAsString() + " " + order.get("role_id").getAsString() + " "
                + order.get("payload").getAsString() + " " + order.get("price").getAsString() + " " + order.get("currency").getAsString() + " "
                + order.get("app_id").getAsString() + " " + order.get("verified").getAsBoolean());
        // Consumed after verification: the Play account no longer owns it.
        assertFalse(owns(orderId));
    }

    @Test
    public void purchaseFailuresAreReported() throws Exception {
        helper.purchase(GEMS, recorder);
        // A cancelled flow reports code 1.
        waitFor(BillingClient::cancelPendingFlow);
        waitFor(() -> recorder.events.size() == 1);
        // A product missing from the catalogue fails with code 0.
        helper.purchase(GEMS.replace("\"gems\"", "\"shield\""), recorder);
        waitFor(() -> recorder.events.size() == 2);
        // An empty access token is refused by the server with code 1001, passed on with a server
        // error prefix.
        helper.purchase(GEMS.replace("player-token", ""), recorder);
        waitFor(() -> recorder.events.size() == 3);
        assertEquals(List.of("failed 1 user cancel.", "failed 0 not found product information in google shop",
                "failed 1001 server error: no access token"), recorder.events);
    }

    @Test
    public void queryVerifiesAndConsumesWhatVerifyLeft() throws Exception {
        // Verify fails: the pay server is out of reach when the purchase is paid.
        String payServerUrl = SdkServerApi.baseUrl;
        helper.purchase(GEMS, recorder);
        waitFor(() -> !server.orders.isEmpty());
        // Moved only once the order exists, so order creation reaches the server but verify after
        // payment cannot.
        SdkServerApi.baseUrl = "http://127.0.0.1:1/";
        waitFor(BillingClient::payPendingFlow);
        waitFor(() -> !recorder.events.isEmpty());
        String orderId = server.orders.keySet().iterator().next();
        // -1 is the code for a failed connection, as HttpRequestTest also shows for a stopped
        // server.
        assertTrue(recorder.events.get(0).startsWith("failed -1 "));
        // A purchase whose verify failed is left owned, so a later query can finish it.
        assertTrue(owns(orderId));

        // With no query callback set, a query run verifies it but leaves it unconsumed.
        SdkServerApi.baseUrl = payServerUrl;
        runTimerQuery();
        // Waits on the server's verified flag, since this run reports nothing to the recorder.
        waitFor(() -> server.orders.get(orderId).has("verified"));
        assertTrue(owns(orderId));

        // With one, the next run gets 1029 from verify and consumes it.
        helper.setQueryPurchasesCallback(new IQueryPurchasesCallback() {
        });
        runTimerQuery();
        waitFor(() -> !owns(orderId));
        // Neither query run called the purchase callback: only the first failure is recorded.
        assertEquals(1, recorder.events.size());
    }

    @Test
    public void liveVerifyCode1029ConsumesWithoutSuccess() throws Exception {
        helper.purchase(GEMS, recorder);
        waitFor(() -> !server.orders.isEmpty());
        String orderId = server.orders.keySet().iterator().next();
        // The server has verified this order before.
        server.orders.get(orderId).addProperty("verified", true);

        waitFor(BillingClient::payPendingFlow);
        // Verify answers 1029 for the already verified order, and the helper consumes the purchase
        // anyway.
        waitFor(() -> !owns(orderId));
        // A 1029 answer reaches the purchase callback as neither success nor failure.
        assertTrue(recorder.events.isEmpty());
    }

    @Test
    public void onDestroyEndsBillingConnection() throws Exception {
        BillingClient billingClient = (BillingClient) field("mBillingClient");
        Timer timer = (Timer) field("timer");
        // The connection was set up when setUp idled the main looper.
        assertTrue(billingClient.isReady());
        helper.onDestroy();
        assertFalse(billingClient.isReady());
        try {
            // Scheduling on a cancelled Timer throws IllegalStateException, so reaching the throw
            // below means onDestroy left the timer running.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0L);
            throw new AssertionError("timer still running");
        } catch (IllegalStateException cancelled) {
        }
        // A fresh helper for tearDown, which calls onDestroy on it again.
        helper = new GooglePayHelper(activity);
    }
}
