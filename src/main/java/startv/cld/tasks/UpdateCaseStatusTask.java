/*
 * Saves a change to a case in the background through one of two SOAP calls and reports the result
 * to the creating activity. It first runs the connectivity, SSL and login-count checks shared with
 * the other tasks. The case's type id then chooses the call: a positive type id updates activity
 * stage details, while zero or negative updates the case status. The save reply, the shared status
 * message and the login-count reply are passed to UpdateCaseStatusListener from onPostExecute on
 * the UI thread.
 */
package startv.cld.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import startv.cld.AppController;
import startv.cld.R;
import startv.cld.utilities.AppUtils;
import startv.cld.utilities.SoapService;

public class UpdateCaseStatusTask extends AsyncTask<Void, Void, Void> {
    private Context context;
    private UpdateCaseStatusListener listener;
    private CaseEntry caseItem;
    private SharedPreferences preferences;
    private String userId;

    public static String statusMessage;
    /**
     * saveResponse stays "0" when no update call runs, for example after an SSL or connectivity
     * failure.
     */
    private String serviceResponse = "0", saveResponse = "0";

    public UpdateCaseStatusTask(Context context, CaseEntry caseItem) {
        statusMessage = "";

        this.context = context;
        this.caseItem = caseItem;

        preferences = AppController.getInstance().getPreferences();
        userId = preferences.getString(this.context.getString(R.string.user_id), AppUtils.encode("0"));

        try {

            // Construction throws ClassCastException unless the context implements
            // UpdateCaseStatusListener.
            listener = (UpdateCaseStatusListener) this.context;
        } catch(ClassCastException e) {
            throw new ClassCastException(this.context.toString() + " must implement UpdateCaseStatusListener");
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

                // Only a trimmed reply of "0" lets either update run; any other value is reported
                // back as serviceResponse.
                serviceResponse = client.getLoginCount(loggedInGift, serviceUrl);

                if (serviceResponse.trim().equals("0")) {
                    String uuid = AppUtils.generateUuid();

                    // For example, a type id of 3 routes to updateActivityStageDetails, while 0
                    // routes to updateCaseStatus; both receive the same arguments.
                    if (caseItem.getTypeId() > 0)
                        saveResponse = client.updateActivityStageDetails(nameSpace, methodName, userId, caseItem, serviceUrl, uuid);
                    else
                        saveResponse = client.updateCaseStatus(nameSpace, methodName, userId, caseItem, serviceUrl, uuid);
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
        listener.onCaseStatusUpdated(saveResponse, statusMessage, serviceResponse);
    }

    public interface UpdateCaseStatusListener {
        void onCaseStatusUpdated(String saveResponse, String statusMessage, String serviceResponse);
    }
}
