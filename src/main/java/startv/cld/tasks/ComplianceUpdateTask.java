package startv.cld.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.ArrayList;

import startv.cld.AppController;
import startv.cld.R;
import startv.cld.utilities.AppUtils;
import startv.cld.utilities.SoapService;

/**
 * Sends one compliance update in the background and reports the outcome to the calling activity,
 * which must implement ComplianceUpdateListener.
 */
public class ComplianceUpdateTask extends AsyncTask<Void, Void, Void> {

    private String completedDate = "0";

    private String remark = "";

    private String responseCode = "0";

    /**
     * Static, so every instance shares it; each constructor call clears it.
     */
    public static String errorMessage;

    /**
     * Stays "0" when the update call is never made, for example when offline or when the
     * login-count check does not return "0".
     */
    private String updateId = "0";

    private Context context;

    private SharedPreferences prefs;

    private String taskFrequencyId;

    private String statusCode;

    private ComplianceUpdateListener listener;

    private ArrayList<String> responsibleUserIds;

    private String dueDate;

    private boolean withException = false;

    public interface ComplianceUpdateListener {

        /**
         *
         * @param result result of the api call.
         * @param errorMessage error message if any
         * @param responseCode response code of the request.
         */
        void onComplianceUpdated(String result, String errorMessage, String responseCode);

    }

    /**
     *
     * @param context instance of the calling activity.
     * @param taskFrequencyId encoded task frequency id of the selected task.
     * @param statusCode status code chosen by the user: "A", "I" or "Y".
     * @param remark remark entered by the user.
     * @param completedDate completed date, or "NA".
     * @param dueDate due date of the task.
     * @param responsibleUserIds ids of the responsible users.
     * @param withException state of the with-exception check box, passed on to the compliance update.
     */
    public ComplianceUpdateTask(Context context, String taskFrequencyId,
                                String statusCode, String remark, String completedDate,
                                String dueDate, ArrayList<String> responsibleUserIds, boolean withException) {

        errorMessage = "";

        this.context = context;

        this.taskFrequencyId = taskFrequencyId;

        this.statusCode = statusCode;

        this.completedDate = completedDate;

        this.responsibleUserIds = responsibleUserIds;

        this.dueDate = dueDate;

        this.remark = remark;

        this.withException = withException;

        prefs = AppController.getInstance().getPreferences();

        try {
            // Throws ClassCastException at construction if the context does not implement the
            // listener, so the error shows before any network work.
            listener = (ComplianceUpdateListener) context;

        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement UpdateCompliancesListener");
        }

    }


    @Override
    protected Void doInBackground(Void... params) {

        // These checks block on the network, so they run here, off the main thread.
        if (AppUtils.isUrlReachable("http://www.google.com")) {

            String status = AppUtils.getConnectionStatus(context);

            if (!status.equals("-1")) {

                final String organizationName = context.getString(
                        R.string.auto_gen_07011983_1);

                final String applicationName = context.getString(
                        R.string.auto_gen_07011983_2);

                String serviceUrl = prefs.getString("final_service_url",
                        context.getString(R.string.auto_gen_07011983_3));

                serviceUrl = AppUtils.normalizeUrl(serviceUrl);

                SoapService service = new SoapService();

                String count = prefs.getString("added_logged_in_gift", "0");

                // The update is sent only when this value trims to "0"; any other value goes to
                // the listener unchanged.
                responseCode = service.getLoginCount(count, serviceUrl);

                if (responseCode.trim().equals("0")) {

                    String userId = prefs.getString(context.getString(R.string.user_id), AppUtils.encodeValue("0"));

                    String sessionKey = AppUtils.getSessionKey();

                    updateId = service
                            .updateComplianceTask(organizationName, applicationName,
                                    userId, serviceUrl, sessionKey, taskFrequencyId, statusCode,
                                    remark, completedDate, dueDate, responsibleUserIds, withException);
                }

            } else {

                errorMessage = context.getString(R.string.ssl_error);
            }

        } else {

            errorMessage = context.getString(R.string.error_internet);
        }

        return null;
    }


    @Override
    protected void onPostExecute(Void result) {

        super.onPostExecute(result);

        // Runs on the main thread in every case, so the listener must handle the default "0"
        // values and an empty message.
        listener.onComplianceUpdated(updateId, errorMessage, responseCode);

    }

}
