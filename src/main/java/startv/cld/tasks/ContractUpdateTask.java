/*
 * Sends an approval decision for one contract or matter in the background and reports the
 * service's result to the calling activity through ContractUpdateListener. doInBackground checks
 * reachability and connection status, then calls getLoginCount. Only on a "0" code does it call
 * approveRequest or approveMatterRequest, with the user id, session key, item id, flag, next
 * approver and remark. onPostExecute hands resultId, the static errorMessage and responseCode to
 * the listener on the main thread. Call execute() only once per instance, because an AsyncTask
 * runs a single time.
 */
package startv.cld.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import startv.cld.AppController;
import startv.cld.R;
import startv.cld.utilities.AppUtils;
import startv.cld.utilities.SoapService;

public class ContractUpdateTask extends AsyncTask<Void,Void,Void> {

    private String itemId;

    /**
     * Set to "0" in the constructor and kept whenever a check fails or the login code is not "0";
     * otherwise it holds what the service returned.
     */
    private String resultId;

    private String actionType;

    /**
     * Stays "0" when a network check fails, so "0" here alone does not mean the update went
     * through; check errorMessage as well.
     */
    private String responseCode = "0";

    public static String errorMessage;

    private Context context;

    private SharedPreferences prefs;

    private ContractUpdateListener listener;

    private String approverId;

    private String remark;

    private int approveFlag;

    public interface ContractUpdateListener{

        /**
         *
         * @param result result of the api call.
         * @param errorMessage error message if any
         * @param responseCode response code of the request.
         */
        void onContractUpdated(String result, String errorMessage, String responseCode);

    }

    /**
     *
     * @param context instance of the calling activity.
     * @param approverId id of the next-level approver, or "0".
     * @param remark remark entered by the user.
     * @param actionType type of the request; "CONTRACT" selects the contract call.
     * @param itemId encoded id of the contract or matter.
     * @param approveFlag approval decision sent as ApproveFlag.
     */
    public ContractUpdateTask(Context context, String actionType,
                              String itemId, int approveFlag, String approverId, String remark){

        // Resets the message shared by every ContractUpdateTask instance.
        errorMessage = "";

        this.context = context;

        this.actionType = actionType;

        this.itemId = itemId;

        this.approveFlag = approveFlag;

        this.approverId = approverId;

        this.remark = remark;

        resultId = "0";

        prefs = AppController.getInstance().getPreferences();

        try{
            listener = (ContractUpdateListener) context;

        }catch (ClassCastException e){
            throw new ClassCastException(context.toString()
                    + " must implement UpdateContractListener");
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

                if (responseCode.trim().equals("0")) {

                    String userId = prefs.getString(context.getString(R.string.user_id), AppUtils.encodeValue("0"));

                    String sessionKey = AppUtils.getSessionKey();

                    // Only the exact string "CONTRACT" routes to approveRequest; every other
                    // actionType goes to approveMatterRequest.
                    if (actionType.equals("CONTRACT")) {

                        resultId = service
                                .approveRequest(organizationName, applicationName,
                                        userId, serviceUrl, sessionKey, itemId,
                                        approveFlag, approverId, remark);

                    } else {


                        resultId = service
                                .approveMatterRequest(organizationName, applicationName,
                                        userId, serviceUrl, sessionKey, itemId,
                                        approveFlag, approverId, remark);
                    }
                }

            } else{

                // A connection status of "-1" reports ssl_error, and resultId then stays "0".
                errorMessage = context.getString(R.string.ssl_error);
            }

        }
        else{

            errorMessage = context.getString(R.string.error_internet);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result){

        super.onPostExecute(result);

        // Runs on the main thread, so the listener may update views; all three values can still be
        // their defaults if the work stopped early.
        listener.onContractUpdated(resultId,errorMessage, responseCode);

    }

}
