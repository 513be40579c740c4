/*
 * Loads a list of ContractItem in the background, either the legal queue or the approval history
 * of one category, and passes it to the Context that created the task, which must implement
 * LegalQueueListener. doInBackground checks connectivity and the SSL status, builds the service
 * address from preferences and calls getLoginCount. A list call follows only when that code,
 * trimmed, is "0". onPostExecute delivers the list, the shared static errorMessage and the login
 * code on the main thread.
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

public class LegalQueueTask extends AsyncTask<Void, String, Void> {

	private Context context;

    /**
     * Null unless one of the two list calls ran.
     */
    private ArrayList<ContractItem> queue;

    /**
     * Shared by all instances and cleared only in the constructor; the listener gets what it holds
     * when onPostExecute runs.
     */
    public static String errorMessage;
    private String responseCode = "0", categoryId;
    private SharedPreferences prefs;
    private LegalQueueListener listener;

    public interface LegalQueueListener {
        void onQueueLoaded(ArrayList<ContractItem> queue,
                           String errorMessage, String responseCode);
    }

    public LegalQueueTask(Context context, String categoryId) {
        errorMessage = "";
        this.context = context;
        // Must be non-null, since doInBackground compares it with equals.
        this.categoryId = categoryId;
        prefs = AppController.getInstance().getPreferences();
        try {
            listener = (LegalQueueListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement LegalQueueListener");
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
                // Any other code skips both list calls and is delivered as it is, with a null
                // queue.
                if (responseCode.trim().equals("0")) {
                    final String deviceId = AppUtils.getDeviceId();
                    // Category id "0" loads the legal queue, any other id
                    // loads its approval history
                    if (categoryId.equals("0")) {
                        // The stored user id is read inline here, and the encoded form of "0" is
                        // used when none is stored.
                        queue = soapService.getLegalQueueRequest(SOAP_NAMESPACE,
                                SOAP_ACTION, prefs.getString(context.getString(R.string.user_id),
                                        AppUtils.encodeParam("0")),
                                deviceId, SOAP_SERVICE_URL);
                    } else {
                        // The history call takes categoryId alone; no user id is sent.
                        queue = soapService.getMatterApproveHistory(SOAP_NAMESPACE,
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

    protected void deliverQueue(Void result) {
        super.onPostExecute(result);
        listener.onQueueLoaded(queue, errorMessage, responseCode);
    }

    @Override
    protected void onPostExecute(Void result) {
        // this signals to the callback that the task is done
        deliverQueue(result);
    }

}
