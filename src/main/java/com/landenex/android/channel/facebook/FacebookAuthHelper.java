/*
 * Runs a Facebook login and reports the outcome to an IAuthCallback under the channel name
 * "facebook". On success the callback gets the token in a Hashtable under "accessToken"; on
 * failure it gets a reason string. If the SDK already holds an unexpired access token,
 * facebookLogin reports it at once. Otherwise it creates a CallbackManager once per instance,
 * registers the result handlers on the shared LoginManager, logs out, and starts an interactive
 * login that asks for the "email" permission. The host Activity must forward its onActivityResult
 * here so the interactive result reaches those handlers.
 */
package com.landenex.android.channel.facebook;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.LoginTargetApp;
import com.landenex.android.share.callback.IAuthCallback;
import com.landenex.android.share.utils.landenexLog;

import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.UUID;

public class FacebookAuthHelper {
    /**
     * Stays null until the first interactive login, so onActivityResult ignores results that
     * arrive before then.
     */
    CallbackManager facebookCallbackManager;
    /**
     * Generated once per instance and passed to every logIn call as its logger id.
     */
    String facebookLoggerID = UUID.randomUUID().toString();
    Activity mActivity;
    IAuthCallback mCallback;

    public FacebookAuthHelper(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * An empty or null token string is reported as the failure "facebook_login_get_token_failed"
     * instead of a success. With no callback set, the result is dropped silently.
     */
    private void handleFacebookLoginResult(AccessToken accessToken) {
        String token = accessToken.getToken();
        if (TextUtils.isEmpty(token)) {
            if (this.mCallback != null) {
                this.mCallback.onLoginFailed("facebook", "facebook_login_get_token_failed");
            }
            return;
        }
        Hashtable<String, String> param = new Hashtable<>();
        param.put("accessToken", token);
        if (this.mCallback != null) {
            this.mCallback.onLoginSucceed("facebook", param);
        }
    }

    public void facebookLogin(IAuthCallback callback) throws IOException {
        // Stored first because the registered handlers read this field later. A second call
        // replaces it, so results always go to the most recent caller.
        this.mCallback = callback;
        AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
        // A missing or expired token is the only case that shows the login UI.
        if (currentAccessToken == null || currentAccessToken.isExpired()) {
            // Registration and LoginManager configuration run only on this instance's first
            // interactive login. Later calls reuse the same CallbackManager.
            if (this.facebookCallbackManager == null) {
                this.facebookCallbackManager = CallbackManager.Factory.create();
                LoginManager loginManager = LoginManager.getInstance();
                loginManager.registerCallback(this.facebookCallbackManager, new FacebookCallback<LoginResult>() {

                    @Override
                    public void onCancel() {
                        if (FacebookAuthHelper.this.mCallback != null) {
                            FacebookAuthHelper.this.mCallback.onLoginFailed("facebook", "facebook_login_cancel");
                        }
                    }

                    @Override
                    public void onError(FacebookException facebookException) {
                        if (facebookException != null) {
                            landenexLog.e(facebookException);
                        }
                        if (FacebookAuthHelper.this.mCallback != null) {
                            FacebookAuthHelper.this.mCallback.onLoginFailed("facebook", "facebook_login_error");
                        }
                    }

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        FacebookAuthHelper.this.handleFacebookLoginResult(loginResult.getAccessToken());
                    }
                });
                loginManager.setDefaultAudience(DefaultAudience.ONLY_ME);
                loginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
                loginManager.setLoginTargetApp(LoginTargetApp.FACEBOOK);
                loginManager.setAuthType("rerequest");
                loginManager.setFamilyLogin(false);
                loginManager.setShouldSkipAccountDeduplication(false);
                loginManager.setMessengerPageId(null);
                loginManager.setResetMessengerState(false);
            }
            // Clears any current session before logging in, so the result handlers receive a fresh
            // token.
            LoginManager.getInstance().logOut();
            LoginManager.getInstance().logIn(this.mActivity, Arrays.asList("email"), this.facebookLoggerID);
            return;
        }
        // A valid cached token is reported without any UI.
        handleFacebookLoginResult(currentAccessToken);
    }

    public void facebookLogout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Must be called from the host Activity's onActivityResult. Until a CallbackManager exists,
     * the results are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.facebookCallbackManager != null) {
            this.facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
