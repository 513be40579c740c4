/*
 * Runs the sign-in screen. onCreate handles three cases: a cancelled login relaunches a fresh copy
 * of this screen, a stored positive user id with a logged-in auth client goes straight to
 * MainActivity, and otherwise the stored profile is reset and StartupTask runs. StartupTask checks
 * the network and fetches the latest app version in the background, then on the UI thread offers a
 * store update if one is newer, saves a push token if none is stored, and initializes the auth
 * client. When initialization succeeds, the start button appears and launches the login flow. The
 * startupTask field stops a second run and is cleared whenever the task finishes or is cancelled.
 */
package startv.cld;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import startv.cld.utilities.AppUtils;
import startv.cld.utilities.SoapService;

public class OktaLoginActivity extends AppCompatActivity {

    /**
     * Static, so it is shared between the background step and the UI step. It is reset to empty in
     * onPreExecute, and empty means the checks passed.
     */
    public static String errorMessage;
    public class StartupTask extends AsyncTask<Void, Void, Void> {
        /**
         * Raw reply from the version service. It stays null when a check fails, but onPostExecute
         * reads it only when errorMessage is empty.
         */
        private String latestVersion;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            errorMessage = "";
        }

        @SuppressLint("CommitPrefEdits")
        @Override
        protected Void doInBackground(Void... params) {

            // The network check runs first. If getAppVersion returns "-1", the task reports
            // ssl_error instead of calling the service.
            if (AppUtils.isUrlReachable("http://www.google.com")) {
                if (!AppUtils.getAppVersion(OktaLoginActivity.this).equals("-1")) {

                    // The service URL comes from the "final_service_url" preference, decoded, and
                    // falls back to a string resource when the preference is not set.
                    final String rsa_encrypted_vpc_url = AppUtils.decode(prefs.getString("final_service_url",
                            getString(R.string.auto_gen_07011983_3)));
                    final String rsa_encrypted_api_key = AppUtils.getApiKey();
                    final String rsa_encrypted_api_source = AppUtils.encode("Android");
                    latestVersion = new SoapService().getMobileAppVersion(
                            rsa_encrypted_api_key, rsa_encrypted_api_source, rsa_encrypted_vpc_url);

                } else {
                    errorMessage = getString(R.string.ssl_error);
                }

            } else {
                errorMessage = getString(R.string.error_internet);
            }

            return null;
        }

        @SuppressLint("CommitPrefEdits")
        @Override
        protected void onPostExecute(Void param) {

            super.onPostExecute(param);

            // Cleared before anything else, so the retry path in showUpdateDialog can start a new
            // task.
            startupTask = null;

            // A non-empty errorMessage skips everything below and shows an error dialog whose
            // RETRY button calls startAuthorization, not this task.
            if (errorMessage.length() == 0) {

                // A non-numeric reply leaves 0, and the reply is then shown as a toast. For
                // example, "2.5" gives 2.5 and goes on to the version comparison, while "Service
                // unavailable" gives 0 and is toasted.
                double latest_val = 0;
                try {
                    latest_val = Double.parseDouble(latestVersion);
                } catch (NumberFormatException ignore) {
                }

                if (latest_val > 0) {

                    double current_version_val = 0;
                    try {
                        current_version_val = Double.parseDouble(AppUtils.getAppVersion(OktaLoginActivity.this));
                    } catch (NumberFormatException ignore) {
                    }

                    // For example, current "2.1" against latest 2.5 shows the update dialog. A
                    // current version that fails to parse stays 0, so it always counts as older.
                    if (current_version_val < latest_val) {

                        showUpdateDialog("You are using an older version of " + getString(R.string.app_name) +
                                ".\n" +
                                "Click on 'OK' to install " + latest_val, "OK");
                    }

                } else {
                    Toast.makeText(OktaLoginActivity.this, latestVersion, Toast.LENGTH_LONG).show();
                }

                // "0" is the default and means that no token has been stored yet.
                if (prefs.getString("fcm_id", "0").equals("0") && AppUtils.isPlayServicesAvailable(OktaLoginActivity.this)) {

                    // up to five attempts to obtain the token
                    int count = 0;
                    String fcm_id;
                    // Asks for the token at most five times and stops at the first non-blank
                    // value.
                    do {
                        count++;
                        FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
                        fcm_id = instanceId.getToken();
                    } while (count < 5 && (fcm_id == null || fcm_id.trim().length() <= 0));

                    // Only a non-blank token is saved. Otherwise the preference stays "0" and the
                    // next start tries again.
                    if (fcm_id != null && fcm_id.trim().length() > 0) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("fcm_id", fcm_id);
                        editor.apply();
                    }

                }

                // Authorization starts whether or not an update dialog or token was produced.
                startAuthorization();

            } else {
                // error !!
                showErrorDialog(errorMessage, "RETRY");
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            // Cleared so that a later check for null can start a new task.
            startupTask = null;

        }
    }

    private com.okta.appauth.android.OktaAppAuth authService;
    private StartupTask startupTask;
    private SharedPreferences prefs;

    /**
     * Uses getColor(int) on API 23 and above, and the deprecated Resources call below it.
     */
    @TargetApi(Build.VERSION_CODES.M)

    private int resolveColor(@ColorRes int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getColor(colorRes);
        }
        //noinspection deprecation
        return getResources().getColor(colorRes);
    }

    /**
     * Shows the loading container with the message and hides the start button. showStartButton
     * reverses this.
     */
    private void showLoading(String message) {

        findViewById(R.id.loading_container).setVisibility(View.VISIBLE);
        findViewById(R.id.start_auth).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.loading_description)).setText(message);
    }

    /**
     * The button text decides what happens. "OK" opens the store page, and any other text restarts
     * StartupTask if none is running. Cancel closes the screen only when the text is "RETRY"; with
     * "OK" it just dismisses the dialog.
     */
    private void showUpdateDialog(String message, String buttonText) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (buttonText.equalsIgnoreCase("OK")) {
                    try {
                        // The catch covers devices where nothing can open the market URI.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=startv.cld")));
                    } catch (Exception e) {
                        Toast.makeText(OktaLoginActivity.this, "Google Play not found", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (startupTask == null) {
                        startupTask = new StartupTask();
                        startupTask.execute();
                    }
                }

            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (buttonText.equalsIgnoreCase("RETRY")) {
                    finish();
                }
            }
        });
        builder.show();
    }

    /**
     * Shows the loading state and initializes the auth client with the primary color. Success is
     * posted to the UI thread before the start button is shown. A token failure shows a RETRY
     * dialog that calls back into this method.
     */
    private void startAuthorization() {
        showLoading(getString(R.string.loading_initializing));
        authService.init(OktaLoginActivity.this, new com.okta.appauth.android.OktaAppAuth.OktaAuthListener() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showStartButton();
                    }
                });
            }

            @Override
            public void onTokenFailure(net.openid.appauth.AuthorizationException ex) {
                showErrorDialog(ex.getMessage(), "RETRY");
            }
        }, resolveColor(R.color.colorPrimary));
    }

    /**
     * Completion opens LoadingActivity. Cancellation reopens this activity with "failed"=true and
     * CLEAR_TOP, and onCreate turns that into a clean restart. Both PendingIntents use request
     * code 0 and no flags.
     */
    private void performAuthRequest() {

        Intent completionIntent = new Intent(this, LoadingActivity.class);
        Intent cancelIntent = new Intent(this, OktaLoginActivity.class);
        cancelIntent.putExtra("failed", true);
        cancelIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        authService.login(OktaLoginActivity.this,
                PendingIntent.getActivity(this, 0, completionIntent, 0),
                PendingIntent.getActivity(this, 0, cancelIntent, 0));
    }

    private void showStartButton() {
        findViewById(R.id.start_auth).setVisibility(View.VISIBLE);
        findViewById(R.id.loading_container).setVisibility(View.INVISIBLE);
    }

    /**
     * RETRY reruns authorization only while authService has not been disposed. Exit closes the
     * screen.
     */
    public void showErrorDialog(String message, String buttonText) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (buttonText.equalsIgnoreCase("RETRY")) {
                    if (authService != null) {
                        // start sign in again
                        startAuthorization();
                    }
                }

            }
        });
        builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });

        builder.show();
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finishes this instance and starts a new one without the "failed" extra, so that it goes
        // through the normal path.
        if (getIntent().getBooleanExtra("failed", false)) {
            finish();
            startActivity(new Intent(OktaLoginActivity.this, OktaLoginActivity.class));
            return;
        }

        authService = AppController.getInstance().getAuthClient();
        prefs = AppController.getInstance().getPreferences();

        // The user id is stored encoded. The default, encode("0"), decodes to 0 and counts as no
        // user.
        int userId = Integer.parseInt(AppUtils.decode(prefs.getString(getString(R.string.user_id),
                AppUtils.encode("0"))));

        // Skipping login needs both a positive stored id and a logged-in auth client.
        if (userId > 0 && authService.isUserLoggedIn()) {
            finish();
            startActivity(new Intent(OktaLoginActivity.this, MainActivity.class));
            return;
        }

        // clear previous user data
        SharedPreferences.Editor editor = prefs.edit();

        // Resets the counter and the profile fields so that nothing from a previous user remains
        // before login.
        editor.putInt("tried_count", 0);

        editor.putString(getString(R.string.user_id), AppUtils.encode("0"));
        editor.putString(getString(R.string.first_name), "");
        editor.putString(getString(R.string.last_name), "");
        editor.putString(getString(R.string.email_id), "");
        editor.putString(getString(R.string.firm_name), "");
        editor.putString(getString(R.string.role_name), "");
        editor.putString("added_logged_in_gift", "0");
        // commit writes synchronously, before the layout is built.
        editor.commit();

        setContentView(R.layout.okta_login_layout);

        findViewById(R.id.start_auth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performAuthRequest();
            }
        });
        // The guard stops a second StartupTask from starting if one is already running.
        if (startupTask == null) {
            startupTask = new StartupTask();
            startupTask.execute();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes the auth client and cancels the task with interruption. The RETRY handler
        // checks authService for null after this point.
        if (authService != null) {
            authService.dispose();
            authService = null;
        }

        if (startupTask != null) {
            startupTask.cancel(true);
            startupTask = null;
        }
    }
}
