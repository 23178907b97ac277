// Stand-in for Google Play Games Services v2 (sign-in is not rebuilt here): only what GoogleAuthV2Helper calls.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
