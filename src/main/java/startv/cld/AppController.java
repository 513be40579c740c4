/*
 * Holds state for the whole process. onCreate stores the instance in a static field that
 * getInstance returns, and each getter builds its object on its first call and reuses it after
 * that. Callers use it for the shared date and time formats, the default preferences, the input
 * method service and the OktaAppAuth client.
 */
package startv.cld;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.inputmethod.InputMethodManager;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class AppController extends Application {

    public static boolean isLoggedIn = false;
    public static boolean isSyncing = false;
    private SharedPreferences preferences;
    private SimpleDateFormat timeFormat;
    private SimpleDateFormat dateFormat;


    private InputMethodManager inputMethodManager;
    private static AppController instance;
    private com.okta.appauth.android.OktaAppAuth authClient;

    /**
     * Returns null until onCreate has run, because the static field is only set there.
     */
    public static synchronized AppController getInstance() {
        return instance;
    }

    public com.okta.appauth.android.OktaAppAuth getAuthClient() {
        if (authClient == null) {
            authClient = com.okta.appauth.android.OktaAppAuth.getInstance(getApplicationContext());
        }
        return authClient;
    }

    public SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        }
        return preferences;
    }

    public SimpleDateFormat getTimeFormat() {

        if (timeFormat == null) {
            // Hours and minutes on a 24-hour clock, such as 14:30. Locale.ENGLISH keeps parsing
            // and output the same on any device locale.
            timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        }
        return timeFormat;
    }

    public SimpleDateFormat getDateFormat() {

        if (dateFormat == null) {
            // A two-digit day, a short English month name and a four-digit year. The fixed locale
            // means the strings this format produces parse back the same way under any device
            // locale.
            dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        }
        return dateFormat;
    }

    public InputMethodManager getInputMethodManager() {

        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getApplicationContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        return inputMethodManager;
    }



    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
