/*
 * Loads a list of ContractItem in the background and passes it to the Context that created the
 * task, which must implement ContractsListListener. doInBackground checks connectivity and the SSL
 * status, builds the service address from preferences and calls getLoginCount. A list call follows
 * only when that code, trimmed, is "0". categoryId then chooses between the contract list and the
 * approval history, and requestStatus chooses between the pending call and the dashboard call.
 * onPostExecute hands over the list, the shared static errorMessage and the login code on the main
 * thread.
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

public class ContractsListTask extends AsyncTask<Void, String, Void> {

    private Context context;

    /**
     * Null unless one of the three list calls ran; the listener receives it as it is.
     */
    private ArrayList<ContractItem> contracts;

    /**
     * Shared by every instance and cleared only in the constructor, so the message delivered is
     * the static value at delivery time.
     */
    public static String errorMessage;
    /**
     * The constructor always overwrites the "" default of yearId, so a null argument is passed on
     * as null.
     */
    private String responseCode = "0", requestStatus, yearId = "", categoryId;
    private SharedPreferences prefs;
    private ContractsListListener listener;

    public interface ContractsListListener {
        void onContractsLoaded(ArrayList<ContractItem> contracts,
                               String errorMessage, String responseCode);
    }

    public ContractsListTask(Context context, String requestStatus, String categoryId,
                             String yearId) {
        errorMessage = "";
        this.context = context;
        this.requestStatus = requestStatus;
        this.categoryId = categoryId;
        this.yearId = yearId;
        prefs = AppController.getInstance().getPreferences();
        try {
            // Throws ClassCastException straight away when the context lacks
            // ContractsListListener.
            listener = (ContractsListListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement ContractsDataListener");
        }

    }

    @Override
    protected Void doInBackground(Void... params) {
        // When this check fails, errorMessage gets the internet error text and responseCode keeps
        // its "0" default. Such a failure therefore shows only in errorMessage, not in the code.
        if (AppUtils.isInternetReachable("http://www.google.com")) {
            if (!(AppUtils.getSslStatus(context).equals("-1"))) {
                final String SOAP_NAMESPACE = context
                        .getString(R.string.auto_gen_07011983_1);
                final String SOAP_ACTION = context
                        .getString(R.string.auto_gen_07011983_2);
                String SOAP_SERVICE_URL = AppUtils
                        .buildServiceUrl(prefs.getString("final_service_url",
                                context.getString(R.string.auto_gen_07011983_3)));
                // 1. Make Authenticate Call for Logged In
                SoapService soapService = new SoapService();
                responseCode = soapService
                        .getLoginCount(
                                prefs.getString(
                                        "added_logged_in_gift",
                                        "0"),
                                SOAP_SERVICE_URL);
                // Any other code skips every list call and is delivered as it is, with contracts
                // left null.
                if (responseCode.trim().equals("0")) {
                    final String deviceId = AppUtils.getDeviceId();
                    // Category id "0" loads the contract list, any other id
                    // loads its approval history
                    if (categoryId.equals("0")) {
                        // When no user id is stored, the encoded form of "0" is sent instead.
                        String userId = prefs.getString(context.getString(R.string.user_id),
                                AppUtils.encodeParam("0"));
                        // "Pending", in any case, has its own call with no status argument. Every
                        // other status is sent as is to the dashboard call, together with yearId.
                        if (requestStatus.equalsIgnoreCase("Pending")) {
                            contracts = soapService.getContractPendingRequest(SOAP_NAMESPACE,
                                    SOAP_ACTION, userId, deviceId, SOAP_SERVICE_URL,
                                    yearId);
                        } else {
                            contracts = soapService.getContractDashboardData(SOAP_NAMESPACE,
                                    SOAP_ACTION, userId, requestStatus, deviceId, SOAP_SERVICE_URL,
                                    yearId);
                        }
                    } else {
                        // History is looked up by categoryId alone; neither userId nor yearId is
                        // sent.
                        contracts = soapService.getApproveHistory(SOAP_NAMESPACE,
                                SOAP_ACTION, categoryId, deviceId, SOAP_SERVICE_URL);
                    }
                }
            } else
                errorMessage = context.getString(R.string.ssl_error);
        } else {
            errorMessage = context.getString(R.string.error_internet);
        }
        return null;
    }

    /**
     * Called from onPostExecute on the main thread, after AsyncTask's own onPostExecute.
     */
    protected void deliverContracts(Void result) {
        super.onPostExecute(result);
        listener.onContractsLoaded(contracts, errorMessage, responseCode);
    }

    @Override
    protected void onPostExecute(Void result) {
        // this signals to the callback that the task is done
        deliverContracts(result);
    }
}
