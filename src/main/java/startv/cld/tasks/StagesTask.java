/*
 * Loads the stages of one case from a SOAP service in the background and delivers them to the
 * creating activity. The run first checks connectivity and the SSL status, then calls
 * getLoginCount. getStages runs with the case id only when that reply, trimmed, is "0".
 * onPostExecute passes the stage list, the shared status message and the login-count reply to
 * StagesListener on the UI thread.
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

public class StagesTask extends AsyncTask<Void, Void, Void> {
    private Context context;
    private StagesListener listener;
    private int caseId;
    private SharedPreferences preferences;
    public static String statusMessage;
    /**
     * Stays null when the stage request is skipped, so listeners must handle a null list.
     */
    private ArrayList<Stage> stages;
    private String serviceResponse = "0";

    public StagesTask(Context context, int caseId) {
        // Clears the status message shared by all StagesTask instances before this run.
        statusMessage = "";
        this.context = context;
        this.caseId = caseId;
        preferences = AppController.getInstance().getPreferences();

        try {

            listener = (StagesListener) this.context;
        } catch(ClassCastException e) {
            throw new ClassCastException(this.context.toString() + " must implement StagesListener");
        }
    }

    @Override
    protected Void doInBackground(Void... urls) {
        if (AppUtils.isUrlReachable("http://www.google.com")) {
            String statusKey = AppUtils.getSslStatus(context);

            // A status of "-1" skips every service call and reports ssl_error instead.
            if (!statusKey.equals("-1")) {

                String nameSpace = context.getString(R.string.auto_gen_07011983_1);
                String methodName = context.getString(R.string.auto_gen_07011983_2);
                // Uses the decoded service URL saved in preferences, or the bundled default string
                // resource when none is saved.
                String serviceUrl = AppUtils.decode(preferences.getString("final_service_url", context.getString(R.string.auto_gen_07011983_3)));

                SoapService client = new SoapService();

                String loggedInGift = preferences.getString("added_logged_in_gift", "0");

                // A trimmed reply other than "0" skips getStages and is passed on as
                // serviceResponse.
                serviceResponse = client.getLoginCount(loggedInGift, serviceUrl);

                if (serviceResponse.trim().equals("0")) {
                    String uuid = AppUtils.generateUuid();

                    // A fresh UUID is generated for each request.
                    stages = client.getStages(nameSpace, methodName, caseId, serviceUrl, uuid);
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
        listener.onStagesLoaded(stages, statusMessage, serviceResponse);
    }

    public interface StagesListener {
        void onStagesLoaded(ArrayList<Stage> stages, String statusMessage, String serviceResponse);
    }
}
