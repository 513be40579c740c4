package startv.cld;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import startv.cld.utilities.AppUtils;
import startv.cld.utilities.SoapService;
import startv.cld.utilities.UserDetails;

/**
 * Finishes the sign-in once the sign-in service completes: validates the user with the service,
 * stores the profile and the login id, then opens the home screen.
 */
public class LoadingActivity extends AppCompatActivity {

    /**
     * Written by SoapService's sign-in calls; an empty string after the task means success.
     */
    public static String errorMessage;

    private SharedPreferences prefs;

    private class SignInTask extends AsyncTask<Void, Void, Void> {
        private String userId = "0", loginId = "0";
        private UserDetails details;

        @Override
        protected Void doInBackground(Void... params) {
            errorMessage = "";
            if (!AppUtils.isUrlReachable("http://www.google.com")) {
                errorMessage = getString(R.string.error_internet);
            } else if (AppUtils.getSslStatus(LoadingActivity.this).equals("-1")) {
                errorMessage = getString(R.string.ssl_error);
            } else {
                String nameSpace = getString(R.string.auto_gen_07011983_1);
                String methodName = getString(R.string.auto_gen_07011983_2);
                String serviceUrl = AppUtils.decode(prefs.getString("final_service_url",
                        getString(R.string.auto_gen_07011983_3)));
                SoapService service = new SoapService();

                userId = service.validateUserOcta(nameSpace, methodName,
                        AppController.getInstance().getAuthClient().getUserName(), serviceUrl,
                        prefs.getString("fcm_id", "0"));
                int id = 0;
                try {
                    id = Integer.parseInt(userId);
                } catch (NumberFormatException ignore) {
                }
                if (id > 0) {
                    details = service.getUserDetails(nameSpace, methodName, userId, serviceUrl,
                            AppUtils.getSessionKey());
                    if (details != null) {
                        loginId = service.addLogin(userId, "", serviceUrl, AppUtils.getSessionKey(), "");
                    }
                }
                if (errorMessage.length() == 0 && (details == null || AppUtils.isError(loginId))) {
                    errorMessage = AppUtils.isError(userId) ? userId : "Unable to sign in, please try again!";
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (errorMessage.length() > 0) {
                AppController.getInstance().getAuthClient().clearSession();
                new AlertDialog.Builder(LoadingActivity.this)
                        .setCancelable(false)
                        .setMessage(errorMessage)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(LoadingActivity.this, OktaLoginActivity.class));
                                finish();
                            }
                        }).show();
                return;
            }
            prefs.edit()
                    .putString(getString(R.string.user_id), AppUtils.encode(userId))
                    .putString(getString(R.string.first_name), details.getFirstName())
                    .putString(getString(R.string.last_name), details.getLastName())
                    .putString(getString(R.string.email_id), details.getEmailId())
                    .putString(getString(R.string.firm_name), details.getFirmName())
                    .putString(getString(R.string.role_name), details.getRoleName())
                    .putString("added_logged_in_gift", loginId)
                    .commit();
            startActivity(new Intent(LoadingActivity.this, MainActivity.class));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = AppController.getInstance().getPreferences();
        setContentView(R.layout.okta_login_layout);
        findViewById(R.id.start_auth).setVisibility(View.INVISIBLE);
        findViewById(R.id.loading_container).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.loading_description)).setText(R.string.loading_initializing);
        new SignInTask().execute();
    }
}
