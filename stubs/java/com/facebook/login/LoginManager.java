// Stand-in for the Facebook SDK (sign-in is not rebuilt here): only what FacebookAuthHelper calls.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

import java.util.Collection;

/**
 * logIn starts the stand-in's login screen for a result under REQUEST_CODE; the login options the
 * setters take have no screen here to act on.
 */
public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerLoginCallback(callback);
    }

    public LoginManager setDefaultAudience(DefaultAudience defaultAudience) {
        return this;
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        return this;
    }

    public LoginManager setLoginTargetApp(LoginTargetApp targetApp) {
        return this;
    }

    public LoginManager setAuthType(String authType) {
        return this;
    }

    public LoginManager setFamilyLogin(boolean isFamilyLogin) {
        return this;
    }

    public LoginManager setShouldSkipAccountDeduplication(boolean shouldSkipAccountDeduplication) {
        return this;
    }

    public LoginManager setMessengerPageId(String messengerPageId) {
        return this;
    }

    public LoginManager setResetMessengerState(boolean resetMessengerState) {
        return this;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void logIn(Activity activity, Collection<String> permissions, String loggerID) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), REQUEST_CODE);
    }
}
