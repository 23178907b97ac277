// Stand-in for Google Play Games Services v2 (sign-in is not rebuilt here): only what GoogleAuthV2Helper calls.
package com.google.android.gms.games.gamessignin;

public enum AuthScope {
    OPEN_ID,
    EMAIL
}
