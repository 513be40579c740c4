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
 * Same flow as ContractDetailsTask, but it fetches through getTaskDetails and reports to
 * ContractDetailsReloadListener.
 */
public class ContractDetailsReloadTask extends AsyncTask<Void, Void, Void> {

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

    private ContractDetailsReloadListener listener;

    private String taskFrequencyId;

    /**
     *
     * @param details task details.
     * @param errorMessage the error message if any.
     * @param responseCode response code of the request.
     */
    public interface ContractDetailsReloadListener {

        void onContractDetailsReloaded(ArrayList<ContractDetails> details, String errorMessage, String responseCode);

    }


    /**
     *
     * @param context instance of the calling activity.
     * @param taskFrequencyId encoded task frequency id of the selected task.
     */
    public ContractDetailsReloadTask(Context context, String taskFrequencyId) {

        this.context = context;

        this.taskFrequencyId = taskFrequencyId;

        prefs = AppController.getInstance().getPreferences();

        try {
            // Throws ClassCastException at construction if the context does not implement
            // ContractDetailsReloadListener.
            listener = (ContractDetailsReloadListener) context;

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

                    details = service.getTaskDetails(organizationName, applicationName,
                            userId, taskFrequencyId, sessionKey, serviceUrl);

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
        listener.onContractDetailsReloaded(details, taskError, responseCode);

    }

}
