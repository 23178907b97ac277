// Stand-in for the Facebook SDK (sign-in is not rebuilt here): only what FacebookAuthHelper calls.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Hands a login screen's result to the callback registered with LoginManager: RESULT_OK makes the
 * Intent's "access_token" extra the current token, RESULT_CANCELED cancels, any other code fails.
 */
public class CallbackManager {
    private FacebookCallback<LoginResult> loginCallback;

    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        this.loginCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE || loginCallback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            String token = data == null ? null : data.getStringExtra("access_token");
            AccessToken accessToken = new AccessToken(token == null ? "" : token, new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60)));
            AccessToken.setCurrentAccessToken(accessToken);
            loginCallback.onSuccess(new LoginResult(accessToken));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            loginCallback.onCancel();
        } else {
            loginCallback.onError(new FacebookException("login failed, result code " + resultCode));
        }
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
