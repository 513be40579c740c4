/*
 * Loads a list of LabelValue entries through getAllUsers in the background and passes it to the
 * Context that created the task, which must implement RequestsListListener. doInBackground checks
 * connectivity and the SSL status, builds the service address from preferences and calls
 * getLoginCount. Only when that code, trimmed, is "0" does the list call run, with the stored user
 * id. onPostExecute delivers the list, the shared static errorMessage and the login code on the
 * main thread.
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

public class RequestsListTask extends AsyncTask<Void, String, Void> {

	private Context context;

    private ArrayList<LabelValue> users;

	/**
	 * Static, so every instance shares it, and each constructor clears it for all of them.
	 */
	public static String errorMessage;
	private String responseCode = "0";
	private SharedPreferences prefs;
	private RequestsListListener listener;

	public interface RequestsListListener {
		void onRequestsLoaded(ArrayList<LabelValue> users,
				String errorMessage, String responseCode);
	}

	public RequestsListTask(Context context) {
		errorMessage = "";
		this.context = context;
		prefs = AppController.getInstance().getPreferences();
		try {
			// The cast runs in the constructor, so a context without RequestsListListener throws
			// before the task can start.
			listener = (RequestsListListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement CompliancesDataListener");
		}

	}

	/**
	 * A failed connectivity check, SSL check or login leaves users null. responseCode stays "0"
	 * when the login call is never made.
	 */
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
				// Any other code skips getAllUsers and is passed to the listener as it is.
				if (responseCode.trim().equals("0")) {
					final String deviceId = AppUtils.getDeviceId();
                    
                    // When no user id is stored, the encoded form of "0" is sent instead.
                    String userId = prefs
                            .getString(
                                    context.getString(R.string.user_id),
                                    AppUtils.encodeParam("0"));
                    users = soapService.getAllUsers(SOAP_NAMESPACE,
                            SOAP_ACTION, userId,
                            SOAP_SERVICE_URL, deviceId);
					
				}
			} else
				errorMessage = context.getString(R.string.ssl_error);
		} else {
			errorMessage = context.getString(R.string.error_internet);
		}
		return null;
	}

	/**
	 * Runs on the main thread through onPostExecute. users may be null here.
	 */
	protected void deliverUsers(Void result) {
		super.onPostExecute(result);
        listener.onRequestsLoaded(users, errorMessage, responseCode);
	}

	@Override
	protected void onPostExecute(Void result) {
		// this signals to the callback that the task is done
		deliverUsers(result);
	}

}
