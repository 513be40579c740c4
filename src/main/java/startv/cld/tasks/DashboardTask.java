/*
 * Loads dashboard tiles in the background for one of three types and passes them to the Context
 * that created the task, which must implement DashboardListener. doInBackground checks
 * connectivity and the SSL status, builds the service address from preferences and calls
 * getLoginCount. When that code, trimmed, is "0", an exact match on dashboardType picks the
 * service call. The error is then copied to taskError. onPostExecute delivers the items, that
 * copy, the login code and the type, so one listener can tell several loads apart.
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

public class DashboardTask extends AsyncTask<Void, String, Void> {

	private Context context;

	/**
	 * Stays null after a failed check, after a login code other than "0", or when dashboardType
	 * matches none of the three names.
	 */
	private ArrayList<DashboardItem> items;

    /**
     * Static, so all instances share it: the running load's service call writes its error here.
     * Loads run one at a time; each clears it as it starts and keeps its own copy in taskError.
     */
    public static String errorMessage;
    private String taskError = "";
    /**
     * dashboardType is handed back to the listener unchanged.
     */
    private String responseCode = "0", dashboardType = "";
    private SharedPreferences prefs;
    private DashboardListener listener;
    private String yearId;

    public interface DashboardListener {
        void onDashboardLoaded(ArrayList<DashboardItem> dashboardItems,
                               String errorMessage, String responseCode, String dashboardType);
    }

    /**
     * yearId stays null here. If dashboardType is "Contract", it is passed on as null.
     */
    public DashboardTask(Context context, String dashboardType) {
        this.context = context;
		prefs = AppController.getInstance().getPreferences();
        this.dashboardType = dashboardType;
		try {
			listener = (DashboardListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement DashboardListener");
		}

	}

    /**
     * yearId is read only by the "Contract" branch.
     */
    public DashboardTask(Context context, String dashboardType, String yearId) {
        this.context = context;
        prefs = AppController.getInstance().getPreferences();
        this.dashboardType = dashboardType;
        this.yearId = yearId;
        try {
            listener = (DashboardListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement DashboardListener");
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
				// This code reaches the listener whenever the SSL check passes; it stays "0" when
				// the connectivity or SSL check fails.
				responseCode = soapService
						.getLoginCount(
								prefs.getString(
										"added_logged_in_gift",
										"0"),
								SOAP_SERVICE_URL);
				if (responseCode.trim().equals("0")) {
                    String userId = prefs
                            .getString(
                                    context.getString(R.string.user_id),
                                    AppUtils.encodeParam("0"));
                    final String deviceId = AppUtils.getDeviceId();
					// The matches are exact and case-sensitive, so "contract" or any other
					// spelling falls through every branch and items stays null.
					if (dashboardType.equals("Contract")) {
						items = soapService.getContractDashboard(
								SOAP_NAMESPACE, SOAP_ACTION, userId,
								SOAP_SERVICE_URL, deviceId, yearId);
					} else if (dashboardType.equals("Compliance")) {
						items = soapService.getComplianceDashboard(
								SOAP_NAMESPACE, SOAP_ACTION, userId,
								SOAP_SERVICE_URL, deviceId);
                    } else if (dashboardType.equals("Task")) {
                        items = soapService.getComplianceTaskDashboard(SOAP_NAMESPACE, SOAP_ACTION,
                                userId, SOAP_SERVICE_URL, deviceId);
                    }
				}
			} else
				errorMessage = context.getString(R.string.ssl_error);
		} else {
			errorMessage = context.getString(R.string.error_internet);
		}
		// deliverDashboard reads this copy instead of the static field.
		taskError = errorMessage;
		return null;
	}

	/**
	 * Runs through onPostExecute on the main thread.
	 */
	protected void deliverDashboard(Void result) {
		super.onPostExecute(result);
        listener.onDashboardLoaded(items, taskError, responseCode, dashboardType);
    }

	@Override
	protected void onPostExecute(Void result) {
		// this signals to the callback that the task is done
		deliverDashboard(result);
	}
}
