/*
 * Fetches the task categories available to the stored user from a SOAP service on a background
 * thread and returns them to the activity that started it. The constructor captures the user id
 * from shared preferences, falling back to an encoded "0", and requires the context to implement
 * TaskCategoriesListener. doInBackground runs the reachability and SSL checks, then calls
 * getLoginCount. It requests categories only when that reply, trimmed, is "0". Results reach the
 * listener through onPostExecute on the UI thread.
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

public class TaskCategoriesTask extends AsyncTask<Void, Void, Void> {
    private Context context;
    private TaskCategoriesListener listener;
    private SharedPreferences preferences;
    private String userId;

    public static String statusMessage;
    /**
     * Null unless the category request ran; the listener receives it as is.
     */
    private ArrayList<TaskCategory> categories;
    private String serviceResponse = "0";

    public TaskCategoriesTask(Context context) {
        statusMessage = "";

        this.context = context;

        preferences = AppController.getInstance().getPreferences();
        // The user id is read once at construction, so a later change in preferences does not
        // affect a task already created.
        userId = preferences.getString(this.context.getString(R.string.user_id), AppUtils.encode("0"));

        try {

            listener = (TaskCategoriesListener) this.context;
        } catch(ClassCastException e) {
            throw new ClassCastException(this.context.toString() + " must implement TaskCategoriesListener");
        }
    }

    @Override
    protected Void doInBackground(Void... urls) {

        // Without connectivity neither service call is made, statusMessage becomes error_internet
        // and serviceResponse stays "0".
        if (AppUtils.isUrlReachable("http://www.google.com")) {
            String statusKey = AppUtils.getSslStatus(context);

            if (!statusKey.equals("-1")) {

                String nameSpace = context.getString(R.string.auto_gen_07011983_1),
                        methodName = context.getString(R.string.auto_gen_07011983_2),
                        serviceUrl = AppUtils.decode(preferences.getString("final_service_url", context.getString(R.string.auto_gen_07011983_3)));

                SoapService client = new SoapService();

                String loggedInGift = preferences.getString("added_logged_in_gift", "0");

                serviceResponse = client.getLoginCount(loggedInGift, serviceUrl);

                if (serviceResponse.trim().equals("0")) {
                    String uuid = AppUtils.generateUuid();
                    categories = client.getTimeTaskCategory(nameSpace, methodName, userId, serviceUrl, uuid);
                }
            } else {
                statusMessage = context.getString(R.string.ssl_error);
            }
        } else {
            statusMessage = context.getString(R.string.error_internet);
        }

        return null;
    }

    // This is called when doInBackground() is finished
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        listener.onCategoriesLoaded(categories, statusMessage, serviceResponse);
    }

    public interface TaskCategoriesListener {
        void onCategoriesLoaded(ArrayList<TaskCategory> categories, String statusMessage, String serviceResponse);
    }
}
