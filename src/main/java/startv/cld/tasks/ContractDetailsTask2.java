/*
 * Fetches one ContractItem by contractId in the background and returns it to the Context that
 * created the task, which must implement ContractDetailsListener. doInBackground runs the
 * connectivity and SSL checks, builds the service address from preferences and calls
 * getLoginCount. A detail call follows only when that code, trimmed, is "0", and requestStatus
 * chooses the call. Before returning, doInBackground copies the shared errorMessage into
 * taskError. onPostExecute then delivers the contract, taskError and the login code on the main
 * thread.
 */
package startv.cld.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import startv.cld.AppController;
import startv.cld.R;
import startv.cld.utilities.AppUtils;
import startv.cld.utilities.SoapService;

public class ContractDetailsTask2 extends AsyncTask<Void, String, Void> {

	private Context context;

	/**
	 * Stays null when a check fails or the login code is not "0"; the listener receives it as it
	 * is.
	 */
	private ContractItem contract;

    /**
     * Static, so all instances share it: the running task's service call writes its error here.
     * Tasks run one at a time; each clears it as it starts and keeps its own copy in taskError.
     */
    public static String errorMessage;
    private String taskError = "";
    private String responseCode = "0";
    private String contractId;
    private String requestStatus;
    private SharedPreferences prefs;
    private ContractDetailsListener listener;
    /**
     * Passed unchanged to whichever detail call runs.
     */
    private boolean includeDetails;

    public interface ContractDetailsListener {
        void onContractLoaded(ContractItem contract, String errorMessage,
                              String responseCode);
    }

    /**
     * Throws ClassCastException at once when the context does not implement
     * ContractDetailsListener.
     */
    public ContractDetailsTask2(Context context, String contractId, String requestStatus, boolean includeDetails) {
        this.context = context;
        this.contractId = contractId;
        this.requestStatus = requestStatus;
        this.includeDetails = includeDetails;
        prefs = AppController.getInstance().getPreferences();
		try {
			listener = (ContractDetailsListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement ContractDetailsListener");
		}

	}

	@Override
	protected Void doInBackground(Void... params) {
		errorMessage = "";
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
				// Any other code skips both detail calls, and that code reaches the listener
				// together with a null contract.
				if (responseCode.trim().equals("0")) {
					String userId = prefs
							.getString(
									context.getString(R.string.user_id),
									AppUtils.encodeParam("0"));
					final String deviceId = AppUtils.getDeviceId();
					// If status is Pending, NewRequest or Approved, then we need
					// to get Pending request details
					if (requestStatus.equalsIgnoreCase("Pending")
							|| requestStatus.equalsIgnoreCase("NewRequest") || requestStatus.equalsIgnoreCase("Approved")) {
						// Reached for "Pending", "NewRequest" or "Approved" in any letter case;
						// every other status goes to getContractDetails.
						contract = soapService.getPendingContractDetails(
								SOAP_NAMESPACE, SOAP_ACTION, userId,
								contractId, deviceId, SOAP_SERVICE_URL, includeDetails);
					} else {
						contract = soapService.getContractDetails(
								SOAP_NAMESPACE, SOAP_ACTION, userId,
								contractId, deviceId, SOAP_SERVICE_URL, includeDetails);
					}
				}
			} else
				errorMessage = context.getString(R.string.ssl_error);
		} else {
			errorMessage = context.getString(R.string.error_internet);
		}
		// Copied on the worker thread just before return. deliverContract reads only this copy, so
		// a later write to the static field does not reach this listener.
		taskError = errorMessage;
		return null;
	}

	protected void deliverContract(Void result) {
		super.onPostExecute(result);
		listener.onContractLoaded(contract, taskError, responseCode);
	}

	@Override
	protected void onPostExecute(Void result) {
		// this signals to the callback that the task is done
		deliverContract(result);
	}
}
