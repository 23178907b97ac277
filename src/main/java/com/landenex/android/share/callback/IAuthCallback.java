/*
 * Callback interface for a login channel: success with parameters, failure with an error, or
 * logout.
 */
package com.landenex.android.share.callback;

import java.util.Hashtable;

public interface IAuthCallback {
    void onLoginSucceed(String channel, Hashtable<String, String> params);

    void onLoginFailed(String channel, String error);

    void onLogoutSucceed(String channel);
}
