/*
 * Loads a list of ContractDetails in the background and hands it to the Context that created the
 * task, which must implement ComplianceListener. doInBackground first checks connectivity and the
 * SSL status, then builds the service address from stored preferences and calls getLoginCount. A
 * list call follows only when that code, trimmed, is "0", and categoryId and requestType choose
 * which call runs. onPostExecute then passes the list, the shared static errorMessage and the
 * login code to the listener on the main thread. The list stays null whenever a check fails.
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

public class ComplianceListTask extends AsyncTask<Void, String, Void> {

	private Context context;

	private ArrayList<ContractDetails> compliances;

	/**
	 * Static and cleared by the constructor, so every instance shares it; the listener gets
	 * whatever it holds when onPostExecute runs.
	 */
	public static String errorMessage;
	/**
	 * responseCode starts at "0", so a failed connectivity or SSL check delivers "0" with a
	 * non-empty errorMessage and a null list.
	 */
	private String responseCode = "0", statusFilter, categoryId, requestType;
	private SharedPreferences prefs;
	private ComplianceListener listener;

	public interface ComplianceListener {
		void onCompliancesLoaded(ArrayList<ContractDetails> compliances,
				String errorMessage, String responseCode);
	}

	public ComplianceListTask(Context context, String statusFilter,
			String categoryId, String requestType) {
		errorMessage = "";
		this.context = context;
		this.statusFilter = statusFilter;
		this.categoryId = categoryId;
		prefs = AppController.getInstance().getPreferences();
		this.requestType = requestType;
		try {
			// The cast runs at construction, so a context that does not implement
			// ComplianceListener throws here and not at delivery.
			listener = (ComplianceListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement CompliancesDataListener");
		}

	}

	@Override
	protected Void doInBackground(Void... params) {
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
				// Any other login code skips every list call; that code is delivered unchanged and
				// the list stays null.
				if (responseCode.trim().equals("0")) {
					final String deviceId = AppUtils.getDeviceId();
					// If category Id is not zero, then we need to get compliance
					// approval history details
					if (categoryId.equals("0")) {
						// When no user id is stored, the encoded form of "0" is sent instead.
						String userId = prefs
								.getString(
										context.getString(R.string.user_id),
										AppUtils.encodeParam("0"));
						// Matched ignoring case, so "task" and "TASK" also take the task list
						// call; every other value takes the compliance list call.
						if (requestType.equalsIgnoreCase("Task")) {
							compliances = soapService.getComplianceTaskDetailsList(
									SOAP_NAMESPACE, SOAP_ACTION, userId,
									deviceId, SOAP_SERVICE_URL,
									statusFilter);
						} else {
							compliances = soapService.getComplianceDetailsList(
									SOAP_NAMESPACE, SOAP_ACTION, userId,
									deviceId, SOAP_SERVICE_URL, statusFilter);
						}
					} else {
						compliances = soapService.getComplianceTaskHistoryDetails(
								SOAP_NAMESPACE, SOAP_ACTION,
								prefs.getString(
										context.getString(R.string.user_id),
										AppUtils.encodeParam("0")),
								categoryId, deviceId, SOAP_SERVICE_URL);
					}
				}
			} else
				errorMessage = context.getString(R.string.ssl_error);
		} else {
			errorMessage = context.getString(R.string.error_internet);
		}
		return null;
	}

	protected void deliverCompliances(Void result) {
		super.onPostExecute(result);
		listener.onCompliancesLoaded(compliances, errorMessage, responseCode);
	}

	@Override
	protected void onPostExecute(Void result) {
		// this signals to the callback that the task is done
		deliverCompliances(result);
	}
}
