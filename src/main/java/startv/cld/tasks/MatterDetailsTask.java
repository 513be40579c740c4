package startv.cld.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import startv.cld.AppController;
import startv.cld.R;
import startv.cld.utilities.AppUtils;
import startv.cld.utilities.SoapService;

/**
 * Streams a matter's fields as "label : value" lines in two groups, then signals completion.
 */
public class MatterDetailsTask extends AsyncTask<Void, String, Void> {

	public static String errorMessage;
    private String responseCode = "0";
    private SharedPreferences prefs;
    private MatterDetailsListener listener;
    private Context context;
	private int matterId;
	/**
	 * Read once in the constructor, so a user id stored later is not seen by this task.
	 */
	private String userId;

	public interface MatterDetailsListener {

        void onFinished(String errorMessage, String responseCode);
		void onDetailLine(String line);
		void onSecondLine(String line);
    }

	/**
	 * matterId is sent as decimal text; for example, 42 is sent as the encoded form of "42". The
	 * context must implement MatterDetailsListener.
	 */
	public MatterDetailsTask(Context context, int matterId) {
        errorMessage = "";
        this.context = context;
		this.matterId = matterId;
		prefs = AppController.getInstance().getPreferences();
		userId = prefs
				.getString(
						this.context.getString(R.string.user_id),
						AppUtils.encodeParam("0"));
		try {
			listener = (MatterDetailsListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement MatterDetailsListener");
		}
	}

	/**
	 * Detail lines are published with one value and custom field lines with a second value, "2".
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
				if (responseCode.trim().equals("0")) {
					String deviceId = AppUtils.getDeviceId();
					// Matter Details
                    String legalMatterDetails = soapService.getMatterDetails(SOAP_NAMESPACE,
                            SOAP_ACTION, SOAP_SERVICE_URL, userId,
                            AppUtils.encodeParam(String.valueOf(matterId)), deviceId);
					// A blank or whitespace-only response publishes one empty line instead of
					// being parsed.
					if (legalMatterDetails.trim().length() > 0) {
						try {
							// Each key becomes one line, so {"Status":"Open"} publishes "Status :
							// Open". Nested objects and arrays appear as their JSON text.
							JSONObject obj = new JSONObject(
									legalMatterDetails);
							Iterator<String> i = obj.keys();
							while (i.hasNext()) {
								String label = i.next();
								String val = obj.get(label).toString();
                                publishProgress(label + " : " + val);

							}
						} catch (JSONException e) {
                            // A parse failure publishes one error line. Lines already published
                            // from this response stay published.
                            publishProgress("Data error received!");
						}

					} else {
						// no matter details received: report an empty line
                        publishProgress("");
					}

					// Matter Custom field Details
					deviceId = AppUtils.getDeviceId();
                    String legalMatterCustomField = soapService.getMatterCustomFields(SOAP_NAMESPACE,
                            SOAP_ACTION, SOAP_SERVICE_URL, userId,
                            AppUtils.encodeParam(String.valueOf(matterId)), deviceId);
					if (legalMatterCustomField.trim().length() > 0) {
						// Marked with "2", so the custom field lines go to onSecondLine. When
						// this response is blank, its unmarked empty line goes to onDetailLine.
                        try {
                            JSONObject obj = new JSONObject(legalMatterCustomField);
                            Iterator<String> i = obj.keys();
                            while (i.hasNext()) {
                                String label = i.next();
                                String val = obj.get(label).toString();
                                publishProgress(label + " : " + val, "2");

                            }
                        } catch (JSONException e) {
                            publishProgress("Data error received!", "2");
                        }
					} else {
						// no custom fields received: report an empty line
                        publishProgress("");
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
	 * Runs once on the main thread, however many lines were published, including when no call was
	 * made.
	 */
	protected void deliverMatterDetails(Void result) {
		super.onPostExecute(result);
        listener.onFinished(errorMessage, responseCode);

    }

	/**
	 * The first value is the line; a second value marks a custom field line. Read here on the main
	 * thread, so a line is routed by its own mark however late it is delivered.
	 */
	protected void reportProgress(String... result) {
		if (result.length == 1)
			listener.onDetailLine(result[0]);
		else
			listener.onSecondLine(result[0]);
	}

	@Override
	protected void onPostExecute(Void result) {
		// this signals to the callback that the task is done
		deliverMatterDetails(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		reportProgress(values);
	}
}
