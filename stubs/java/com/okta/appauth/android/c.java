// Plain stand-in for the Okta sign-in client (OktaAppAuth under its obfuscated name); no sign-in
// service is contacted. Signing in completes at once for the user named by the system property
// "okta.user", and cancels when it is unset or blank, as a closed sign-in page would. The signed-in
// user is kept in the app's default SharedPreferences until a() signs out.
package com.okta.appauth.android;

import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class c {

    /** OktaAuthListener */
    public interface c_2 {
        /** onSuccess */
        void a();

        /** onTokenFailure */
        void a(net.openid.appauth.e ex);
    }

    private static final String USER_KEY = "okta_signed_in_user";
    private static c instance;
    private final Context context;

    private c(Context context) {
        this.context = context;
    }

    /** getInstance */
    public static synchronized c a(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new c(appContext);
        }
        return instance;
    }

    /** init: there is no configuration to load, so it succeeds at once. */
    public void a(Context context, c_2 listener, int customTabColor) {
        listener.a();
    }

    /** login: sends the completion intent for the configured user, else the cancel intent. */
    public void a(Context context, PendingIntent completionIntent, PendingIntent cancelIntent) {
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

    /** isUserLoggedIn */
    public boolean c() {
        return getUserName() != null;
    }

    /** The signed-in user's name, or null when no one is signed in. */
    public String getUserName() {
        return prefs().getString(USER_KEY, null);
    }

    /** Signs out. */
    public void a() {
        prefs().edit().remove(USER_KEY).commit();
    }

    /** dispose: the next getInstance builds a fresh client; the signed-in user stays stored. */
    public void b() {
        synchronized (c.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
