// Stand-in for Google Play Games Services v2 (sign-in is not rebuilt here): only what GoogleAuthV2Helper calls.
package com.google.android.gms.games;

import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.gamessignin.AuthResponse;
import com.google.android.gms.games.gamessignin.AuthScope;
import com.google.android.gms.tasks.Task;

import java.util.List;
import java.util.UUID;

/**
 * One player, signed in or not for the run (not at first). signIn signs the player in unless a
 * test's own call (cancelNextSignIn, failNextSignIn) has said otherwise; signOut is a test's too.
 */
public class GamesSignInClient {
    private static boolean signedIn = false;
    private static boolean cancelNextSignIn = false;
    private static Exception nextSignInFailure;

    public static void cancelNextSignIn() {
        cancelNextSignIn = true;
    }

    public static void failNextSignIn(Exception failure) {
        nextSignInFailure = failure;
    }

    public static void signOut() {
        signedIn = false;
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return new Task<>(new AuthenticationResult(signedIn), null, false);
    }

    public Task<AuthenticationResult> signIn() {
        boolean canceled = cancelNextSignIn;
        Exception failure = nextSignInFailure;
        cancelNextSignIn = false;
        nextSignInFailure = null;
        signedIn = !canceled && failure == null;
        return new Task<>(signedIn ? new AuthenticationResult(true) : null, failure, canceled);
    }

    public Task<AuthResponse> requestServerSideAccess(String serverClientId, boolean forceRefreshToken, List<AuthScope> scopes) {
        if (!signedIn || TextUtils.isEmpty(serverClientId)) {
            return new Task<>(null, new ApiException(signedIn ? "no server client id" : "not signed in"), false);
        }
        return new Task<>(new AuthResponse(UUID.randomUUID().toString()), null, false);
    }
}
