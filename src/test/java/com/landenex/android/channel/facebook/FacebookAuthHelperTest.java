/*
 * Robolectric tests of FacebookAuthHelper's login and logout: a login without a valid cached token
 * starts FacebookActivity for a result, and the test answers it by calling the helper's
 * onActivityResult as the activity would forward it. setUp clears the current access token, so a
 * token left by another test cannot skip the login screen. Outcomes are read from the Recorder as
 * login or failed lines under the channel facebook.
 */
package com.landenex.android.channel.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.landenex.android.Recorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookAuthHelperTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * JUnit builds a new test object per test, so each test has its own activity and helper.
     */
    private final FacebookAuthHelper helper = new FacebookAuthHelper(activity);
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** Logs in and answers the login screen as a device would, through the activity's forwarding. */
    private void loginAnswered(int resultCode, Intent data) throws Exception {
        helper.facebookLogin(recorder);
        ShadowActivity.IntentForResult loginScreen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", loginScreen.intent.getComponent().getClassName());
        // Answered under the request code the helper started with, which is what marks the result
        // as the login's.
        helper.onActivityResult(loginScreen.requestCode, resultCode, data);
    }

    @Test
    public void loginReturnsTokenAndLogoutForgetsIt() throws Exception {
        // The access_token extra comes back as the accessToken parameter of the login callback.
        loginAnswered(Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-token"));
        assertEquals(List.of("login facebook {accessToken=fb-token}"), recorder.events);

        // The cached token answers at once, with no login screen.
        helper.facebookLogin(recorder);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("login facebook {accessToken=fb-token}", recorder.events.get(1));

        // Logout drops the cached token, so the next login shows the screen again and returns the
        // new token.
        helper.facebookLogout();
        loginAnswered(Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-token-2"));
        assertEquals("login facebook {accessToken=fb-token-2}", recorder.events.get(2));
    }

    @Test
    public void expiredTokenShowsLoginScreen() throws Exception {
        // Expired a second ago, so it must not be reused.
        AccessToken.setCurrentAccessToken(new AccessToken("old", new Date(System.currentTimeMillis() - 1000)));
        loginAnswered(Activity.RESULT_OK, new Intent().putExtra("access_token", "fresh"));
        assertEquals(List.of("login facebook {accessToken=fresh}"), recorder.events);
    }

    @Test
    public void failuresAreReported() throws Exception {
        // Cancel, any other result code, and OK without a token give the three failure lines in
        // this order.
        loginAnswered(Activity.RESULT_CANCELED, null);
        loginAnswered(Activity.RESULT_FIRST_USER, null);
        loginAnswered(Activity.RESULT_OK, new Intent());
        // A result under another request code is not the login's.
        helper.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("access_token", "x"));
        // The result under request code 1 added no fourth line.
        assertEquals(Arrays.asList("failed facebook facebook_login_cancel", "failed facebook facebook_login_error",
                "failed facebook facebook_login_get_token_failed"), recorder.events);
    }
}
