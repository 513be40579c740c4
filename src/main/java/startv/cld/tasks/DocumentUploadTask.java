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
 * Uploads documents one at a time, reporting each through onDocumentProgress and the end through
 * onDocumentsUploaded.
 */
public class DocumentUploadTask extends AsyncTask<Void, String, Void> {

    public static String errorMessage;

    private DocumentUploadListener listener;

    private int activityId;

    private String lastResult = "0";

    private String responseCode = "0";

    private ArrayList<DocumentInfo> documents;

    private SharedPreferences prefs;

    private Context context;

    public interface DocumentUploadListener{

        /**
         * Callback called when the request processing is completed.
         */
        void onDocumentsUploaded();

        /**
         *
         * @param result result of the currently processed item.
         * @param errorMessage error message if the current processed item failed to upload.
         * @param progress count value of the current processed item.
         */
        void onDocumentProgress(String result, String errorMessage, int progress);

    }

    /**
     *
     * @param context instance of the calling activity.
     * @param activityId id of the case status entry the documents belong to.
     * @param docList document's value to be uploaded.
     */
    public DocumentUploadTask(Context context, int activityId, ArrayList<DocumentInfo> docList){

        errorMessage = "";

        this.activityId = activityId;

        this.context = context;

        // docList must not be null, because size() is called on it; an empty list uploads nothing
        // but still ends with onDocumentsUploaded.
        this.documents = docList;

        prefs = AppController.getInstance().getPreferences();

        try{
            listener = (DocumentUploadListener) context;

        }catch (ClassCastException e){
            throw new ClassCastException(context.toString()
                    + " must implement DocumentUploadListener");
        }
    }

    @Override
    protected Void doInBackground(Void... params) {

        if(AppUtils.isUrlReachable("http://www.google.com")) {

            final String organizationName = context.getString(
                    R.string.auto_gen_07011983_1);

            final String applicationName = context.getString(
                    R.string.auto_gen_07011983_2);

            String serviceUrl = prefs.getString("final_service_url",
                    context.getString(R.string.auto_gen_07011983_3));

            serviceUrl = AppUtils.normalizeUrl(serviceUrl);

            SoapService service = new SoapService();

            String userId = prefs.getString(context.getString(R.string.user_id), AppUtils.encodeValue("0"));

            if(responseCode.trim().equals("0")){

                // Connection status is checked before each document, so one item can be skipped
                // while the rest are still sent.
                for(int i=0; i<documents.size(); i++){

                    // Cleared for each document so an error from one item is not reported with the
                    // next.
                    errorMessage = "";

                    String status = AppUtils.getConnectionStatus(context);

                    if(!status.equals("-1")){

                        DocumentInfo info = documents.get(i);

                        String sessionKey = AppUtils.getSessionKey();

                        lastResult = service.addCaseStatusAttachment(organizationName, applicationName,
                                userId, activityId, info.getValue(), info.getName(), serviceUrl, sessionKey);

                        // Reports the document's own count value, not the loop index, with this
                        // document's result and error as they are now.
                        publishProgress(lastResult, errorMessage, String.valueOf(info.getCount()));

                    } else{

                        // A skipped document publishes no progress.
                        errorMessage = context.getString(R.string.ssl_error);
                    }

                }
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

        listener.onDocumentsUploaded();

    }


    @Override
    protected void onProgressUpdate(String... values) {

        listener.onDocumentProgress(values[0], values[1], Integer.parseInt(values[2]));
    }

}
