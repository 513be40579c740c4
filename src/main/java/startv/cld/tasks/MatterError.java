package startv.cld.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.ArrayList;

import startv.cld.AppController;
import startv.cld.R;
import startv.cld.utilities.AppUtils;
import startv.cld.utilities.SoapService;

/**
 * Searches matters by keyword behind the reachability, SSL and login-count checks.
 */
public class MatterError extends AsyncTask<Void, Void, Void> {
    private Context context;
    private MatterSearchListener listener;
    private SharedPreferences preferences;
    private String userId;
    private String keyword;

    /**
     * Static and shared by all instances; each constructor resets it to "". SoapService.getMatters
     * writes its errors here.
     */
    public static String errorMessage;
    private ArrayList<StatusCounts> matters;
    private String serviceResponse = "0";

    public MatterError(Context context, String keyword) {
        errorMessage = "";

        this.context = context;
        this.keyword = keyword;

        preferences = AppController.getInstance().getPreferences();
        // Falls back to the encoded form of "0" when no user id is stored.
        userId = preferences.getString(this.context.getString(R.string.user_id), AppUtils.encode("0"));

        try {

            listener = (MatterSearchListener) this.context;
        } catch(ClassCastException e) {
            throw new ClassCastException(this.context.toString() + " must implement MatterSearchListener");
        }
    }

    @Override
    protected Void doInBackground(Void... urls) {

        if (AppUtils.isUrlReachable("http://www.google.com")) {
            String statusKey = AppUtils.getSslStatus(context);

            if (!statusKey.equals("-1")) {

                String nameSpace = context.getString(R.string.auto_gen_07011983_1),
                        methodName = context.getString(R.string.auto_gen_07011983_2),
                        serviceUrl = AppUtils.decode(preferences.getString("final_service_url", context.getString(R.string.auto_gen_07011983_3)));

                SoapService client = new SoapService();

                String loggedInGift = preferences.getString("added_logged_in_gift", "0");

                serviceResponse = client.getLoginCount(loggedInGift, serviceUrl);

                // Any login count other than "0" skips the search and leaves matters null.
                if (serviceResponse.trim().equals("0")) {
                    String uuid = AppUtils.generateUuid();
                    matters = client.getMatters(nameSpace, methodName, userId, keyword, serviceUrl, uuid);
                }
            } else {
                errorMessage = context.getString(R.string.ssl_error);
            }
        } else {
            errorMessage = context.getString(R.string.error_internet);
        }

        return null;
    }

    // This is called when doInBackground() is finished
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        listener.onMattersLoaded(matters, errorMessage, serviceResponse);
    }

    public interface MatterSearchListener {
        void onMattersLoaded(ArrayList<StatusCounts> matters, String errorMessage, String serviceResponse);
    }
}
