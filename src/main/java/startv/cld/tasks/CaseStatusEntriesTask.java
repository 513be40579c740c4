/*
 * Loads a list of case status entries in the background and passes it to the activity through
 * CaseStatusEntriesListener. entryType decides which of three SoapService queries runs. The
 * constructor stores the request values, clears the static errorMessage and reads the user id from
 * preferences. doInBackground runs the reachability check, the connection check and getLoginCount
 * before any query, and onPostExecute delivers entries, errorMessage and responseCode on the main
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

public class CaseStatusEntriesTask extends AsyncTask<Void, Void, Void> {

    private Context context;

    private SharedPreferences prefs;

    private CaseStatusEntriesListener listener;

    private String caseType;

    private String caseNumber;

    private String responseCode = "0";

    private ArrayList<CaseEntry> entries;

    private String userId;

    private String entryType;

    /**
     * Used by the filtered query and the default query; the activity-id query ignores it.
     */
    private int caseId;

    public static String errorMessage;

    /**
     *
     * @param entries entries a list of items.
     * @param errorMessage the error message if any.
     * @param responseCode response code of the request.
     */
    public interface CaseStatusEntriesListener {

        void onCaseStatusEntriesLoaded(ArrayList<CaseEntry> entries, String errorMessage, String responseCode);
    }

    public CaseStatusEntriesTask(Context context, String caseNumber, String caseType,
                                 String entryType, int caseId) {

        errorMessage = "";

        this.context = context;

        this.caseNumber = caseNumber;

        this.caseType = caseType;

        this.entryType = entryType;

        this.caseId = caseId;

        prefs = AppController.getInstance().getPreferences();

        // Read once at construction, so a user id saved later does not reach this task; the
        // default is the encoded "0".
        userId = prefs.getString(this.context.getString(R.string.user_id), AppUtils.encodeValue("0"));

        try {
            // The context must implement CaseStatusEntriesListener, or construction throws a
            // ClassCastException.
            listener = (CaseStatusEntriesListener) context;

        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement CaseStatusEntriesListener");

        }
    }

    @Override
    protected Void doInBackground(Void... params) {

        if(AppUtils.isUrlReachable("http://www.google.com")) {

            String status = AppUtils.getConnectionStatus(context);

            if(!status.equals("-1")){

                final String organizationName = context.getString(
                        R.string.auto_gen_07011983_1);

                final String applicationName = context.getString(
                        R.string.auto_gen_07011983_2);

                String serviceUrl = prefs.getString("final_service_url",
                        context.getString(R.string.auto_gen_07011983_3));

                serviceUrl = AppUtils.normalizeUrl(serviceUrl);

                SoapService service = new SoapService();

                String count = prefs.getString("added_logged_in_gift", "0");

                responseCode = service.getLoginCount(count, serviceUrl);

                // A code other than "0" leaves entries null and sends that code to the listener.
                if(responseCode.trim().equals("0")) {

                    String sessionKey = AppUtils.getSessionKey();

                    // entryType "1" sends userId, caseNumber, caseType, caseId and entryType
                    // itself to the filtered day query.
                    if(entryType.equals("1")){
                        entries = service.getActivitiesForTheDayFiltered(organizationName, applicationName,
                                userId, caseNumber, caseType, caseId, entryType, serviceUrl, sessionKey);

                    } else if(entryType.equals("2")){

                       // entryType "2" ignores the case fields and sends the activity_ids
                       // preference, default "0", encoded before the call.
                       String activityIds = prefs.getString("activity_ids", "0");

                       entries = service.getActivitiesByActivityId(organizationName, applicationName,
                               AppUtils.encodeValue(activityIds), serviceUrl, sessionKey);

                    } else{

                        // Any other entryType value queries by userId and caseId only.
                        entries = service.getActivitiesForTheDay(organizationName, applicationName,
                                userId, caseId, serviceUrl, sessionKey);
                    }
                }

            } else{

                errorMessage = context.getString(R.string.ssl_error);
            }

        }
        else{

            errorMessage = context.getString(R.string.error_internet);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        super.onPostExecute(result);

        // entries may be null here when a check failed or the service returned a non-zero code.
        listener.onCaseStatusEntriesLoaded(entries, errorMessage, responseCode);
    }


}
