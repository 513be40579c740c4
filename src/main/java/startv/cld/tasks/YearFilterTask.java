/*
 * Loads year filter entries as LabelValuePair items in the background and passes them to the
 * Context that created the task through YearFilterListener. The listener is set, getYearDetails is
 * called and a result is delivered only when filterType passes the == "Year" test. That test
 * appears in the constructor, in doInBackground and in deliverYearFilters. The connectivity, SSL
 * and getLoginCount steps run whatever the type. onPostExecute passes the shared static
 * errorMessage and the list on the main thread.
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

public class YearFilterTask extends AsyncTask<Void, String, Void> {

	public static String errorMessage;
    /**
     * responseCode is set by the login call but is never passed to the listener.
     */
    private String responseCode = "0", filterType;
    private SharedPreferences prefs;
    /**
     * Static, so each new instance replaces the context that every instance reads in
     * doInBackground.
     */
    private static Context context;
    private YearFilterListener listener;

    public static interface YearFilterListener {
        public void onYearFiltersLoaded(String errorMessage, ArrayList<LabelValuePair> YearFilters);
	}

	public YearFilterTask(Context inContext, String type) {
        errorMessage = "";
		context = inContext;
        prefs = AppController.getInstance().getPreferences();
        filterType = type;

		if (filterType == "Year") {
			try {
                listener = (YearFilterListener) context;
			} catch (ClassCastException e) {
				throw new ClassCastException(context.toString()
						+ " must implement onFilterDataResponse");
			}
		}
	}

    /**
     * Null unless the Year branch ran after a login code of "0".
     */
    private ArrayList<LabelValuePair> YearFilters;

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
				// Any other code leaves YearFilters null; for the Year type the listener is still
				// called, with errorMessage.
				if (responseCode.trim().equals("0")) {
					String userId = prefs
							.getString(
									context.getString(R.string.user_id),
									AppUtils.encodeParam("0"));
					final String deviceId = AppUtils.getDeviceId();
					if (filterType == "Year") {
                        YearFilters = soapService.getYearDetails(SOAP_NAMESPACE, SOAP_ACTION,
                                userId, SOAP_SERVICE_URL, deviceId);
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
	 * For any type that fails the Year test nothing is delivered, since no listener was set for
	 * it.
	 */
	protected void deliverYearFilters(Void result) {
		super.onPostExecute(result);
		if (filterType == "Year") {
			listener.onYearFiltersLoaded(errorMessage, YearFilters);
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		// this signals to the callback that the task is done
		deliverYearFilters(result);
	}
}
