/*
 * Retrieves the stored user's time entries for a date range and matter in the background and hands
 * them to the creating activity. The start date, end date and matter id fixed at construction are
 * passed unchanged to getTimeTaskList, together with the user id read from preferences. The
 * request runs only after the connectivity and SSL checks and a login-count reply of "0".
 * Otherwise the list stays null, and the status message or login-count reply shows why.
 * onPostExecute delivers everything to TimeEntriesListener on the UI thread.
 */
package startv.cld.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.ArrayList;

import startv.cld.AppController;
import startv.cld.R;
import startv.cld.utilities.AppUtils;
import startv.cld.utilities.SoapService;

public class TimeEntriesTask extends AsyncTask<Void, Void, Void> {
    private Context context;
    private TimeEntriesListener listener;
    /**
     * Kept as the strings the caller supplies; no parsing or validation happens here.
     */
    private String startDate, endDate;
    private int matterId;
    private SharedPreferences preferences;
    private String userId;
    /**
     * Static and shared across instances; reset to empty in each constructor.
     */
    public static String statusMessage;
    private ArrayList<TimeEntry> entries;
    private String serviceResponse = "0";

    public TimeEntriesTask(Context context, String startDate, String endDate, int matterId) {
        statusMessage = "";

        this.context = context;
        this.startDate = startDate;
        this.endDate = endDate;
        this.matterId = matterId;

        preferences = AppController.getInstance().getPreferences();
        userId = preferences.getString(this.context.getString(R.string.user_id), AppUtils.encode("0"));

        try {

            listener = (TimeEntriesListener) this.context;
        } catch (ClassCastException e) {
            throw new ClassCastException(this.context.toString() + " must implement TimeEntriesListener");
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

                // Any trimmed reply other than "0" leaves entries null and is returned to the
                // listener as serviceResponse.
                serviceResponse = client.getLoginCount(loggedInGift, serviceUrl);

                if (serviceResponse.trim().equals("0")) {
                    String uuid = AppUtils.generateUuid();
                    entries = client.getTimeTaskList(nameSpace, methodName, userId, startDate, endDate, matterId, serviceUrl, uuid);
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
        // The three arguments let the listener tell apart a connectivity or SSL failure
        // (statusMessage set), a non-"0" login-count reply, and a loaded list.
        listener.onTimeEntriesLoaded(entries, statusMessage, serviceResponse);
    }

    public interface TimeEntriesListener {
        void onTimeEntriesLoaded(ArrayList<TimeEntry> entries, String statusMessage, String serviceResponse);
    }
}
