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
 * Loads contract details through getComplianceDetails and hands them to the activity, which must
 * implement ContractDetailsListener.
 */
public class ContractDetailsTask extends AsyncTask<Void, Void, Void> {

    /**
     * Static and shared by all instances: the running task's service call writes its error here.
     * Tasks run one at a time; each clears it as it starts and keeps its own copy in taskError.
     */
    public static String errorMessage;

    private String taskError = "";

    /**
     * Stays null unless the service call runs.
     */
    private ArrayList<ContractDetails> details;

    private String responseCode = "0";

    private Context context;

    private SharedPreferences prefs;

    private ContractDetailsListener listener;

    private String complianceId;

    /**
     *
     * @param details compliance details.
     * @param errorMessage the error message if any.
     * @param responseCode response code of the request.
     */
    public interface ContractDetailsListener {

        void onContractDetailsLoaded(ArrayList<ContractDetails> details, String errorMessage, String responseCode);

    }

    /**
     *
     * @param context instance of the calling activity.
     * @param complianceId encoded id of the selected compliance.
     */
    public ContractDetailsTask(Context context, String complianceId) {

        this.context = context;

        this.complianceId = complianceId;

        prefs = AppController.getInstance().getPreferences();

        try {
            // Throws ClassCastException at construction if the context does not implement the
            // listener.
            listener = (ContractDetailsListener) context;

        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement ContractDetailsListener");
        }
    }

    @Override
    protected Void doInBackground(Void... params) {

        errorMessage = "";

        if (AppUtils.isUrlReachable("http://www.google.com")) {

            String status = AppUtils.getConnectionStatus(context);

            if (!status.equals("-1")) {

                final String organizationName = context.getString(R.string.auto_gen_07011983_1);

                final String applicationName = context.getString(R.string.auto_gen_07011983_2);

                String serviceUrl = prefs.getString("final_service_url",
                        context.getString(R.string.auto_gen_07011983_3));

                serviceUrl = AppUtils.normalizeUrl(serviceUrl);

                SoapService service = new SoapService();

                String count = prefs.getString("added_logged_in_gift", "0");

                // Details are requested only when this value trims to "0".
                responseCode = service.getLoginCount(count, serviceUrl);

                if (responseCode.trim().equals("0")) {

                    String userId = prefs.getString(context.getString(R.string.user_id), AppUtils.encodeValue("0"));

                    String sessionKey = AppUtils.getSessionKey();

                    details = service.getComplianceDetails(organizationName, applicationName,
                            userId, complianceId, sessionKey, serviceUrl);

                }

            } else {

                errorMessage = context.getString(R.string.ssl_error);
            }

        } else {

            errorMessage = context.getString(R.string.error_internet);
        }

        taskError = errorMessage;

        return null;
    }


    @Override
    protected void onPostExecute(Void result) {

        super.onPostExecute(result);

        // Called on the main thread in every case; details may be null.
        listener.onContractDetailsLoaded(details, taskError, responseCode);

    }

}
