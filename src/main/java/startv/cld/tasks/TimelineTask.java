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
 * Loads the stage timeline of one matter behind the reachability, SSL and login-count checks.
 * Errors are kept in TimelineError.errorMessage, where SoapService.getTimeline writes them.
 */
public class TimelineTask extends AsyncTask<Void, Void, Void> {
    private Context context;
    private TimelineListener listener;
    private SharedPreferences preferences;
    private String userId;
    private int matterId;

    private ArrayList<TimelineItem> timeline;
    private String serviceResponse = "0";

    public TimelineTask(Context context, int matterId) {
        TimelineError.errorMessage = "";

        this.context = context;
        this.matterId = matterId;

        preferences = AppController.getInstance().getPreferences();
        // Falls back to the encoded form of "0" when no user id is stored.
        userId = preferences.getString(this.context.getString(R.string.user_id), AppUtils.encode("0"));

        try {

            listener = (TimelineListener) this.context;
        } catch(ClassCastException e) {
            throw new ClassCastException(this.context.toString() + " must implement TimelineListener");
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

                // Any login count other than "0" skips the fetch and leaves timeline null.
                if (serviceResponse.trim().equals("0")) {
                    String uuid = AppUtils.generateUuid();
                    timeline = client.getTimeline(nameSpace, methodName, serviceUrl, userId,
                            AppUtils.encode(String.valueOf(matterId)), uuid);
                }
            } else {
                TimelineError.errorMessage = context.getString(R.string.ssl_error);
            }
        } else {
            TimelineError.errorMessage = context.getString(R.string.error_internet);
        }

        return null;
    }

    // This is called when doInBackground() is finished
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        listener.onTimelineLoaded(TimelineError.errorMessage, serviceResponse, timeline);
    }

    public interface TimelineListener {
        void onTimelineLoaded(String errorMessage, String serviceResponse, ArrayList<TimelineItem> timeline);
    }
}
