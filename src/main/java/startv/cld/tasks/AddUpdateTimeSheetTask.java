/*
 * Submits one time entry to a SOAP service on a background thread and reports the outcome to the
 * activity that created it. The constructor reads the stored user id and casts the context to the
 * listener. doInBackground checks connectivity and the SSL status, then fetches a login count.
 * Only when that count is "0" does it fill the entry's comment with a geocoded address and save
 * the entry. onPostExecute then hands the save result, status message and login-count reply to the
 * listener on the UI thread.
 */
package startv.cld.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import startv.cld.AppController;
import startv.cld.BaseActivity;
import startv.cld.R;
import startv.cld.utilities.AppUtils;
import startv.cld.utilities.SoapService;

public class AddUpdateTimeSheetTask extends AsyncTask<Void, Void, Void> {
    private Context context;
    private AddUpdateTimeSheetListener listener;
    private TimeEntry entry;
    private SharedPreferences preferences;
    private String userId;

    /**
     * Static, so every instance of this task shares one message; each constructor call resets it
     * to an empty string.
     */
    public static String statusMessage;
    /**
     * Both stay "0" when the service is not reached, so the listener gets "0" for each step that
     * did not run.
     */
    private String serviceResponse = "0", saveResponse = "0";

    public AddUpdateTimeSheetTask(Context context, TimeEntry entry) {
        statusMessage = "";

        this.context = context;
        this.entry = entry;

        preferences = AppController.getInstance().getPreferences();
        userId = preferences.getString(this.context.getString(R.string.user_id), AppUtils.encode("0"));

        try {

            // The context must implement AddUpdateTimeSheetListener; otherwise construction fails
            // at once with a ClassCastException naming the context.
            listener = (AddUpdateTimeSheetListener) this.context;
        } catch(ClassCastException e) {
            throw new ClassCastException(this.context.toString() + " must implement AddUpdateTimeSheetListener");
        }
    }

    @Override
    protected Void doInBackground(Void... urls) {
        if (AppUtils.isUrlReachable("http://www.google.com")) {
            String statusKey = AppUtils.getSslStatus(context);

            if (!statusKey.equals("-1")) {

                String nameSpace = context.getString(R.string.auto_gen_07011983_1),
                        methodName = context.getString(R.string.auto_gen_07011983_2),
                        serviceUrl = AppUtils.decode(preferences.getString("final_service_url", context.getString(R.string.auto_gen_07011983_3)));

                SoapService client = new SoapService();

                String loggedInGift = preferences.getString("added_logged_in_gift", "0");

                // The login-count reply gates the save: any value other than "0" after trimming
                // skips the save and is passed on to the listener as serviceResponse.
                serviceResponse = client.getLoginCount(loggedInGift, serviceUrl);

                if (serviceResponse.trim().equals("0")) {
                    String address = "";
                    int maxRetries = 5;

                    // Tries up to six lookups (retryCount 0 through 5) with the coordinates held
                    // in BaseActivity, and stops at the first non-empty address.
                    for (int retryCount = 0; retryCount <= maxRetries && address.length() <= 0; retryCount++)
                        address = AppUtils.getAddress(context, BaseActivity.latitude, BaseActivity.longitude);

                    // A found address replaces any existing comment; the fallback text is written
                    // only when the comment is null or empty, so a user comment survives a failed
                    // lookup.
                    if (address.length() > 0)
                        entry.setComment(address);
                    else if (entry.getComment() == null || entry.getComment().length() == 0)
                        entry.setComment("Geo-location address is unavailable!");

                    String uuid = AppUtils.generateUuid();
                    saveResponse = client.addUpdateTimeSheetEntry(nameSpace, methodName, userId, entry, serviceUrl, uuid);
                }
            } else {
                statusMessage = context.getString(R.string.ssl_error);
            }
        } else {
            statusMessage = context.getString(R.string.error_internet);
        }

        return null;
    }

    // This is called when doInBackground() is finished
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        listener.onTimeSheetSubmitted(saveResponse, statusMessage, serviceResponse);
    }

    public interface AddUpdateTimeSheetListener {
        void onTimeSheetSubmitted(String timeSheetId, String statusMessage, String serviceResponse);
    }
}
