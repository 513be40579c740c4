// Plain stand-in for the Okta sign-in client, OktaAppAuth; no sign-in service is contacted. Signing
// in completes at once for the user named by the system property "okta.user", and cancels when it
// is unset or blank, as a closed sign-in page would. The signed-in user is kept in the app's
// default SharedPreferences until clearSession() signs out.
package com.okta.appauth.android;

import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import net.openid.appauth.AuthorizationException;

public class OktaAppAuth {

    public interface OktaAuthListener {
        void onSuccess();

        void onTokenFailure(AuthorizationException ex);
    }

    private static final String USER_KEY = "okta_signed_in_user";
    private static OktaAppAuth instance;
    private final Context context;

    private OktaAppAuth(Context context) {
        this.context = context;
    }

    public static synchronized OktaAppAuth getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new OktaAppAuth(appContext);
        }
        return instance;
    }

    /** There is no configuration to load, so it succeeds at once. */
    public void init(Context context, OktaAuthListener listener, int customTabColor) {
        listener.onSuccess();
    }

    /** Sends the completion intent for the configured user, else the cancel intent. */
    public void login(Context context, PendingIntent completionIntent, PendingIntent cancelIntent) {
        String user = System.getProperty("okta.user", "").trim();
        try {
            if (user.length() > 0) {
                prefs().edit().putString(USER_KEY, user).commit();
                completionIntent.send();
            } else {
                cancelIntent.send();
            }
        } catch (PendingIntent.CanceledException ignored) {
        }
    }

    public boolean isUserLoggedIn() {
        return getUserName() != null;
    }

    /** The signed-in user's name, or null when no one is signed in. */
    public String getUserName() {
        return prefs().getString(USER_KEY, null);
    }

    /** Signs out. */
    public void clearSession() {
        prefs().edit().remove(USER_KEY).commit();
    }

    /** The next getInstance builds a fresh client; the signed-in user stays stored. */
    public void dispose() {
        synchronized (OktaAppAuth.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
