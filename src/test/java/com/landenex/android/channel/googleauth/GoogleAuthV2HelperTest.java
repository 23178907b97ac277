/*
 * Robolectric tests of GoogleAuthV2Helper's Play Games sign-in: a login answers with a new auth
 * code, failures are reported with their cause, and logout reports logout. The GamesSignInClient
 * used here is steered by static calls that make the next sign-in cancel or fail. setUp signs out
 * and sets the client id, so every test starts unsigned and configured.
 */
package com.landenex.android.channel.googleauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.GamesSignInClient;
import com.landenex.android.Recorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleAuthV2HelperTest {
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        GamesSignInClient.signOut();
        // The helper reads its client id from manifest meta-data under
        // com.landenex.android.GoogleOAuthId.
        setClientId("123-game.apps.googleusercontent.com");
    }

    /** Sets the client id as the game's manifest meta-data would. */
    private static void setClientId(String clientId) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        if (clientId != null) {
            metaData.putString("com.landenex.android.GoogleOAuthId", clientId);
        }
        // Replaces the application's meta-data in Robolectric's package manager; a null id leaves
        // the bundle without the key.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }

    private GoogleAuthV2Helper helper() {
        // Each helper gets its own freshly set-up activity.
        return new GoogleAuthV2Helper(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void signsInThenAnswersAuthCodes() {
        GoogleAuthV2Helper helper = helper();
        helper.googleLogin(recorder);
        // Already signed in: a sign-in that would be cancelled is never started.
        GamesSignInClient.cancelNextSignIn();
        helper.googleLogin(recorder);

        assertEquals(2, recorder.events.size());
        assertTrue(recorder.events.get(0).matches("login google \\{authCode=.+}"));
        assertTrue(recorder.events.get(1).matches("login google \\{authCode=.+}"));
        // Two logins give two different auth codes, so a code is not reused between logins.
        assertTrue(!recorder.events.get(0).equals(recorder.events.get(1)));

        helper.googleLogout(recorder);
        assertEquals("logout google", recorder.events.get(2));
    }

    @Test
    public void failuresAreReported() {
        GoogleAuthV2Helper helper = helper();
        GamesSignInClient.cancelNextSignIn();
        helper.googleLogin(recorder);
        // An ApiException's message is passed on as it stands.
        GamesSignInClient.failNextSignIn(new ApiException("8: internal error"));
        helper.googleLogin(recorder);
        // Any other exception is reported as the generic login failed.
        GamesSignInClient.failNextSignIn(new IllegalStateException("connection lost"));
        helper.googleLogin(recorder);
        setClientId(null);
        // With no client id the login fails while getting the auth code.
        helper.googleLogin(recorder);
        assertEquals(List.of("failed google google login canceled", "failed google 8: internal error",
                "failed google login failed", "failed google google_login_get_auth_code_failed"), recorder.events);
    }
}
