// Stand-in for Google Play Games Services v2 (sign-in is not rebuilt here): only what GoogleAuthV2Helper calls.
package com.google.android.gms.games;

import android.app.Activity;

public class PlayGames {
    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }
}
