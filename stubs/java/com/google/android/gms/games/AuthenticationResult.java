// Stand-in for Google Play Games Services v2 (sign-in is not rebuilt here): only what GoogleAuthV2Helper calls.
package com.google.android.gms.games;

public class AuthenticationResult {
    private final boolean authenticated;

    AuthenticationResult(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }
}
