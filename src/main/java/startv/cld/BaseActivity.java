/*
 * Base for the app's screens that tracks device location, enforces a 20-minute idle session
 * timeout, holds a partial wake lock and supplies the logout task that subclasses run on session
 * errors. onCreate checks Play services and builds the location client, onStart connects it, and
 * the connection callback either asks for location permission or starts fused updates that write
 * the static latitude and longitude. User input and onResume restart the timer, and onStop cancels
 * it unless a paused session was flagged. Expiry or LogoutTask clears the stored user, ends the
 * auth session, closes the task's activities and opens the login screen.
 */
package startv.cld;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import startv.cld.utilities.AppUtils;
import startv.cld.utilities.NetworkMonitor;
import startv.cld.utilities.SoapService;

/**
 * Base Activity Class
 */

public class BaseActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener, NetworkMonitor.NetworkListener {

    /**
     * Preferences shared by every screen; reassigned from AppController in each onCreate and read
     * by both logout paths and by the service URL lookup.
     */
    public static SharedPreferences prefs;
    /**
     * Latest known coordinates, static so any screen can read them; they stay 0 until a last-known
     * location or an update arrives, and each new fix overwrites both.
     */
    public static double latitude = 0, longitude = 0;
    /**
     * Static, so a pause flagged by one screen affects the timer decisions of every screen until
     * the next onCreate resets it; while true, onResume does not start and onStop does not cancel
     * the session timer.
     */
    private static boolean keepSessionAlive;
    protected PowerManager.WakeLock wakeLock;
    // use for location (lat & long) updates operations
    private LocationManager locationManager;
    /**
     * Stays null when Play services are unavailable, which is why onStart and onStop check it
     * before use.
     */
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    /**
     * Update intervals in milliseconds: the request asks for a fix every 5 s and accepts updates
     * as often as every 2 s.
     */
    private long locationInterval = 5000, fastestInterval = 2000;
    private Location lastLocation;
    private NetworkMonitor monitor;

    /**
     * Handler bound to the thread that constructs the activity (the main thread), used only to
     * schedule sessionTimeout; it handles no messages itself.
     */
    private Handler sessionHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
        }
    };

    /**
     * Runs on the main thread when the idle timeout elapses, so it can build and show the dialog
     * directly.
     */
    private Runnable sessionTimeout = new Runnable() {
        @Override
        public void run() {
            showSessionExpiredDialog("\nYour session has been expired. Please login again!\n");
        }
    };

    private void showPlayServicesErrorDialog(int code) {
        // 1002 is the request code the error dialog reports back when the user acts on it.
        GoogleApiAvailability.getInstance().getErrorDialog(BaseActivity.this, code, 1002).show();
    }

    /**
     * Non-cancelable, so OK is the only way out; it logs the user out locally without contacting
     * the server.
     */
    private void showSessionExpiredDialog(String text) {

        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
        builder.setCancelable(false);
        builder.setMessage(text)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        SharedPreferences.Editor editor = prefs.edit();

                        // Same reset values that LogoutTask writes, without the tried_count and
                        // added_logged_in_gift keys.
                        String USER_ID = AppUtils.encode("0");
                        editor.putString(getString(R.string.user_id), USER_ID);
                        editor.putString(getString(R.string.first_name), "");
                        editor.putString(getString(R.string.last_name), "");
                        editor.putString(getString(R.string.email_id), "");
                        editor.putString(getString(R.string.firm_name), "");
                        editor.putString(getString(R.string.role_name), "");
                        // commit writes synchronously, so the cleared values are stored before the
                        // login screen starts.
                        editor.commit();

                        // logout
                        AppController.getInstance().getAuthClient().clearSession();

                        // Finishes this activity and every one below it in the same task, so Back
                        // cannot return to a logged-in screen.
                        ActivityCompat.finishAffinity(BaseActivity.this);

                        Intent intent = new Intent(BaseActivity.this, OktaLoginActivity.class);
                        startActivity(intent);
                    }
                });
        builder.show();
    }

    /**
     * Called once the location client connects. On Android 6.0+ without fine location permission
     * it either sends the user to app settings (when a rationale should be shown) or requests the
     * permission with code 1, answered in onRequestPermissionsResult; otherwise it starts updates
     * and seeds the coordinates from the last known location.
     */
    private void onLocationClientConnected() {
        // check for location permissions if android version is 6.0 or above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(BaseActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // check whether has the permission to access location
                if (ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {

                    // send the user to the app settings to enable the permission
                    Toast.makeText(BaseActivity.this, "Enable the 'Location' permission to use this app.",
                            Toast.LENGTH_LONG).show();

                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", getPackageName(), null));
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    // No explanation needed, we can request the permission.
                    // fires the request
                    ActivityCompat.requestPermissions(BaseActivity.this, new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION},
                            1);
                }
            } else {
                // Updates are requested before reading the last location; if that read returns
                // null the request is made a second time, and the coordinates are then filled by
                // onLocationChanged.
                startLocationUpdates();
                // permission has been granted, continue as usual
                lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);

                if (lastLocation == null) {
                    startLocationUpdates();
                }

                // Assign the new Latitude and Longitude
                if (lastLocation != null) {
                    latitude = lastLocation.getLatitude();
                    longitude = lastLocation.getLongitude();
                }
            }
        } else {
            // Below Android 6.0 permissions are granted at install, so the same steps run without
            // a check.
            startLocationUpdates();
            // permission has been granted, continue as usual
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);

            if (lastLocation == null) {
                startLocationUpdates();
            }

            // Assign the new Latitude and Longitude
            if (lastLocation != null) {
                latitude = lastLocation.getLatitude();
                longitude = lastLocation.getLongitude();
            }
        }
    }

    /**
     * Shown from onCreate when neither GPS nor network location is on; Cancel only closes the
     * dialog and the screen carries on without turning location on.
     */
    private void showLocationSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
        builder.setTitle("Enable Location !").setMessage("Your Locations Settings is set to 'Off'.\nPlease Enable Location to use CLD App.")
                .setPositiveButton("Location Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.show();
    }

    /**
     * True if either provider is on; only called after locationManager is set in onCreate's Play
     * services branch.
     */
    private boolean isLocationEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Method to verify google play services on the device
     */
    private boolean isPlayServicesAvailable() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        // Any result other than SUCCESS, including ones the user could fix, counts as unavailable.
        if (result != ConnectionResult.SUCCESS) {
            return false;
        }

        return true;
    }

    /**
     * Shows the google play services error dialog when the error can be resolved by the user
     */
    private void checkPlayServices() {
        //check the device has the required google play services or not
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        // Errors the user cannot resolve show nothing; in both cases onCreate builds no location
        // client.
        if (googleAPI.isUserResolvableError(result)) {
            showPlayServicesErrorDialog(result);
        }
    }

    /**
     * Method to start periodic location updates
     */
    protected void startLocationUpdates() {

        // Create the location request to start receiving updates
        locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(locationInterval)
                .setFastestInterval(fastestInterval);

        // A new request is built on every call; updates are registered only if fine or coarse
        // permission is held, and they are delivered to onLocationChanged on this activity.
        if (ActivityCompat.checkSelfPermission(BaseActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(BaseActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
            // Request location updates
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        }
    }

    /**
     * Restarts the 20-minute countdown (20 × 60 × 1000 = 1,200,000 ms); the pending timeout is
     * removed first so at most one is queued.
     */
    public void startSessionTimer() {
        if (sessionHandler != null) {
            sessionHandler.removeCallbacks(sessionTimeout);
            sessionHandler.postDelayed(sessionTimeout, 20 * 60 * 1000);
        }
    }

    /**
     * Drops a pending timeout; with none queued the call does nothing.
     */
    public void cancelSessionTimer() {
        if (sessionHandler != null) {
            sessionHandler.removeCallbacks(sessionTimeout);
        }
    }

    /**
     * Marks the session as paused so onResume and onStop no longer start or stop the timer; the
     * flag is cleared only in onCreate and onDestroy.
     */
    @Override
    public void onSessionPaused() {
        keepSessionAlive = true;
    }

    @Override
    public void onLocationStatusChanged() {

    }

    /**
     * Fused-location callback; null locations are ignored so the previous coordinates remain.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    /**
     * Fires after each successful connect from onStart, so the permission check and update request
     * are repeated on every start.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        onLocationClientConnected();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }


    /**
     * Reconnecting leads back to onConnected, which requests updates again.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        // The connection to Google Play services was lost, reconnect.
        apiClient.connect();
    }

    /**
     * Runs before every subclass's own setup; each new activity resets the shared keep-alive flag
     * to false.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the preferences from the controller
        prefs = AppController.getInstance().getPreferences();

        keepSessionAlive = false;

        //check if the device has google play services or not
        if (!isPlayServicesAvailable()) {
            // Without Play services, apiClient and locationManager remain null and the screen
            // works without location.
            checkPlayServices();
        } else {
            //create google api client for location services
            apiClient = new GoogleApiClient.Builder(BaseActivity.this)
                    .addConnectionCallbacks(BaseActivity.this)
                    .addOnConnectionFailedListener(BaseActivity.this)
                    .addApi(LocationServices.API)
                    .build();

            //check the status of location settings
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (!isLocationEnabled()) {
                showLocationSettingsDialog();
            }
        }
    }

    /**
     * Cancels the timer unconditionally, unlike onStop, and releases the wake lock acquired in
     * onStart.
     */
    @Override
    public void onDestroy() {
        keepSessionAlive = false;
        cancelSessionTimer();
        wakeLock.release();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 1 matches the permission request made in onLocationClientConnected.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // permission was granted
                    // The coordinates are not read here; they arrive through onLocationChanged
                    // once updates flow.
                    startLocationUpdates();

                } else { // permission denied
                    Toast.makeText(this, "Location permission not granted!", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    /**
     * Starts the idle countdown on return to the screen unless a paused session was flagged.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!keepSessionAlive) {
            startSessionTimer();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new monitor is created and registered with this activity on every start and
        // unregistered in onStop, so registration spans only the started period.
        monitor = new NetworkMonitor(this);
        monitor.register();

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off. It is acquired on
        // the first onStart and held until onDestroy releases it.
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "MyWakelockTag");
            wakeLock.acquire();
        }

        // Connect the client.
        if (apiClient != null)
            apiClient.connect();
    }

    /**
     * Disconnects the location client only if it is connected, and leaves the timer running across
     * the stop when the session was flagged as paused.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // disconnect the client
        if (apiClient != null)
            if (apiClient.isConnected()) {
                apiClient.disconnect();
            }

        if (monitor != null) {
            monitor.unregister();
        }

        if (!keepSessionAlive) {
            cancelSessionTimer();
        }
    }

    /**
     * Every touch or key event restarts the countdown, even when keepSessionAlive is set, so the
     * session expires only after 20 minutes without input.
     */
    @Override
    public void onUserInteraction() {
        startSessionTimer();
    }

    // logout
    public class LogoutTask extends AsyncTask<Void, Void, Void> {

        /**
         * Indeterminate dialog shown for the life of the task; created in onPreExecute and
         * dismissed in onPostExecute.
         */
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(BaseActivity.this, "", "Please wait...", true);
        }

        @Override
        protected Void doInBackground(Void... params) {

            Void result = null;
            // The server logout is attempted only when a reachability check to a public host
            // succeeds; if it fails the call is skipped and the local logout in onPostExecute
            // still runs.
            if (AppUtils.isReachable("http://www.google.com")) {
                // The service URL is stored encoded under final_service_url, with a string
                // resource as the fallback when the key is absent.
                String service = prefs.getString("final_service_url", getString(R.string.auto_gen_07011983_3));
                service = AppUtils.decode(service);
                SoapService soapService = new SoapService();
                soapService.logout(service);
            }

            // Always null; onPostExecute does not depend on what the server call returned.
            return result;
        }

        @Override
        protected void onPostExecute(Void params) {
            super.onPostExecute(params);

            // Dismissed first so the dialog does not outlive the activities closed below.
            progressDialog.dismiss();

            SharedPreferences.Editor editor = prefs.edit();
            // Besides the user fields the expiry dialog clears, this also resets the tried_count
            // counter and the added_logged_in_gift flag.
            editor.putInt("tried_count", 0);
            String USER_ID = AppUtils.encode("0");
            editor.putString(getString(R.string.user_id), USER_ID);
            editor.putString(getString(R.string.first_name), "");
            editor.putString(getString(R.string.last_name), "");
            editor.putString(getString(R.string.email_id), "");
            editor.putString(getString(R.string.firm_name), "");
            editor.putString(getString(R.string.role_name), "");
            editor.putString("added_logged_in_gift", "0");

            editor.commit();

            // logout
            AppController.getInstance().getAuthClient().clearSession();

            ActivityCompat.finishAffinity(BaseActivity.this);

            Intent intent = new Intent(BaseActivity.this, OktaLoginActivity.class);
            startActivity(intent);
        }
    }
    /**
     * Adds nothing to LogoutTask, so executing it performs the same full logout.
     */
    public class SessionRefreshTask extends LogoutTask {}
}
