/*
 * Loads the documents attached to one case id in the background and returns them to the calling
 * activity through CaseDocumentUrlListener. The steps run in this order: reachability check,
 * connection status check, getLoginCount, and the getActivitiesDocuments call only on a "0" code.
 * onPostExecute delivers the list, the static errorMessage and responseCode on the main thread.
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

public class CaseDocumentUrlTask extends AsyncTask<Void, Void, Void> {


    public static String errorMessage;

    /**
     * Stays null unless getLoginCount returned "0" and the documents call ran, so the listener
     * must handle null.
     */
    private ArrayList<DocumentInfo> documents;

    private String responseCode = "0";

    private Context context;

    private SharedPreferences prefs;

    private CaseDocumentUrlListener listener;

    private int caseId;

    public interface CaseDocumentUrlListener {

        /**
         *
         * @param docInfo list of the documents.
         * @param error error message if any.
         * @param responseCode response code of the request.
         */
        void onCaseDocumentsLoaded(ArrayList<DocumentInfo> docInfo, String error, String responseCode);

    }

    /**
     *
     * @param context instance of the calling activity.
     * @param caseId id of the item that we want to get the details.
     */
    public CaseDocumentUrlTask(Context context, int caseId) {

        // Cleared here at construction, not when the task starts running.
        errorMessage = "";

        this.context = context;

        this.caseId = caseId;

        prefs = AppController.getInstance().getPreferences();

        try {
            // The context must implement CaseDocumentUrlListener, or construction throws a
            // ClassCastException.
            listener = (CaseDocumentUrlListener) context;

        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement GetCaseDocumentUrlListener");
        }

    }


    @Override
    protected Void doInBackground(Void... params) {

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

                responseCode = service.getLoginCount(count, serviceUrl);

                if (responseCode.trim().equals("0")) {

                    // The int id is turned into text and then encoded; for example, caseId 42
                    // becomes "42" before AppUtils.encodeValue runs.
                    String id = String.valueOf(caseId);

                    String sessionKey = AppUtils.getSessionKey();

                    documents = service.getActivitiesDocuments(organizationName, applicationName,
                            AppUtils.encodeValue(id), serviceUrl, sessionKey);

                }

            } else {

                errorMessage = context.getString(R.string.ssl_error);
            }

        } else {

            // A failed reachability check sets error_internet and leaves responseCode at its
            // initial "0".
            errorMessage = context.getString(R.string.error_internet);
        }

        return null;
    }


    @Override
    protected void onPostExecute(Void result) {

        super.onPostExecute(result);

        listener.onCaseDocumentsLoaded(documents, errorMessage, responseCode);

    }

}
