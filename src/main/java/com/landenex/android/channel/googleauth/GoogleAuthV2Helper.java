/*
 * Signs a player into Play Games and hands a server auth code to an IAuthCallback. The constructor
 * initializes the Play Games SDK for the activity. googleLogin first checks for an existing
 * sign-in and falls back to an interactive signIn. Both success paths end in
 * handleGoogleLoginResult, which requests the code with OPEN_ID and EMAIL scopes using a client id
 * read from application metadata. The callback is kept in mCallback so the async listeners can
 * reach it, and each googleLogin call replaces it. googleLogout only reports success and does not
 * touch the games client.
 */
package com.landenex.android.channel.googleauth;

import android.app.Activity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.gamessignin.AuthScope;
import com.landenex.android.share.callback.IAuthCallback;
import com.landenex.android.share.utils.landenexLog;
import com.landenex.android.share.utils.landenexTools;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class GoogleAuthV2Helper {
    Activity mActivity;
    /**
     * Set by googleLogin and read later from task listeners on completion, so it holds whichever
     * callback was passed most recently.
     */
    IAuthCallback mCallback;

    public GoogleAuthV2Helper(Activity activity) {
        this.mActivity = activity;
        PlayGamesSdk.initialize(activity);
    }

    public void googleLogin(IAuthCallback callback) {
        mCallback = callback;
        GamesSignInClient signInClient = PlayGames.getGamesSignInClient(mActivity);
        signInClient.isAuthenticated().addOnCompleteListener((task) -> {
            boolean isAuthenticated = false;
            // A failed check counts as not authenticated, so the code falls through to the
            // interactive sign-in instead of reporting an error.
            if (task.isSuccessful()) {
                isAuthenticated = task.getResult().isAuthenticated();
            }
            if (isAuthenticated) {
                handleGoogleLoginResult(signInClient);
            } else {
                signInClient.signIn().addOnCompleteListener((signInTask) -> {
                    boolean isSignedIn = false;
                    if (signInTask.isSuccessful()) {
                        isSignedIn = signInTask.getResult().isAuthenticated();
                    }
                    if (isSignedIn) {
                        handleGoogleLoginResult(signInClient);
                    } else {
                        landenexLog.e("google sign in failed.");
                        ApiException exception = null;
                        try {
                            // Rethrows the task's failure as ApiException so its message can be
                            // passed to the callback; the result itself is not used.
                            signInTask.getResult(ApiException.class);
                        } catch (ApiException e) {
                            exception = e;
                            landenexLog.exception(e);
                        } catch (RuntimeException e) {
                            // A cancelled task or a failure other than ApiException.
                            landenexLog.exception(e);
                        }
                        if (mCallback != null) {
                            // Failure messages are chosen in this order: cancellation first, then
                            // the ApiException message, then a generic text.
                            if (signInTask.isCanceled()) {
                                mCallback.onLoginFailed("google", "google login canceled");
                            } else {
                                if (exception != null) {
                                    mCallback.onLoginFailed("google", exception.getLocalizedMessage());
                                } else {
                                    mCallback.onLoginFailed("google", "login failed");
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    public void googleLogout(IAuthCallback callback) {
        if (callback != null) {
            callback.onLogoutSucceed("google");
        }
    }

    /**
     * Needs mCallback to be set beforehand, as googleLogin does, because the success branch calls
     * it directly.
     */
    public void handleGoogleLoginResult(GamesSignInClient signInClient) {
        List<AuthScope> scopeList = new ArrayList<>();
        scopeList.add(AuthScope.OPEN_ID);
        scopeList.add(AuthScope.EMAIL);
        // false asks for no forced token refresh; the OAuth client id comes from the manifest
        // meta-data key shown.
        signInClient.requestServerSideAccess(landenexTools.getApplicationMetaValue(mActivity, "com.landenex.android.GoogleOAuthId"), false, scopeList).addOnCompleteListener((task) -> {
            if (task.isSuccessful()) {
                String authCode = task.getResult().getAuthCode();
                Hashtable<String, String> params = new Hashtable<>();
                // The code reaches the callback under the key "authCode" with the provider name
                // "google".
                params.put("authCode", authCode);
                mCallback.onLoginSucceed("google", params);
            } else {
                landenexLog.e("google get auth code failed.");
                Exception exception = task.getException();
                if (exception != null) {
                    landenexLog.exception(exception);
                }
                if (mCallback != null) {
                    mCallback.onLoginFailed("google", "google_login_get_auth_code_failed");
                }
            }
        });
    }
}
