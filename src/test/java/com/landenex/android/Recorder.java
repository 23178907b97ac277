/*
 * One object serves as auth, purchase and product-details callback for all tests, so each test
 * asserts on a single ordered list of lines. onLoginFailed and onFailed both write lines starting
 * with failed, followed by the channel or by the numeric code.
 */
package com.landenex.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.landenex.android.share.callback.IAuthCallback;
import com.landenex.android.share.callback.IPurchaseCallback;
import com.landenex.android.share.callback.ISkuDetailsResponseCallback;
import com.landenex.android.share.struct.SkuDetails;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Records each callback as a line, and waits on the main looper for answers from other threads.
 */
public class Recorder implements IAuthCallback, IPurchaseCallback, ISkuDetailsResponseCallback {
    /**
     * Lines in arrival order, compared whole against expected lists; a copy-on-write list so
     * reading it between waits never meets a concurrent change.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Null until a product query succeeds; tests wait for it to turn non-null.
     */
    public List<SkuDetails> skuDetails;

    @Override
    public void onLoginSucceed(String channel, Hashtable<String, String> params) {
        events.add("login " + channel + " " + params);
    }

    @Override
    public void onLoginFailed(String channel, String error) {
        events.add("failed " + channel + " " + error);
    }

    @Override
    public void onLogoutSucceed(String channel) {
        events.add("logout " + channel);
    }

    @Override
    public void onSuccess(String orderId) {
        events.add("success " + orderId);
    }

    @Override
    public void onSuccess(List<SkuDetails> skuDetails) {
        this.skuDetails = skuDetails;
        events.add("skus");
    }

    @Override
    public void onFailed(int code, String msg) {
        events.add("failed " + code + " " + msg);
    }

    /**
     * Each round idles the main looper, where posted callbacks run, then sleeps 10 ms; after 1000
     * rounds, at least ten seconds, the wait fails as timed out.
     */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 1000);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
