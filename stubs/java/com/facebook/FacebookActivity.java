// Stand-in for the Facebook SDK (sign-in is not rebuilt here): only what FacebookAuthHelper calls.
package com.facebook;

import android.app.Activity;

/**
 * The stand-in's login screen: LoginManager.logIn starts it for a result, which a test gives.
 */
public class FacebookActivity extends Activity {
}
