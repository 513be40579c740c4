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
    private ArrayList<ContractDetails> contracts;

    private String responseCode = "0";

    private Context context;

    private SharedPreferences prefs;

    private ContractDetailsListener listener;

    private String contractId;

    /**
     *
     * @param contractList contract details.
     * @param errorMessage the error message if any.
     * @param flag response code of the request.
     */
    public interface ContractDetailsListener {

        void onContractDetailsLoaded(ArrayList<ContractDetails> contractList, String errorMessage, String flag);

    }

    /**
     *
     * @param context instance of the calling activity.
     * @param contractId id of the selected item.
     */
    public ContractDetailsTask(Context context, String contractId) {

        this.context = context;

        this.contractId = contractId;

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

                    String userName = prefs.getString(context.getString(R.string.user_id), AppUtils.encodeValue("0"));

                    String sessionKey = AppUtils.getSessionKey();

                    contracts = service.getComplianceDetails(organizationName, applicationName,
                            userName, contractId, sessionKey, serviceUrl);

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

        // Called on the main thread in every case; contracts may be null.
        listener.onContractDetailsLoaded(contracts, taskError, responseCode);

    }

}
