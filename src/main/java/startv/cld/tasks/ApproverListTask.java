/*
 * Fetches the approver list for one contract or matter on a background thread and hands it to the
 * calling activity. The constructor clears the static errorMessage and binds the context as the
 * ApproverListener. doInBackground checks reachability and connection status, then calls
 * getLoginCount, and asks SoapService for the contract or matter list only when that call returns
 * "0". onPostExecute then passes the list, errorMessage and responseCode to the listener on the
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

public class ApproverListTask extends AsyncTask<Void, Void, Void> {


    /**
     * Static, so every instance shares it; the constructor resets it to empty, and each failing
     * branch writes its error text here.
     */
    public static String errorMessage;

    /**
     * Stays "0" when a network check fails before getLoginCount runs, so the listener must also
     * look at errorMessage.
     */
    private String responseCode = "0";

    private ArrayList<ApproverInfo> approvers;

    private Context context;

    private SharedPreferences prefs;

    private String actionType;

    private String itemId;

    private ApproverListener listener;

    public interface ApproverListener{

        /**
         *
         * @param approverList list of the approvers.
         * @param errorMessage error message if any
         * @param responseCode response code of the request.
         */
        void onApproversLoaded(ArrayList<ApproverInfo> approverList, String errorMessage, String responseCode);

    }


    /**
     *
     * @param context instance of the calling activity.
     * @param itemId id of the selected contract or matter.
     * @param actionType type of the clicked item whether contract or matter.
     */
    public ApproverListTask(Context context, String itemId, String actionType){

        errorMessage = "";

        this.context = context;

        this.itemId = itemId;

        this.actionType = actionType;

        prefs = AppController.getInstance().getPreferences();

        try{
            // The context itself must implement ApproverListener; otherwise construction fails
            // with a ClassCastException that names the context.
            listener = (ApproverListener) context;

        }catch (ClassCastException e){
            throw new ClassCastException(context.toString()
                    + " must implement ApproverListener");
        }

    }

    @Override
    protected Void doInBackground(Void... params) {

        if(AppUtils.isUrlReachable("http://www.google.com")) {

            String status = AppUtils.getConnectionStatus(context);

            // A status of "-1" skips all service calls and reports the ssl_error text instead.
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

                // Any other code leaves approvers null, and the listener gets null together with
                // that code.
                if (responseCode.trim().equals("0")) {

                    String userId = prefs.getString(context.getString(R.string.user_id), AppUtils.encodeValue("0"));

                    String sessionKey = AppUtils.getSessionKey();

                    // Only the exact string "CONTRACT" picks the contract call; any other value,
                    // including lowercase "contract", picks the matter call.
                    if (actionType.equals("CONTRACT")) {

                        approvers = service
                                .getApproverList(organizationName, applicationName,
                                        userId, itemId, sessionKey, serviceUrl);
                    } else {

                        approvers = service
                                .getMatterApproverList(organizationName, applicationName,
                                        userId, itemId, sessionKey, serviceUrl);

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
    protected void onPostExecute(Void result){

        super.onPostExecute(result);

        listener.onApproversLoaded(approvers, errorMessage, responseCode);

    }

}
