// Stand-in for Play services' GoogleApiAvailability under its obfuscated name. The location
// stand-in runs on the framework LocationManager, so services count as available wherever the
// device has one.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class c {
    /** ConnectionResult codes: SUCCESS and SERVICE_MISSING. */
    private static final int SUCCESS = 0, SERVICE_MISSING = 1;
    private static final c INSTANCE = new c();

    /** getInstance */
    public static c a() {
        return INSTANCE;
    }

    /** isGooglePlayServicesAvailable */
    public int a(Context context) {
        return context.getSystemService(Context.LOCATION_SERVICE) != null ? SUCCESS : SERVICE_MISSING;
    }

    /** isUserResolvableError: missing services, the one error a(Context) gives, can be resolved. */
    public boolean a(int errorCode) {
        return errorCode == SERVICE_MISSING;
    }

    /** getErrorDialog */
    public Dialog a(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available on this device (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
