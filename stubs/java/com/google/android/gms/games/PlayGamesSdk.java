// Stand-in for Google Play Games Services v2 (sign-in is not rebuilt here): only what GoogleAuthV2Helper calls.
package com.google.android.gms.games;

import android.content.Context;

public class PlayGamesSdk {
    public static void initialize(Context context) {
    }
}
