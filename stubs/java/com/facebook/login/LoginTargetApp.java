// Stand-in for the Facebook SDK (sign-in is not rebuilt here): only what FacebookAuthHelper calls.
package com.facebook.login;

public enum LoginTargetApp {
    FACEBOOK
}
