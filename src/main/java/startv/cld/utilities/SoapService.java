/*
 * Wraps remote SOAP operations as blocking methods. Each method builds a SoapObject request in one
 * shared namespace, adds named PropertyInfo parameters in a fixed order, wraps them in a SOAP 1.1
 * envelope with dotNet set, and sends it with HttpTransportSE to the caller's host with a 60000 ms
 * timeout. A reply is either a single SoapPrimitive, handed back as text, or a SoapObject whose
 * child rows are copied field by field into the app's model classes. Most methods do not throw on
 * failure. Instead they write the failure text into a public static errorMessage or statusMessage
 * field of a task or activity class and return a default such as "0", "", an empty list or null,
 * so callers have to read that shared field after the call. The class keeps no state of its own,
 * and each call blocks until the reply arrives or the timeout ends.
 */
package startv.cld.utilities;

import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import startv.cld.LoadingActivity;
import startv.cld.OktaLoginActivity;
import startv.cld.R;
import startv.cld.tasks.AddUpdateTimeSheetTask;
import startv.cld.tasks.ApproverInfo;
import startv.cld.tasks.ApproverListTask;
import startv.cld.tasks.CaseDocumentUrlTask;
import startv.cld.tasks.CaseEntry;
import startv.cld.tasks.CaseStatusEntriesTask;
import startv.cld.tasks.ComplianceListTask;
import startv.cld.tasks.ComplianceUpdateTask;
import startv.cld.tasks.ContractDetails;
import startv.cld.tasks.ContractDetailsReloadTask;
import startv.cld.tasks.ContractDetailsTask;
import startv.cld.tasks.ContractDetailsTask2;
import startv.cld.tasks.ContractItem;
import startv.cld.tasks.ContractUpdateTask;
import startv.cld.tasks.ContractsListTask;
import startv.cld.tasks.DashboardItem;
import startv.cld.tasks.DashboardTask;
import startv.cld.tasks.DetailRecord;
import startv.cld.tasks.DocumentInfo;
import startv.cld.tasks.DocumentUploadTask;
import startv.cld.tasks.LabelValue;
import startv.cld.tasks.LabelValuePair;
import startv.cld.tasks.LegalQueueTask;
import startv.cld.tasks.MatterError;
import startv.cld.tasks.MatterSummaryError;
import startv.cld.tasks.RequestsListTask;
import startv.cld.tasks.Stage;
import startv.cld.tasks.StagesTask;
import startv.cld.tasks.StatusCounts;
import startv.cld.tasks.TaskCategoriesTask;
import startv.cld.tasks.TaskCategory;
import startv.cld.tasks.TimeEntriesTask;
import startv.cld.tasks.TimeEntry;
import startv.cld.tasks.TimelineError;
import startv.cld.tasks.TimelineItem;
import startv.cld.tasks.UpdateCaseStatusTask;
import startv.cld.tasks.YearFilterTask;

/**
 * Holds no fields, so an instance carries nothing from one call to the next. The only state the
 * methods share is the set of static message fields they write on the imported task and activity
 * classes. Two concurrent calls that report to the same field overwrite each other's text.
 */
public class SoapService {

    /**
     * Sends Logout with no parameters and returns "0" in every case. The reply is never read, and
     * a failed call is swallowed without recording any message, so the returned value says nothing
     * about whether the server ended the session.
     */
    public String logout(String host) {
        String logout = "0";

        String namespace = "http://soap.example/";
        String methodName = "Logout";
        // The SOAPAction is the namespace with the operation name appended. Because the same
        // namespace variable also names the request element, the two always agree. Each method
        // below repeats this pattern with its own operation name.
        String soapAction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);

        // VER11 selects SOAP 1.1. In that version the action travels in the SOAPAction HTTP header
        // built just above. Every method in this class uses the same version and the same dotNet
        // setting.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        // dotNet is set before the request is attached so that ksoap2 serialises the parameters in
        // the form it uses for .NET services. It is set the same way in each method here.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport;
        // The second constructor argument is ksoap2's timeout in milliseconds, so a call gives up
        // after 60 seconds. The same value is used for every operation in this class, including
        // the large attachment upload.
        transport = new HttpTransportSE(host, 60000);
        try {
            // The reply is parsed into the envelope, but logout never reads it. A transport or
            // fault exception lands in the empty catch, and the default "0" is returned
            // regardless.
            transport.call(soapAction, envelope);
        } catch (Exception e) {
        }

        return logout;
    }

    /**
     * Sends intLoginId = userId and returns the server's count as text. The default "0" is kept
     * when the call fails, when the reply is null (toString then throws inside the try), when the
     * reply is not a primitive (the cast throws) or when its text ends in "{}". No error message
     * is recorded in any of these cases.
     */
    public String getLoginCount(String userId, String host) {
        String loginCount = "0";

        String namespace = "http://soap.example/";
        String methodName = "GetLoginCount";
        String soapAction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);

        PropertyInfo info = new PropertyInfo();
        // The name and value are set on one line, but the PropertyInfo must be fully filled before
        // addProperty. The request keeps the parameters in the order they are added, and that
        // order is the order in which they are written into the envelope.
        info.setName("intLoginId"); info.setValue(userId);
        request.addProperty(info);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport;
        transport = new HttpTransportSE(host, 60000);
        try {
            transport.call(soapAction, envelope);
            // A non-primitive reply makes this cast throw ClassCastException. It is absorbed by
            // the empty catch, just like a network failure.
            SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
            loginCount = response.toString();

            // Throughout this class, text ending in "{}" is how an element with no content is
            // recognised. Here such a reply is mapped back to "0", so the caller always gets
            // either the server's text or "0".
            if (loginCount.endsWith("{}")) {
                loginCount = "0";
            }
        } catch (Exception e) {
        }

        return loginCount;
    }

    /**
     * Returns the version text the server reports for the given token and device name. Failures
     * are reported through the static errorMessage of the imported login activity class, each
     * prefixed with "Fetch Version : ". An empty-element reply sets that message but is still
     * returned as its raw text, so the result alone does not reveal the failure.
     */
    public String getMobileAppVersion(String userAccess, String deviceName, String host) {
        // The default is itself a failure text rather than "0" or "". A caller that shows the
        // result directly therefore shows this text when the reply was null or the call failed.
        String strMobileVersion = "Fetch Version : Something went wrong!";

        String namespace = "http://soap.example/";
        String methodName = "GetMobileAppVersion";
        String soapAction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);

        PropertyInfo info1 = new PropertyInfo();
        info1.setName("token"); info1.setValue(userAccess);
        request.addProperty(info1);

        PropertyInfo info2 = new PropertyInfo();
        info2.setName("deviceName"); info2.setValue(deviceName);
        request.addProperty(info2);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport;
        transport = new HttpTransportSE(host, 60000);
        try {
            transport.call(soapAction, envelope);
            SoapPrimitive response = (SoapPrimitive)envelope.getResponse();

            // A null reply skips this block. The default failure text is then returned and no
            // message is set.
            if (response != null) {
                strMobileVersion = response.toString();

                if (strMobileVersion.endsWith("{}")) {
                    // Only the message is changed here. strMobileVersion keeps the raw
                    // empty-element text, which is returned unchanged.
                    OktaLoginActivity.errorMessage = "Fetch Version : Something went wrong!";
                }
            }
        } catch (Exception e) {

            // Network, fault and cast failures all arrive here. No assignment to strMobileVersion
            // can have happened before a throw, so the result is still the default failure text.
            OktaLoginActivity.errorMessage = "Fetch Version : " + e.toString();
        }

        return strMobileVersion;
    }

    /**
     * Uploads one attachment for the activity whose id is activityId. imageData and fileName are
     * sent exactly as given, so any encoding the server needs must already be applied by the
     * caller. Returns the reply text, or "0" on failure with the exception text in
     * DocumentUploadTask.errorMessage.
     */
    public String addCaseStatusAttachment(String userName, String loginToken, String userId, int activityId, String imageData, String fileName, String host, String userAccess) {
        String attachmentId = "0";

        String namespace = "http://soap.example/";
        String methodName = "AddCaseStatusAttachment";
        String soapAction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);

        PropertyInfo info1 = new PropertyInfo();
        info1.setName("LoginUserName"); info1.setValue(userName);
        request.addProperty(info1);

        PropertyInfo info2 = new PropertyInfo();
        // loginToken travels as UserAccessKey and userAccess as token. Both are plain Strings, so
        // swapping them at a call site still compiles but sends the wrong credentials. The same
        // pairing holds in every method that takes both parameters.
        info2.setName("UserAccessKey"); info2.setValue(loginToken);
        request.addProperty(info2);

        PropertyInfo info3 = new PropertyInfo();
        info3.setName("UserId"); info3.setValue(userId);
        request.addProperty(info3);

        PropertyInfo info4 = new PropertyInfo();
        // activityId is boxed as an Integer here, while userId is sent as a String, so the two go
        // into the request as different value types.
        info4.setName("ActivityID"); info4.setValue(activityId);
        request.addProperty(info4);

        PropertyInfo info5 = new PropertyInfo();
        // The whole attachment goes into a single string property of the request body. Its size is
        // limited only by memory and by the 60-second timeout.
        info5.setName("Attachment"); info5.setValue(imageData);
        request.addProperty(info5);

        PropertyInfo info6 = new PropertyInfo();
        info6.setName("filename"); info6.setValue(fileName);
        request.addProperty(info6);

        PropertyInfo info7 = new PropertyInfo();
        info7.setName("token"); info7.setValue(userAccess);
        request.addProperty(info7);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport;
        transport = new HttpTransportSE(host, 60000);
        try {
            transport.call(soapAction, envelope);
            SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
            attachmentId = response.toString();
        } catch (Exception e) {
            // Only exceptions are recorded. A reply of "0" or an empty-element text is returned as
            // it stands with no message, so callers that treat "0" as failure cannot tell a server
            // "0" from a failed call.
            DocumentUploadTask.errorMessage = e.toString();
        }

        return attachmentId;
    }

    /**
     * Sends an approval decision for a contract. caseId goes as ContractID, approveFlag as an
     * integer, approvalId as intNextLevelApproverID and remark as Remark, together with the user
     * and both credentials. Returns the reply text, or "0" on failure with the exception in
     * ContractUpdateTask.errorMessage.
     */
    public String approveRequest(String userName, String loginToken, String userId, String host, String userAccess, String caseId, int approveFlag, String approvalId, String remark) {
        String responseId = "0";

        String namespace = "http://soap.example/";
        String methodName = "ApproveRequest";
        String soapAction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);

        PropertyInfo info1 = new PropertyInfo();
        info1.setName("LoginUserName"); info1.setValue(userName);
        request.addProperty(info1);

        PropertyInfo info2 = new PropertyInfo();
        info2.setName("UserAccessKey"); info2.setValue(loginToken);
        request.addProperty(info2);

        PropertyInfo info3 = new PropertyInfo();
        // This operation takes UserID with a capital D, while AddCaseStatusAttachment and
        // UpdateCaseStatus take UserId. XML element names are case-sensitive, so each spelling has
        // to match its own operation.
        info3.setName("UserID"); info3.setValue(userId);
        request.addProperty(info3);

        PropertyInfo info4 = new PropertyInfo();
        info4.setName("ContractID"); info4.setValue(caseId);
        request.addProperty(info4);

        PropertyInfo info5 = new PropertyInfo();
        // ApproveFlag is sent as an int. The meaning of each value is decided by the caller and
        // the server, not by this method.
        info5.setName("ApproveFlag"); info5.setValue(approveFlag);
        request.addProperty(info5);

        PropertyInfo info6 = new PropertyInfo();
        info6.setName("intNextLevelApproverID"); info6.setValue(approvalId);
        request.addProperty(info6);

        PropertyInfo info7 = new PropertyInfo();
        info7.setName("Remark"); info7.setValue(remark);
        request.addProperty(info7);

        PropertyInfo info8 = new PropertyInfo();
        info8.setName("token"); info8.setValue(userAccess);
        request.addProperty(info8);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport;
        transport = new HttpTransportSE(host, 60000);
        try {
            transport.call(soapAction, envelope);
            SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
            responseId = response.toString();
        } catch (Exception e) {
            // approveMatterRequest reports to this same field, so the field alone does not show
            // which of the two approval calls failed.
            ContractUpdateTask.errorMessage = e.toString();
        }

        return responseId;
    }

    /**
     * Updates one compliance task frequency. taskId goes as intTaskFrequencyID; status, comment,
     * completedDate and dueDate go as text; userIds goes as a single comma-joined string. Returns
     * the reply text, or "0" on failure with the exception in ComplianceUpdateTask.errorMessage.
     */
    public String updateComplianceTask(String userName, String loginToken, String userId, String host, String userAccess, String taskId, String status, String comment, String completedDate, String dueDate, ArrayList<String> userIds, boolean insert) {
        String responseId = "0";

        String namespace = "http://soap.example/";
        String methodName = "UpdateComplianceTask";
        String soapAction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);

        PropertyInfo info1 = new PropertyInfo();
        info1.setName("LoginUserName"); info1.setValue(userName);
        request.addProperty(info1);

        PropertyInfo info2 = new PropertyInfo();
        info2.setName("UserAccessKey"); info2.setValue(loginToken);
        request.addProperty(info2);

        PropertyInfo info3 = new PropertyInfo();
        info3.setName("UserID"); info3.setValue(userId);
        request.addProperty(info3);

        PropertyInfo info4 = new PropertyInfo();
        info4.setName("intTaskFrequencyID"); info4.setValue(taskId);
        request.addProperty(info4);

        // userIds must not be null. This loop runs before the try block, so a NullPointerException
        // from a null list reaches the caller instead of being recorded.
        String responsibleUserIds = "";
        // Every id is followed by a comma, so ["12","34"] becomes "12,34," with a trailing comma.
        // An empty list becomes "". Each += builds a new string, which only matters for very long
        // lists.
        for (String uid : userIds) responsibleUserIds += (uid + ",");
        PropertyInfo info5 = new PropertyInfo();
        info5.setName("ResponsibleUserIDs"); info5.setValue(responsibleUserIds);
        request.addProperty(info5);

        PropertyInfo info6 = new PropertyInfo();
        info6.setName("Status"); info6.setValue(status);
        request.addProperty(info6);

        PropertyInfo info7 = new PropertyInfo();
        info7.setName("strRemark"); info7.setValue(comment);
        request.addProperty(info7);

        PropertyInfo info8 = new PropertyInfo();
        info8.setName("dtCompletedOn"); info8.setValue(completedDate);
        request.addProperty(info8);

        PropertyInfo info9 = new PropertyInfo();
        info9.setName("dtDueDate"); info9.setValue(dueDate);
        request.addProperty(info9);

        PropertyInfo info10 = new PropertyInfo();
        info10.setName("token"); info10.setValue(userAccess);
        request.addProperty(info10);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport;
        transport = new HttpTransportSE(host, 60000);
        try {
            transport.call(soapAction, envelope);
            SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
            responseId = response.toString();
        } catch (Exception e) {
            // The reply text is returned unchanged when the call succeeds, including a "0" or an
            // empty-element text sent by the server.
            ComplianceUpdateTask.errorMessage = e.toString();
        }

        return responseId;
    }

    /**
     * Sends one TimeEntry to AddUpdateTimeSheetEntry together with the user and both credentials.
     * Returns the reply text, or "0" on failure with the exception text in
     * AddUpdateTimeSheetTask.statusMessage. The entry's getters are called while building the
     * request, before the try, so a null timeEntry throws to the caller.
     */
    public String addUpdateTimeSheetEntry(String userName, String loginToken, String userId, TimeEntry timeEntry, String host, String userAccess) {
        String responseId = "0";

        String namespace = "http://soap.example/";
        String methodName = "AddUpdateTimeSheetEntry";
        String soapAction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);

        PropertyInfo info1 = new PropertyInfo();
        info1.setName("LoginUserName"); info1.setValue(userName);
        request.addProperty(info1);

        PropertyInfo info2 = new PropertyInfo();
        info2.setName("UserAccessKey"); info2.setValue(loginToken);
        request.addProperty(info2);

        // The TimeEntry fields here mirror how getTimeTaskList fills them: comment holds the GPS
        // location and entryId the time id. An entry read there can be sent back unchanged, and
        // both methods must change together.
        PropertyInfo info3 = new PropertyInfo();
        info3.setName("intTaskCategoryId"); info3.setValue(timeEntry.getCategoryId());
        request.addProperty(info3);

        PropertyInfo info4 = new PropertyInfo();
        info4.setName("UserId"); info4.setValue(userId);
        request.addProperty(info4);

        PropertyInfo info5 = new PropertyInfo();
        info5.setName("MatterId"); info5.setValue(timeEntry.getMatterId());
        request.addProperty(info5);

        PropertyInfo info6 = new PropertyInfo();
        info6.setName("EntryDate"); info6.setValue(timeEntry.getEntryDate());
        request.addProperty(info6);

        PropertyInfo info7 = new PropertyInfo();
        info7.setName("FromTime"); info7.setValue(timeEntry.getStartTime());
        request.addProperty(info7);

        PropertyInfo info8 = new PropertyInfo();
        info8.setName("ToTime"); info8.setValue(timeEntry.getEndTime());
        request.addProperty(info8);

        PropertyInfo info9 = new PropertyInfo();
        info9.setName("Duration"); info9.setValue(timeEntry.getDuration());
        request.addProperty(info9);

        PropertyInfo info10 = new PropertyInfo();
        info10.setName("Note"); info10.setValue(timeEntry.getNote());
        request.addProperty(info10);

        PropertyInfo info11 = new PropertyInfo();
        info11.setName("GPSLocation"); info11.setValue(timeEntry.getComment());
        request.addProperty(info11);

        PropertyInfo info12 = new PropertyInfo();
        info12.setName("TimeId"); info12.setValue(timeEntry.getEntryId());
        request.addProperty(info12);

        PropertyInfo info13 = new PropertyInfo();
        info13.setName("token"); info13.setValue(userAccess);
        request.addProperty(info13);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport;
        transport = new HttpTransportSE(host, 60000);
        try {
            transport.call(soapAction, envelope);
            SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
            responseId = response.toString();
        } catch (Exception e) {
            // This method writes to statusMessage rather than errorMessage, matching the field
            // name used by the task class it reports to.
            AddUpdateTimeSheetTask.statusMessage = e.toString();
        }

        return responseId;
    }

    /**
     * Sends a CaseEntry back to UpdateCaseStatus, reading the fields that
     * getActivitiesForTheDayFiltered and getActivitiesByActivityId fill. stage holds the matter
     * id, updatedDate the act date, statusId the stage id, region ActDescription, subject
     * OppDescription, and reference, priority and remarks the next date, next stage id and next
     * description. Changing any of these mappings means changing the parsers and
     * updateActivityStageDetails as well. A null taskInfo throws before the try.
     */
    public String updateCaseStatus(String userName, String loginToken, String userId, CaseEntry taskInfo, String host, String userAccess) {
        String responseId = "0";

        String namespace = "http://soap.example/";
        String methodName = "UpdateCaseStatus";
        String soapAction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);

        PropertyInfo info1 = new PropertyInfo();
        info1.setName("LoginUserName"); info1.setValue(userName);
        request.addProperty(info1);

        PropertyInfo info2 = new PropertyInfo();
        info2.setName("UserAccessKey"); info2.setValue(loginToken);
        request.addProperty(info2);

        PropertyInfo info3 = new PropertyInfo();
        info3.setName("UserId"); info3.setValue(userId);
        request.addProperty(info3);

        PropertyInfo info4 = new PropertyInfo();
        // The matter id is read from getStage(), not from a matter-named getter. The activity
        // parsers store MatterID in the stage field, and this line depends on that.
        info4.setName("MatterId"); info4.setValue(taskInfo.getStage());
        request.addProperty(info4);

        PropertyInfo info5 = new PropertyInfo();
        // updatedDate is sent exactly as it was read from StageDate, so the date format is
        // whatever the server returned.
        info5.setName("ActDate"); info5.setValue(taskInfo.getUpdatedDate());
        request.addProperty(info5);

        PropertyInfo info6 = new PropertyInfo();
        info6.setName("StageId"); info6.setValue(taskInfo.getStatusId());
        request.addProperty(info6);

        PropertyInfo info7 = new PropertyInfo();
        info7.setName("ActDescription"); info7.setValue(taskInfo.getRegion());
        request.addProperty(info7);

        PropertyInfo info8 = new PropertyInfo();
        info8.setName("OppDescription"); info8.setValue(taskInfo.getSubject());
        request.addProperty(info8);

        PropertyInfo info9 = new PropertyInfo();
        info9.setName("NextDate"); info9.setValue(taskInfo.getReference());
        request.addProperty(info9);

        PropertyInfo info10 = new PropertyInfo();
        info10.setName("NextStageId"); info10.setValue(taskInfo.getPriority());
        request.addProperty(info10);

        PropertyInfo info11 = new PropertyInfo();
        info11.setName("NextActDescription"); info11.setValue(taskInfo.getRemarks());
        request.addProperty(info11);

        PropertyInfo info12 = new PropertyInfo();
        info12.setName("token"); info12.setValue(userAccess);
        request.addProperty(info12);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport;
        transport = new HttpTransportSE(host, 60000);
        try {
            transport.call(soapAction, envelope);
            SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
            responseId = response.toString();
        } catch (Exception e) {
            // updateActivityStageDetails writes its failures to this same statusMessage, so the
            // field does not show which of the two updates failed.
            UpdateCaseStatusTask.statusMessage = e.toString();
        }

        return responseId;
    }

    /**
     * Lists the stages of one matter, with caseId sent as MatterID. Rows are read in order. The
     * first row whose ErrorMsg has text stops the loop, and that text goes to
     * StagesTask.statusMessage. The stages read before it are still returned: for example, rows
     * [data, data, error, data] give two stages and the error message.
     */
    public ArrayList<Stage> getStages(String userName, String loginToken, int caseId, String host, String userAccess) {
        ArrayList<Stage> stages =
                new ArrayList<Stage>();

        String namespace = "http://soap.example/";
        String methodName = "GetStages";
        String soapAction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);

        PropertyInfo info1 = new PropertyInfo();
        info1.setName("LoginUserName"); info1.setValue(userName);
        request.addProperty(info1);

        PropertyInfo info2 = new PropertyInfo();
        info2.setName("UserAccessKey"); info2.setValue(loginToken);
        request.addProperty(info2);

        PropertyInfo info3 = new PropertyInfo();
        info3.setName("MatterID"); info3.setValue(caseId);
        request.addProperty(info3);

        PropertyInfo info5 = new PropertyInfo();
        info5.setName("token"); info5.setValue(userAccess);
        request.addProperty(info5);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport;
        transport = new HttpTransportSE(host, 60000);
        try {
            transport.call(soapAction, envelope);
            // The reply is cast to SoapObject. A primitive reply makes the cast throw, so the
            // method returns an empty list with the exception text in the status field.
            SoapObject response = (SoapObject) envelope.getResponse();

            if (response != null) {
                int size = response.getPropertyCount();
                for (int i = 0; i < size; i++) {
                    // Each child is expected to be a row object. A child of another kind, or a row
                    // missing one of the elements read below, throws out of the loop. The rows
                    // already added are kept and the exception text goes to the status field.
                    SoapObject result = (SoapObject) response.getProperty(i);

                    String strErrorMsg = result.getProperty("ErrorMsg").toString();
                    // An ErrorMsg ending in "{}" is empty, which marks a data row. Any other text
                    // is treated as the server's error and ends the list.
                    if (strErrorMsg.endsWith("{}")) {
                        Stage single = new Stage();

                        String strId = result.getProperty("StageId").toString();

                        try {
                            // A StageId that is not a number is skipped, leaving this Stage's id
                            // unset, and the row is still added with its name.
                            single.setId(Integer.parseInt(strId));
                        } catch (NumberFormatException nfe) { }

                        String strName = result.getProperty("StageName").toString();
                        // A missing name becomes "" so the stored name is never the raw
                        // empty-element text.
                        if (strName.endsWith("{}")) {
                            strName = "";
                        }
                        single.setName(strName);

                        stages.add(single);
                    } else {
                        // The break stops after the first error, so later data rows are never read
                        // even when they are valid.
                        StagesTask.statusMessage = strErrorMsg;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            StagesTask.statusMessage = e.toString();
        }

        // The list is created before the try and returned whatever happens, so a failure gives an
        // empty list rather than null.
        return stages;
    }

    /**
     * Fetches activities with no date range and IsOverDue "0". caseId is sent as MatterID. It uses
     * the same stop-at-first-error rule, with messages going to
     * CaseStatusEntriesTask.errorMessage.
     */
    public ArrayList<CaseEntry> getActivitiesForTheDay(String userName, String loginToken, String userId, int caseId, String host, String userAccess) {
        // The two empty strings go out as FromDate and ToDate in the request below.
        String fromDate = "", toDate = "";

        ArrayList<CaseEntry> taskEntries =
                new ArrayList<CaseEntry>();

        String namespace = "http://soap.example/";
        String methodName = "GetActivitiesForTheDay";
        String soapAction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);

        PropertyInfo info1 = new PropertyInfo();
        info1.setName("LoginUserName"); info1.setValue(userName);
        request.addProperty(info1);

        PropertyInfo info2 = new PropertyInfo();
        info2.setName("UserAccessKey"); info2.setValue(loginToken);
        request.addProperty(info2);

        PropertyInfo info3 = new PropertyInfo();
        info3.setName("UserId"); info3.setValue(userId);
        request.addProperty(info3);

        PropertyInfo info4 = new PropertyInfo();
        info4.setName("FromDate"); info4.setValue(fromDate);
        request.addProperty(info4);

        PropertyInfo info5 = new PropertyInfo();
        info5.setName("ToDate"); info5.setValue(toDate);
        request.addProperty(info5);

        PropertyInfo info6 = new PropertyInfo();
        info6.setName("MatterID"); info6.setValue(caseId);
        request.addProperty(info6);

        PropertyInfo info7 = new PropertyInfo();
        info7.setName("IsOverDue"); info7.setValue("0");
        request.addProperty(info7);

        PropertyInfo info9 = new PropertyInfo();
        info9.setName("token"); info9.setValue(userAccess);
        request.addProperty(info9);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport;
        transport = new HttpTransportSE(host, 60000);
        try {
            transport.call(soapAction, envelope);
            // A null reply skips the loop and returns an empty list with no message.
            SoapObject response = (SoapObject) envelope.getResponse();

            if (response != null) {
                int size = response.getPropertyCount();
                for (int i = 0; i < size; i++) {
                    SoapObject result = (SoapObject) response.getProperty(i);

                    String strErrorMsg = result.getProperty("ErrorMsg").toString();
                    if (strErrorMsg.endsWith("{}")) {
                        // Row fields land in CaseEntry members with unrelated names. MatterID goes
                        // to stage, MatterName to note, SuitNumber to category, MatterType to
                        // flag, ActivityID to typeId, StageID to statusId, StageName to assignee,
                        // ActDescription to region, StageDate to updatedDate, CourtName to owner
                        // and OppDescription to subject. Code that reads these entries has to use
                        // the same mapping.
                        CaseEntry single = new CaseEntry();

                        String strCaseId = result.getProperty("MatterID").toString();

                        try {
                            single.setStage(Integer.parseInt(strCaseId));
                        } catch (NumberFormatException nfe) { }

                        String strCaseName = result.getProperty("MatterName").toString();
                        if (strCaseName.endsWith("{}")) { strCaseName = ""; }
                        single.setNote(strCaseName);

                        String strSuitNumber = result.getProperty("SuitNumber").toString();
                        // A missing suit number shows as "---" rather than "", unlike the other
                        // text fields of the row. The same placeholder is used in the other
                        // activity parsers and in getMatters.
                        if (strSuitNumber.endsWith("{}")) { strSuitNumber = "---"; }
                        single.setCategory(strSuitNumber);

                        String strCaseType = result.getProperty("MatterType").toString();

                        try {
                            // MatterType is stored as an int in flag. A non-numeric value leaves
                            // flag unset and the row is still added.
                            single.setFlag(Integer.parseInt(strCaseType));
                        } catch (NumberFormatException nfe) { }

                        String strTaskId = result.getProperty("ActivityID").toString();

                        try {
                            single.setTypeId(Integer.parseInt(strTaskId));
                        } catch (NumberFormatException nfe) { }

                        String strStatusId = result.getProperty("StageID").toString();

                        try {
                            single.setStatusId(Integer.parseInt(strStatusId));
                        } catch (NumberFormatException nfe) { }

                        String strStatusName = result.getProperty("StageName").toString();
                        if (strStatusName.endsWith("{}")) { strStatusName = ""; }
                        single.setAssignee(strStatusName);

                        String strDescription = result.getProperty("ActDescription").toString();
                        if (strDescription.endsWith("{}")) { strDescription = ""; }
                        single.setRegion(strDescription);

                        String strDueDate = result.getProperty("StageDate").toString();
                        if (strDueDate.endsWith("{}")) { strDueDate = ""; }
                        single.setUpdatedDate(strDueDate);

                        // the date is split into its three whitespace-separated parts
                        if (strDueDate.length() > 0) {
                            String[] tokens = strDueDate.split("\\s+");
                            // A value "X Y Z" gives title "X", description "Y" and createdDate
                            // "Z". Any other number of words clears all three. This includes a
                            // value with leading whitespace, because split then produces an empty
                            // first part and four pieces in total.
                            if (tokens.length == 3) {
                                single.setTitle(tokens[0]);
                                single.setDescription(tokens[1]);
                                single.setCreatedDate(tokens[2]);
                            } else {
                                single.setTitle(""); single.setDescription(""); single.setCreatedDate("");
                            }
                        } else {
                            single.setTitle(""); single.setDescription(""); single.setCreatedDate("");
                        }

                        String strCourtName = result.getProperty("CourtName").toString();
                        if (strCourtName.endsWith("{}")) { strCourtName = ""; }
                        single.setOwner(strCourtName);

                        String strOppDescription = result.getProperty("OppDescription").toString();
                        if (strOppDescription.endsWith("{}")) { strOppDescription = ""; }
                        single.setSubject(strOppDescription);

                        // DocList is a comma-separated list of id#name pairs. For example,
                        // "7#a.pdf, 9#b.doc" becomes two DocumentInfo items: count 7 with name
                        // "a.pdf" and count 9 with name "b.doc". The numeric id is stored through
                        // setCount.
                        String strDocList = result.getProperty("DocList").toString();
                        if (strDocList.endsWith("{}")) { strDocList = ""; }
                        if (strDocList.length() > 0) {
                            ArrayList<DocumentInfo> taggedInfo = new ArrayList<DocumentInfo>();

                            // Each item is trimmed before splitting on "#", so spaces around the
                            // commas are harmless. Trailing empty items after a final comma are
                            // dropped by split.
                            String[] docuPairs = strDocList.trim().split(",");
                            for (String docuPairItem : docuPairs) {
                                String[] docuPairInfo = docuPairItem.trim().split("#");

                                // This parse has no local catch. A non-numeric id, an empty item
                                // between two commas, or a pair without "#" (reading
                                // docuPairInfo[1] then throws) ends the whole reply parse through
                                // the outer catch. Only the rows added before it are kept.
                                int docId = Integer.parseInt(docuPairInfo[0]);

                                DocumentInfo docuSingleInfo = new DocumentInfo();
                                docuSingleInfo.setCount(docId); docuSingleInfo.setName(docuPairInfo[1]);

                                taggedInfo.add(docuSingleInfo);
                            }

                            // setItems is called only for a non-empty DocList. For other rows the
                            // items field is left as CaseEntry initialises it.
                            single.setItems(taggedInfo);
                        }

                        taskEntries.add(single);
                    } else {
                        CaseStatusEntriesTask.errorMessage = strErrorMsg;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Both the error-row text and exception texts go to
            // CaseStatusEntriesTask.errorMessage, the same field the other activity parsers use.
            CaseStatusEntriesTask.errorMessage = e.toString();
        }

        return taskEntries;
    }

    /**
     * Looks up one document, with caseId sent as DocID. Only the first row of the reply is read,
     * and its DocName and DocPath become the DocumentInfo's name and value. An error row or a
     * failure leaves the list empty, with the text in CaseDocumentUrlTask.errorMessage.
     */
    public ArrayList<DocumentInfo> getActivitiesDocuments(String userName, String loginToken, String caseId, String host, String userAccess) {
        ArrayList<DocumentInfo> taggedInfo = new ArrayList<DocumentInfo>();

        String namespace = "http://soap.example/";
        String methodName = "GetActivitiesDocuments";
        String soapAction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);

        PropertyInfo info1 = new PropertyInfo();
        info1.setName("LoginUserName"); info1.setValue(userName);
        request.addProperty(info1);

        PropertyInfo info2 = new PropertyInfo();
        info2.setName("UserAccessKey"); info2.setValue(loginToken);
        request.addProperty(info2);

        PropertyInfo info3 = new PropertyInfo();
        info3.setName("DocID"); info3.setValue(caseId);
        request.addProperty(info3);

        PropertyInfo info5 = new PropertyInfo();
        info5.setName("token"); info5.setValue(userAccess);
        request.addProperty(info5);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport;
        transport = new HttpTransportSE(host, 60000);
        try {
            transport.call(soapAction, envelope);
            SoapObject response = (SoapObject) envelope.getResponse();

            if (response != null) {
                int size = response.getPropertyCount();
                // The size check keeps getProperty(0) from running on a reply with no children.
                if (0 < size) {
                    // The loop bound is 1 rather than size, so any rows after the first are
                    // ignored and the list holds at most one item.
                    for (int i = 0; i < 1; i++) {
                        SoapObject result = (SoapObject) response.getProperty(i);

                        String strErrorMsg = result.getProperty("ErrorMsg").toString();
                        if (strErrorMsg.endsWith("{}")) {
                            DocumentInfo single = new DocumentInfo();

                            String strDocName = result.getProperty("DocName").toString();
                            if (strDocName.endsWith("{}")) { strDocName = ""; }
                            single.setName(strDocName);

                            String strDocPath = result.getProperty("DocPath").toString();
                            if (strDocPath.endsWith("{}")) { strDocPath = ""; }
                            // DocPath is stored with setValue and may be "" when the element is
                            // empty. Callers using it as a location must check for that.
                            single.setValue(strDocPath);

                            taggedInfo.add(single);
                        } else {
                            CaseDocumentUrlTask.errorMessage = strErrorMsg;
                            // With a single pass the break has no further effect. The list simply
                            // stays empty.
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            CaseDocumentUrlTask.errorMessage = e.toString();
        }

        return taggedInfo;
    }

    /**
     * Lists time entries in a date range. matterId is sent as MatterID. The list stops at the
     * first error row, with the message in TimeEntriesTask.statusMessage.
     */
    public ArrayList<TimeEntry> getTimeTaskList(String userName, String loginToken, String userId, String fromDate, String toDate, int matterId, String host, String userAccess) {
        ArrayList<TimeEntry> taskEntries =
                new ArrayList<TimeEntry>();

        String namespace = "http://soap.example/";
        String methodName = "GetTimeTaskList";
        String soapAction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);

        PropertyInfo info1 = new PropertyInfo();
        info1.setName("LoginUserName"); info1.setValue(userName);
        request.addProperty(info1);

        PropertyInfo info2 = new PropertyInfo();
        info2.setName("UserAccessKey"); info2.setValue(loginToken);
        request.addProperty(info2);

        PropertyInfo info3 = new PropertyInfo();
        info3.setName("UserId"); info3.setValue(userId);
        request.addProperty(info3);

        PropertyInfo info4 = new PropertyInfo();
        info4.setName("MatterID"); info4.setValue(matterId);
        request.addProperty(info4);

        PropertyInfo info5 = new PropertyInfo();
        info5.setName("FromDate"); info5.setValue(fromDate);
        request.addProperty(info5);

        PropertyInfo info6 = new PropertyInfo();
        info6.setName("ToDate"); info6.setValue(toDate);
        request.addProperty(info6);

        PropertyInfo info9 = new PropertyInfo();
        info9.setName("token"); info9.setValue(userAccess);
        request.addProperty(info9);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport;
        transport = new HttpTransportSE(host, 60000);
        try {
            transport.call(soapAction, envelope);
            SoapObject response = (SoapObject) envelope.getResponse();

            if (response != null) {
                int size = response.getPropertyCount();
                // The list stops at the first error row, so rows after it are never read.
                for (int i = 0; i < size; i++) {
                    SoapObject result = (SoapObject) response.getProperty(i);

                    String strErrorMsg = result.getProperty("ErrorMsg").toString();
                    if (strErrorMsg.endsWith("{}")) {
                        TimeEntry single = new TimeEntry();

                        // The three ids are parsed independently. A bad value leaves only that
                        // field unset, and the others are still filled.
                        String strEntryId = result.getProperty("intTimeId").toString();
                        try {
                            single.setEntryId(Integer.parseInt(strEntryId));
                        } catch (NumberFormatException nfe) { }

                        String strCaseId = result.getProperty("intMatterId").toString();
                        try {
                            single.setMatterId(Integer.parseInt(strCaseId));
                        } catch (NumberFormatException nfe) { }

                        String strCategoryId = result.getProperty("intCategoryId").toString();
                        try {
                            single.setCategoryId(Integer.parseInt(strCategoryId));
                        } catch (NumberFormatException nfe) { }

                        String strCaseName = result.getProperty("strTitle").toString();
                        if (strCaseName.endsWith("{}")) { strCaseName = ""; }
                        single.setMatter(strCaseName);

                        String strTimeDate = result.getProperty("dtTimeDate").toString();
                        if (strTimeDate.endsWith("{}")) { strTimeDate = ""; }
                        // dtTimeDate is stored whole as entryDate only when it is non-empty. For
                        // an empty value entryDate keeps its TimeEntry default, while day, month
                        // and year are cleared.
                        if (strTimeDate.length() > 0) {
                            single.setEntryDate(strTimeDate);

                            String[] tokens = strTimeDate.split("\\s+");
                            // "X Y Z" becomes day "X", month "Y" and year "Z". Any other word
                            // count clears all three but keeps the whole text in entryDate.
                            if (tokens.length == 3) {
                                single.setDay(tokens[0]); single.setMonth(tokens[1]); single.setYear(tokens[2]);
                            } else {
                                single.setDay(""); single.setMonth(""); single.setYear("");
                            }
                        } else {
                            single.setDay(""); single.setMonth(""); single.setYear("");
                        }

                        String strStartTime = result.getProperty("FromTime").toString();
                        if (strStartTime.endsWith("{}")) { strStartTime = ""; }
                        single.setStartTime(strStartTime);

                        String strEndTime = result.getProperty("ToTime").toString();
                        if (strEndTime.endsWith("{}")) { strEndTime = ""; }
                        single.setEndTime(strEndTime);

                        String strDuration = result.getProperty("floatDuration").toString();
                        // A missing duration becomes "0.0" rather than "", unlike the other text
                        // fields here. It is stored as text and sent back unchanged as Duration by
                        // addUpdateTimeSheetEntry.
                        if (strDuration.endsWith("{}")) { strDuration = "0.0"; }
                        single.setDuration(strDuration);

                        String strTaskName = result.getProperty("strCategory").toString();
                        if (strTaskName.endsWith("{}")) { strTaskName = ""; }
                        single.setTaskName(strTaskName);

                        String strNote = result.getProperty("strNote").toString();
                        if (strNote.endsWith("{}")) { strNote = ""; }
                        single.setNote(strNote);

                        String strLocation = result.getProperty("GPSLocation").toString();
                        if (strLocation.endsWith("{}")) { strLocation = ""; }
                        single.setComment(strLocation);

                        taskEntries.add(single);
                    } else {
                        // Both error rows and exceptions write to statusMessage, the field name
                        // this task class uses.
                        TimeEntriesTask.statusMessage = strErrorMsg;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            TimeEntriesTask.statusMessage = e.toString();
        }

        return taskEntries;
    }

    /**
     * Sends GetActivitiesForTheDay with caller-supplied dates and overdue flag, and reads a fuller
     * row than getActivitiesForTheDay. Besides the shared fields it takes NextStageDate into
     * reference, NextStageID into priority, NextStageName into department, NextActDescription into
     * remarks and DocCount into ownerId. It does not read DocList. Errors go to
     * CaseStatusEntriesTask.errorMessage.
     */
    public ArrayList<CaseEntry> getActivitiesForTheDayFiltered(String userName, String loginToken, String userId, String fromDate, String toDate, int caseId, String overdue, String host, String userAccess) {
        ArrayList<CaseEntry> taskEntries =
                new ArrayList<CaseEntry>();

        String namespace = "http://soap.example/";
        String methodName = "GetActivitiesForTheDay";
        String soapAction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);

        PropertyInfo info1 = new PropertyInfo();
        info1.setName("LoginUserName"); info1.setValue(userName);
        request.addProperty(info1);

        PropertyInfo info2 = new PropertyInfo();
        info2.setName("UserAccessKey"); info2.setValue(loginToken);
        request.addProperty(info2);

        PropertyInfo info3 = new PropertyInfo();
        info3.setName("UserId"); info3.setValue(userId);
        request.addProperty(info3);

        PropertyInfo info4 = new PropertyInfo();
        info4.setName("FromDate"); info4.setValue(fromDate);
        request.addProperty(info4);

        PropertyInfo info5 = new PropertyInfo();
        info5.setName("ToDate"); info5.setValue(toDate);
        request.addProperty(info5);

        PropertyInfo info6 = new PropertyInfo();
        // caseId is boxed as an Integer, the same way getActivitiesForTheDay sends it.
        info6.setName("MatterID"); info6.setValue(caseId);
        request.addProperty(info6);

        PropertyInfo info7 = new PropertyInfo();
        // overdue is sent as the caller's text. getActivitiesForTheDay always sends "0" here.
        info7.setName("IsOverDue"); info7.setValue(overdue);
        request.addProperty(info7);

        PropertyInfo info9 = new PropertyInfo();
        info9.setName("token"); info9.setValue(userAccess);
        request.addProperty(info9);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport;
        transport = new HttpTransportSE(host, 60000);
        try {
            transport.call(soapAction, envelope);
            SoapObject response = (SoapObject) envelope.getResponse();

            if (response != null) {
                int size = response.getPropertyCount();
                for (int i = 0; i < size; i++) {
                    SoapObject result = (SoapObject) response.getProperty(i);

                    String strErrorMsg = result.getProperty("ErrorMsg").toString();
                    if (strErrorMsg.endsWith("{}")) {
                        CaseEntry single = new CaseEntry();

                        String strCaseId = result.getProperty("MatterID").toString();

                        try {
                            single.setStage(Integer.parseInt(strCaseId));
                        } catch (NumberFormatException nfe) { }

                        String strCaseName = result.getProperty("MatterName").toString();
                        if (strCaseName.endsWith("{}")) { strCaseName = ""; }
                        single.setNote(strCaseName);

                        String strSuitNumber = result.getProperty("SuitNumber").toString();
                        if (strSuitNumber.endsWith("{}")) { strSuitNumber = "---"; }
                        single.setCategory(strSuitNumber);

                        String strCaseType = result.getProperty("MatterType").toString();

                        try {
                            single.setFlag(Integer.parseInt(strCaseType));
                        } catch (NumberFormatException nfe) { }

                        String strTaskId = result.getProperty("ActivityID").toString();

                        try {
                            single.setTypeId(Integer.parseInt(strTaskId));
                        } catch (NumberFormatException nfe) { }

                        String strStatusId = result.getProperty("StageID").toString();

                        try {
                            single.setStatusId(Integer.parseInt(strStatusId));
                        } catch (NumberFormatException nfe) { }

                        String strStatusName = result.getProperty("StageName").toString();
                        if (strStatusName.endsWith("{}")) { strStatusName = ""; }
                        single.setAssignee(strStatusName);

                        String strDescription = result.getProperty("ActDescription").toString();
                        if (strDescription.endsWith("{}")) { strDescription = ""; }
                        single.setRegion(strDescription);

                        String strDueDate = result.getProperty("StageDate").toString();
                        if (strDueDate.endsWith("{}")) { strDueDate = ""; }
                        single.setUpdatedDate(strDueDate);

                        String strNextDueDate = result.getProperty("NextStageDate").toString();
                        if (strNextDueDate.endsWith("{}")) { strNextDueDate = ""; }
                        single.setReference(strNextDueDate);

                        // without a next stage date the current stage doubles as the next one
                        if (single.getReference().length() == 0) {
                            single.setReference(single.getUpdatedDate());
                            // Example: a row with StageDate "X", StageID 4, StageName "S" and no
                            // NextStageDate gets reference "X", priority 4, department "S" and
                            // remarks equal to its ActDescription. updateCaseStatus then sends the
                            // current stage as the next one.
                            single.setPriority(single.getStatusId()); single.setDepartment(single.getAssignee());
                            single.setRemarks(single.getRegion());
                        } else {
                            // The NextStage elements are looked up only in this branch, so a row
                            // without a next date never needs them.
                            String strNextStageId = result.getProperty("NextStageID").toString();
                            try {
                                single.setPriority(Integer.parseInt(strNextStageId));
                            } catch (NumberFormatException nfe) { }

                            String strNextStageName = result.getProperty("NextStageName").toString();
                            if (strNextStageName.endsWith("{}")) { strNextStageName = ""; }
                            single.setDepartment(strNextStageName);

                            String strNextActDescription = result.getProperty("NextActDescription").toString();
                            if (strNextActDescription.endsWith("{}")) { strNextActDescription = ""; }
                            single.setRemarks(strNextActDescription);
                        }

                        // The date parts are split from reference, not from StageDate. After the
                        // fallback above they therefore describe the current stage date; otherwise
                        // they describe the next one.
                        String strReference = single.getReference();
                        if (strReference.length() > 0) {
                            String[] tokens = strReference.split("\\s+");
                            if (tokens.length == 3) {
                                single.setTitle(tokens[0]);
                                single.setDescription(tokens[1]);
                                single.setCreatedDate(tokens[2]);
                            } else {
                                single.setTitle("");
                                single.setDescription("");
                                single.setCreatedDate("");
                            }
                        } else {
                            single.setTitle("");
                            single.setDescription("");
                            single.setCreatedDate("");
                        }

                        String strCourtName = result.getProperty("CourtName").toString();
                        if (strCourtName.endsWith("{}")) { strCourtName = ""; }
                        single.setOwner(strCourtName);

                        String strOppDescription = result.getProperty("OppDescription").toString();
                        if (strOppDescription.endsWith("{}")) { strOppDescription = ""; }
                        single.setSubject(strOppDescription);

                        // DocCount is stored in ownerId. A non-numeric count leaves ownerId unset.
                        String strDocCount = result.getProperty("DocCount").toString();
                        try {
                            single.setOwnerId(Integer.parseInt(strDocCount));
                        } catch (NumberFormatException nfe) { }

                        taskEntries.add(single);
                    } else {
                        CaseStatusEntriesTask.errorMessage = strErrorMsg;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            CaseStatusEntriesTask.errorMessage = e.toString();
        }

        return taskEntries;
    }

    /**
     * Searches matters by Keywords and maps each row into a StatusCounts object whose count-named
     * setters carry matter data. MatterId goes to total, intFlag to overdue, intContactId to
     * approved, CourtId to rejected and MatterType to pending. matterTitle, SuitNumber,
     * ContactName, MatterDescription and MatterNumber go to label, description, remark, note and
     * lastUpdated. Stops at the first error row, with the text in MatterError.errorMessage.
     */
    public ArrayList<StatusCounts> getMatters
            (String userName, String loginToken, String userId, String keyword, String host, String userAccess) {
        // The list is declared raw, so the add calls are unchecked. Only StatusCounts objects are
        // ever added, which is what the typed return value relies on.
        ArrayList matters =
                new ArrayList<StatusCounts>();

        String namespace = "http://soap.example/";
        String methodName = "GetMatters";
        String soapAction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);

        PropertyInfo info1 = new PropertyInfo();
        info1.setName("LoginUserName"); info1.setValue(userName);
        request.addProperty(info1);

        PropertyInfo info2 = new PropertyInfo();
        info2.setName("UserAccessKey"); info2.setValue(loginToken);
        request.addProperty(info2);

        PropertyInfo info3 = new PropertyInfo();
        info3.setName("UserId"); info3.setValue(userId);
        request.addProperty(info3);

        PropertyInfo info4 = new PropertyInfo();
        info4.setName("Keywords"); info4.setValue(keyword);
        request.addProperty(info4);

        PropertyInfo info9 = new PropertyInfo();
        info9.setName("token"); info9.setValue(userAccess);
        request.addProperty(info9);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport;
        transport = new HttpTransportSE(host, 60000);
        try {
            transport.call(soapAction, envelope);
            SoapObject response = (SoapObject) envelope.getResponse();

            if (response != null) {
                int size = response.getPropertyCount();
                for (int i = 0; i < size; i++) {
                    SoapObject result = (SoapObject) response.getProperty(i);

                    String strErrorMsg = result.getProperty("ErrorMsg").toString();
                    if (strErrorMsg.endsWith("{}")) {
                        StatusCounts single = new StatusCounts();

                        // The matter id is kept in total, so code reading these results gets the
                        // id through getTotal.
                        String strCaseId = result.getProperty("MatterId").toString();

                        try {
                            single.setTotal(Integer.parseInt(strCaseId));
                        } catch (NumberFormatException nfe) { }

                        String strTitle = result.getProperty("matterTitle").toString();
                        if (strTitle.endsWith("{}")) { strTitle = ""; }
                        single.setLabel(strTitle);

                        String strSuitNumber = result.getProperty("SuitNumber").toString();
                        // As in the activity parsers, a missing suit number shows as "---".
                        if (strSuitNumber.endsWith("{}")) { strSuitNumber = "---"; }
                        single.setDescription(strSuitNumber);

                        String strFlag = result.getProperty("intFlag").toString();

                        try {
                            single.setOverdue(Integer.parseInt(strFlag));
                        } catch (NumberFormatException nfe) { }

                        String strContactId = result.getProperty("intContactId").toString();

                        try {
                            single.setApproved(Integer.parseInt(strContactId));
                        } catch (NumberFormatException nfe) { }

                        String strContactName = result.getProperty("ContactName").toString();
                        if (strContactName.endsWith("{}")) { strContactName = ""; }
                        single.setRemark(strContactName);

                        String strMatterInfo = result.getProperty("MatterDescription").toString();
                        if (strMatterInfo.endsWith("{}")) { strMatterInfo = ""; }
                        single.setNote(strMatterInfo);

                        String strMatterNum = result.getProperty("MatterNumber").toString();
                        if (strMatterNum.endsWith("{}")) { strMatterNum = ""; }
                        single.setLastUpdated(strMatterNum);

                        String strCourtId = result.getProperty("CourtId").toString();

                        try {
                            single.setRejected(Integer.parseInt(strCourtId));
                        } catch (NumberFormatException nfe) { }

                        String strMatterType = result.getProperty("MatterType").toString();

                        try {
                            single.setPending(Integer.parseInt(strMatterType));
                        } catch (NumberFormatException nfe) { }

                        matters.add(single);
                    } else {
                        // MatterError is a separate holder for this method's messages; no other
                        // method shown here writes to it.
                        MatterError.errorMessage = strErrorMsg;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // An exception partway through keeps the matters already added, so the caller may get
            // a partial list together with an error message.
            MatterError.errorMessage = e.toString();
        }

        return matters;
    }

    /**
     * status is sent as Status and yearId as YearId. Each ContractItem keeps the contract number
     * in title and the contract title in status. Errors go to ContractsListTask.errorMessage.
     */
    public ArrayList<ContractItem> getContractDashboardData
            (String userName, String loginToken, String userId, String status, String userAccess, String host, String yearId) {
        ArrayList contracts =
                new ArrayList<ContractItem>();

        String namespace = "http://soap.example/";
        String methodName = "GetContractDashboardData";
        String soapAction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);

        PropertyInfo info1 = new PropertyInfo();
        info1.setName("LoginUserName"); info1.setValue(userName);
        request.addProperty(info1);

        PropertyInfo info2 = new PropertyInfo();
        info2.setName("UserAccessKey"); info2.setValue(loginToken);
        request.addProperty(info2);

        PropertyInfo info3 = new PropertyInfo();
        info3.setName("UserID"); info3.setValue(userId);
        request.addProperty(info3);

        PropertyInfo info4 = new PropertyInfo();
        info4.setName("Status"); info4.setValue(status);
        request.addProperty(info4);

        PropertyInfo info5 = new PropertyInfo();
        info5.setName("token"); info5.setValue(userAccess);
        request.addProperty(info5);

        PropertyInfo info6 = new PropertyInfo();
        info6.setName("YearId"); info6.setValue(yearId);
        request.addProperty(info6);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport;
        transport = new HttpTransportSE(host, 60000);
        try {
            transport.call(soapAction, envelope);
            SoapObject response = (SoapObject) envelope.getResponse();

            if (response != null) {
                int size = response.getPropertyCount();
                // Each row is read separately, and rows before an error row stay in the returned
                // list.
                for (int i = 0; i < size; i++) {
                    SoapObject result = (SoapObject) response.getProperty(i);

                    String strErrorMsg = result.getProperty("ErrorMsg").toString();
                    if (strErrorMsg.endsWith("{}")) {
                        ContractItem single = new ContractItem();

                        String strContractId = result.getProperty("ContractId").toString();

                        try {
                            // Contract ids are parsed as long, unlike the int ids of the matter
                            // parsers. A non-numeric id leaves the id unset, but the row is still
                            // listed.
                            single.setId(Long.parseLong(strContractId));
                        } catch (NumberFormatException nfe) { }

                        String strContractNum = result.getProperty("ContractNumber").toString();
                        if (strContractNum.endsWith("{}")) { strContractNum = ""; }
                        // An empty ContractNumber becomes "" and ContractTitle likewise, so
                        // neither field holds the raw empty-element text.
                        single.setTitle(strContractNum);

                        String strContractTitle = result.getProperty("ContractTitle").toString();
                        if (strContractTitle.endsWith("{}")) { strContractTitle = ""; }
                        single.setStatus(strContractTitle);

                        contracts.add(single);
                    } else {
                        ContractsListTask.errorMessage = strErrorMsg;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            ContractsListTask.errorMessage = e.toString();
        }

        return contracts;
    }

    /**
     * Fetches one contract by ContractID and returns a ContractItem whose status holds Title and
     * whose createdDate holds a multi-line text built from the fields that are present.
     * withDetails true gives the short form, with only Details and Request Date. false adds Type,
     * Period, Execution Date, Responsible User and Created By. Errors go to
     * ContractDetailsTask2.errorMessage.
     */
    public ContractItem getContractDetails(String userName, String loginToken, String userId, String itemId, String userAccess, String host, boolean withDetails) {
        String namespace = "http://soap.example/";
        String methodName = "GetContractDetails";
        String soapAction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);

        PropertyInfo info1 = new PropertyInfo();
        info1.setName("LoginUserName"); info1.setValue(userName);
        request.addProperty(info1);

        PropertyInfo info2 = new PropertyInfo();
        info2.setName("UserAccessKey"); info2.setValue(loginToken);
        request.addProperty(info2);

        PropertyInfo info3 = new PropertyInfo();
        info3.setName("UserID"); info3.setValue(userId);
        request.addProperty(info3);

        PropertyInfo info4 = new PropertyInfo();
        info4.setName("ContractID"); info4.setValue(itemId);
        request.addProperty(info4);

        PropertyInfo info5 = new PropertyInfo();
        info5.setName("token"); info5.setValue(userAccess);
        request.addProperty(info5);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // null is returned when the reply is null, has no rows, starts with an error row or fails
        // before any data row is parsed, so callers must check for it.
        ContractItem single = null;

        HttpTransportSE transport;
        transport = new HttpTransportSE(host, 60000);
        try {
            transport.call(soapAction, envelope);
            SoapObject response = (SoapObject) envelope.getResponse();

            if (response != null) {
                int size = response.getPropertyCount();
                // each entry replaces the previous one, so the last one parsed is returned
                for (int i = 0; i < size; i++) {
                    SoapObject result = (SoapObject) response.getProperty(i);

                    String strErrorMsg = result.getProperty("ErrorMsg").toString();
                    if (strErrorMsg.endsWith("{}")) {
                        single = new ContractItem();

                        String strItemId = result.getProperty("ContractID").toString();

                        try {
                            single.setId(Long.parseLong(strItemId));
                        } catch (NumberFormatException nfe) { }

                        String strStatus = result.getProperty("Title").toString();
                        if (strStatus.endsWith("{}")) { strStatus = ""; }
                        single.setStatus(strStatus);

                        String createdDate = "";
                        String strDetails = result.getProperty("Details").toString();
                        // Each present field adds "Label : value" followed by a blank line. With
                        // Details "D" and only RequestDate "R" present, the text is "Details :
                        // D\n\nRequest Date : R\n\n" when withDetails is false and "Details :
                        // D\n\nRequest Date : R" when it is true.
                        if (!strDetails.endsWith("{}")) { createdDate += "Details : " + strDetails + "\n\n"; }

                        // Despite the parameter name, true selects the shorter text and false the
                        // longer one.
                        if (!withDetails) {
                            String strRequestDate = result.getProperty("RequestDate").toString();
                            if (!strRequestDate.endsWith("{}")) { createdDate += "Request Date : " + strRequestDate + "\n\n"; }

                            String strType = result.getProperty("Type").toString();
                            if (!strType.endsWith("{}")) { createdDate += "Type : " + strType + "\n\n"; }

                            String strPeriod = result.getProperty("Period").toString();
                            if (!strPeriod.endsWith("{}")) { createdDate += "Period : " + strPeriod + "\n\n"; }

                            String strExecutionDate = result.getProperty("ExecutionDate").toString();
                            if (!strExecutionDate.endsWith("{}")) { createdDate += "Execution Date : " + strExecutionDate + "\n\n"; }

                            String strResponsibleUser = result.getProperty("ResponsibleUser").toString();
                            if (!strResponsibleUser.endsWith("{}")) { createdDate += "Responsible User : " + strResponsibleUser + "\n\n"; }

                            String strCreatedBy = result.getProperty("CreatedBy").toString();
                            // Created By is the only entry written without trailing blank lines.
                            // The long form ends without them only when CreatedBy is present.
                            if (!strCreatedBy.endsWith("{}")) { createdDate += "Created By : " + strCreatedBy; }
                        } else {
                            String strRequestDate = result.getProperty("RequestDate").toString();
                            if (!strRequestDate.endsWith("{}")) { createdDate += "Request Date : " + strRequestDate; }
                        }

                        single.setCreatedDate(createdDate);
                    } else {
                        ContractDetailsTask2.errorMessage = strErrorMsg;
                        // An error row returns at once. A contract parsed from an earlier row is
                        // therefore returned together with the error message, while a leading
                        // error row returns null.
                        return single;
                    }
                }
            }
        } catch (Exception e) {
            ContractDetailsTask2.errorMessage = e.toString();
        }

        // An exception after a row was parsed still returns that row's contract, along with the
        // exception text.
        return single;
    }

    /**
     * Matter counterpart of approveRequest, with the same parameters and payload except that
     * caseId goes as MatterID to ApproveMatterRequest. Failures are also written to
     * ContractUpdateTask.errorMessage, not to a matter-specific field.
     */
    public String approveMatterRequest(String userName, String loginToken, String userId, String host, String userAccess, String caseId, int approveFlag, String approvalId, String remark) {
        String responseId = "0";

        String namespace = "http://soap.example/";
        String methodName = "ApproveMatterRequest";
        String soapAction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);

        PropertyInfo info1 = new PropertyInfo();
        info1.setName("LoginUserName"); info1.setValue(userName);
        request.addProperty(info1);

        PropertyInfo info2 = new PropertyInfo();
        info2.setName("UserAccessKey"); info2.setValue(loginToken);
        request.addProperty(info2);

        PropertyInfo info3 = new PropertyInfo();
        info3.setName("UserID"); info3.setValue(userId);
        request.addProperty(info3);

        PropertyInfo info4 = new PropertyInfo();
        // caseId is sent as text here, while the activity methods send their MatterID as an int.
        info4.setName("MatterID"); info4.setValue(caseId);
        request.addProperty(info4);

        PropertyInfo info5 = new PropertyInfo();
        info5.setName("ApproveFlag"); info5.setValue(approveFlag);
        request.addProperty(info5);

        PropertyInfo info6 = new PropertyInfo();
        info6.setName("intNextLevelApproverID"); info6.setValue(approvalId);
        request.addProperty(info6);

        PropertyInfo info7 = new PropertyInfo();
        info7.setName("Remark"); info7.setValue(remark);
        request.addProperty(info7);

        PropertyInfo info8 = new PropertyInfo();
        info8.setName("token"); info8.setValue(userAccess);
        request.addProperty(info8);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport;
        transport = new HttpTransportSE(host, 60000);
        try {
            transport.call(soapAction, envelope);
            SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
            responseId = response.toString();
        } catch (Exception e) {
            ContractUpdateTask.errorMessage = e.toString();
        }

        return responseId;
    }

    /**
     * Sends the same payload as updateCaseStatus plus ActivityID, taken from taskInfo.getTypeId().
     * The activity parsers fill typeId from ActivityID, so an entry read by
     * getActivitiesByActivityId or getActivitiesForTheDayFiltered can be edited and sent back.
     * Returns the reply text, or "0" on failure with the exception in
     * UpdateCaseStatusTask.statusMessage.
     */
    public String updateActivityStageDetails(String userName, String loginToken, String userId, CaseEntry taskInfo, String host, String userAccess) {
        String responseId = "0";

        String namespace = "http://soap.example/";
        String methodName = "UpdateActivityStageDetails";
        String soapAction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);

        PropertyInfo info1 = new PropertyInfo();
        info1.setName("LoginUserName"); info1.setValue(userName);
        request.addProperty(info1);

        PropertyInfo info2 = new PropertyInfo();
        info2.setName("UserAccessKey"); info2.setValue(loginToken);
        request.addProperty(info2);

        PropertyInfo info3 = new PropertyInfo();
        // ActivityID is read from typeId, the field the activity parsers fill from the ActivityID
        // element. A null taskInfo throws here, before the try, and reaches the caller.
        info3.setName("ActivityID"); info3.setValue(taskInfo.getTypeId());
        request.addProperty(info3);

        PropertyInfo info4 = new PropertyInfo();
        info4.setName("UserId"); info4.setValue(userId);
        request.addProperty(info4);

        PropertyInfo info5 = new PropertyInfo();
        info5.setName("MatterId"); info5.setValue(taskInfo.getStage());
        request.addProperty(info5);

        PropertyInfo info6 = new PropertyInfo();
        info6.setName("ActDate"); info6.setValue(taskInfo.getUpdatedDate());
        request.addProperty(info6);

        PropertyInfo info7 = new PropertyInfo();
        info7.setName("StageId"); info7.setValue(taskInfo.getStatusId());
        request.addProperty(info7);

        PropertyInfo info8 = new PropertyInfo();
        info8.setName("ActDescription"); info8.setValue(taskInfo.getRegion());
        request.addProperty(info8);

        PropertyInfo info9 = new PropertyInfo();
        info9.setName("OppDescription"); info9.setValue(taskInfo.getSubject());
        request.addProperty(info9);

        PropertyInfo info10 = new PropertyInfo();
        info10.setName("NextDate"); info10.setValue(taskInfo.getReference());
        request.addProperty(info10);

        PropertyInfo info11 = new PropertyInfo();
        info11.setName("NextStageId"); info11.setValue(taskInfo.getPriority());
        request.addProperty(info11);

        PropertyInfo info12 = new PropertyInfo();
        info12.setName("NextActDescription"); info12.setValue(taskInfo.getRemarks());
        request.addProperty(info12);

        PropertyInfo info13 = new PropertyInfo();
        info13.setName("token"); info13.setValue(userAccess);
        request.addProperty(info13);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport;
        transport = new HttpTransportSE(host, 60000);
        try {
            transport.call(soapAction, envelope);
            SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
            responseId = response.toString();
        } catch (Exception e) {
            UpdateCaseStatusTask.statusMessage = e.toString();
        }

        return responseId;
    }

    /**
     * Fetches activities by the ActivityIds text, passed through as given. Each row is parsed
     * exactly as getActivitiesForTheDayFiltered parses it, including the next-stage fallback and
     * DocCount. A change to one parser has to be mirrored in the other so that entries stay
     * interchangeable for the update methods. Errors go to CaseStatusEntriesTask.errorMessage.
     */
    public ArrayList<CaseEntry> getActivitiesByActivityId(String userName, String loginToken, String activityIds, String host, String userAccess) {
        ArrayList<CaseEntry> taskEntries =
                new ArrayList<CaseEntry>();

        String namespace = "http://soap.example/";
        String methodName = "GetActivitiesByActivityID";
        String soapAction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);

        PropertyInfo info1 = new PropertyInfo();
        info1.setName("LoginUserName"); info1.setValue(userName);
        request.addProperty(info1);

        PropertyInfo info2 = new PropertyInfo();
        info2.setName("UserAccessKey"); info2.setValue(loginToken);
        request.addProperty(info2);

        PropertyInfo info3 = new PropertyInfo();
        // ActivityIds is a single string. Any list separator it needs must already be in the
        // caller's text.
        info3.setName("ActivityIds"); info3.setValue(activityIds);
        request.addProperty(info3);

        PropertyInfo info7 = new PropertyInfo();
        info7.setName("token"); info7.setValue(userAccess);
        request.addProperty(info7);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport;
        transport = new HttpTransportSE(host, 60000);
        try {
            transport.call(soapAction, envelope);
            SoapObject response = (SoapObject) envelope.getResponse();

            if (response != null) {
                int size = response.getPropertyCount();
                for (int i = 0; i < size; i++) {
                    SoapObject result = (SoapObject) response.getProperty(i);

                    String strErrorMsg = result.getProperty("ErrorMsg").toString();
                    if (strErrorMsg.endsWith("{}")) {
                        CaseEntry single = new CaseEntry();

                        String strCaseId = result.getProperty("MatterID").toString();

                        try {
                            single.setStage(Integer.parseInt(strCaseId));
                        } catch (NumberFormatException nfe) { }

                        String strCaseName = result.getProperty("MatterName").toString();
                        if (strCaseName.endsWith("{}")) { strCaseName = ""; }
                        single.setNote(strCaseName);

                        String strSuitNumber = result.getProperty("SuitNumber").toString();
                        if (strSuitNumber.endsWith("{}")) { strSuitNumber = "---"; }
                        single.setCategory(strSuitNumber);

                        String strCaseType = result.getProperty("MatterType").toString();

                        try {
                            single.setFlag(Integer.parseInt(strCaseType));
                        } catch (NumberFormatException nfe) { }

                        String strTaskId = result.getProperty("ActivityID").toString();

                        try {
                            single.setTypeId(Integer.parseInt(strTaskId));
                        } catch (NumberFormatException nfe) { }

                        String strStatusId = result.getProperty("StageID").toString();

                        try {
                            single.setStatusId(Integer.parseInt(strStatusId));
                        } catch (NumberFormatException nfe) { }

                        String strStatusName = result.getProperty("StageName").toString();
                        if (strStatusName.endsWith("{}")) { strStatusName = ""; }
                        single.setAssignee(strStatusName);

                        String strDescription = result.getProperty("ActDescription").toString();
                        if (strDescription.endsWith("{}")) { strDescription = ""; }
                        single.setRegion(strDescription);

                        String strDueDate = result.getProperty("StageDate").toString();
                        if (strDueDate.endsWith("{}")) { strDueDate = ""; }
                        single.setUpdatedDate(strDueDate);

                        String strNextDueDate = result.getProperty("NextStageDate").toString();
                        if (strNextDueDate.endsWith("{}")) { strNextDueDate = ""; }
                        single.setReference(strNextDueDate);

                        // without a next stage date the current stage doubles as the next one
                        if (single.getReference().length() == 0) {
                            single.setReference(single.getUpdatedDate());
                            single.setPriority(single.getStatusId()); single.setDepartment(single.getAssignee());
                            single.setRemarks(single.getRegion());
                        } else {
                            String strNextStageId = result.getProperty("NextStageID").toString();
                            try {
                                single.setPriority(Integer.parseInt(strNextStageId));
                            } catch (NumberFormatException nfe) { }

                            String strNextStageName = result.getProperty("NextStageName").toString();
                            if (strNextStageName.endsWith("{}")) { strNextStageName = ""; }
                            single.setDepartment(strNextStageName);

                            String strNextActDescription = result.getProperty("NextActDescription").toString();
                            if (strNextActDescription.endsWith("{}")) { strNextActDescription = ""; }
                            single.setRemarks(strNextActDescription);
                        }

                        // As in the filtered parser, the title, description and createdDate parts
                        // come from reference, which after the fallback holds the current stage
                        // date.
                        String strReference = single.getReference();
                        if (strReference.length() > 0) {
                            String[] tokens = strReference.split("\\s+");
                            if (tokens.length == 3) {
                                single.setTitle(tokens[0]);
                                single.setDescription(tokens[1]);
                                single.setCreatedDate(tokens[2]);
                            } else {
                                single.setTitle("");
                                single.setDescription("");
                                single.setCreatedDate("");
                            }
                        } else {
                            single.setTitle("");
                            single.setDescription("");
                            single.setCreatedDate("");
                        }

                        String strCourtName = result.getProperty("CourtName").toString();
                        if (strCourtName.endsWith("{}")) { strCourtName = ""; }
                        single.setOwner(strCourtName);

                        String strOppDescription = result.getProperty("OppDescription").toString();
                        if (strOppDescription.endsWith("{}")) { strOppDescription = ""; }
                        single.setSubject(strOppDescription);

                        String strDocCount = result.getProperty("DocCount").toString();
                        try {
                            single.setOwnerId(Integer.parseInt(strDocCount));
                        } catch (NumberFormatException nfe) { }

                        taskEntries.add(single);
                    } else {
                        CaseStatusEntriesTask.errorMessage = strErrorMsg;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            CaseStatusEntriesTask.errorMessage = e.toString();
        }

        return taskEntries;
    }

    /**
     * Turns the first reply row into nine dashboard tiles in a fixed order: new, pending,
     * approved, active, expired and terminated, then expiring this month, in the next three months
     * and in the next six months. Each DashboardItem gets the count, a two-line label, a drawable,
     * the reply element name and the scope "Contract". An error row sets
     * DashboardTask.errorMessage and leaves the list empty.
     */
    public ArrayList<DashboardItem> getContractDashboard
            (String userName, String loginToken, String userId, String host, String userAccess, String yearId) {
        ArrayList items =
                new ArrayList<DashboardItem>();

        String namespace = "http://soap.example/";
        String methodName = "GetContractDashboard";
        String soapAction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);

        PropertyInfo info1 = new PropertyInfo();
        info1.setName("LoginUserName"); info1.setValue(userName);
        request.addProperty(info1);

        PropertyInfo info2 = new PropertyInfo();
        info2.setName("UserAccessKey"); info2.setValue(loginToken);
        request.addProperty(info2);

        PropertyInfo info3 = new PropertyInfo();
        info3.setName("UserID"); info3.setValue(userId);
        request.addProperty(info3);

        PropertyInfo info8 = new PropertyInfo();
        info8.setName("token"); info8.setValue(userAccess);
        request.addProperty(info8);

        PropertyInfo info9 = new PropertyInfo();
        info9.setName("YearId"); info9.setValue(yearId);
        request.addProperty(info9);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport;
        transport = new HttpTransportSE(host, 60000);
        try {
            transport.call(soapAction, envelope);
            SoapObject response = (SoapObject) envelope.getResponse();

            if (response != null) {
                int size = response.getPropertyCount();
                // Only the first row is read. The size check keeps getProperty(0) from running on
                // an empty reply, and no break is needed because the loop makes one pass.
                if (0 < size) {
                    for (int i = 0; i < 1; i++) {
                        SoapObject result = (SoapObject) response.getProperty(i);

                        String strErrorMsg = result.getProperty("ErrorMsg").toString();
                        if (strErrorMsg.endsWith("{}")) {
                            String strNewRequest = result.getProperty("NewRequest").toString();
                            int countNew = 0;

                            try {
                                // A missing or non-numeric count stays 0, so the tile is still
                                // shown. For example, an empty NewRequest element gives a "New
                                // Requests" tile reading 0.
                                countNew = Integer.parseInt(strNewRequest);
                            } catch (NumberFormatException nfe) { }

                            // The "\n" splits the label over two lines, "New" above "Requests".
                            items.add(new DashboardItem(countNew, "New"+"\n"+"Requests", R.drawable.dashboard_selector_teal, "NewRequest", "Contract"));

                            // A missing element makes getProperty throw and ends the parse. The
                            // tiles already added are returned, with the exception text in
                            // DashboardTask.errorMessage.
                            String strPending = result.getProperty("Pending").toString();
                            int countPending = 0;

                            try {
                                countPending = Integer.parseInt(strPending);
                            } catch (NumberFormatException nfe) { }

                            items.add(new DashboardItem(countPending, "Pending"+"\n"+"Requests", R.drawable.dashboard_selector_light_blue, "Pending", "Contract"));

                            String strApproved = result.getProperty("Approved").toString();
                            int countApproved = 0;

                            try {
                                countApproved = Integer.parseInt(strApproved);
                            } catch (NumberFormatException nfe) { }

                            items.add(new DashboardItem(countApproved, "Approved"+"\n"+"Requests", R.drawable.dashboard_selector_purple, "Approved", "Contract"));

                            String strActive = result.getProperty("Active").toString();
                            int countActive = 0;

                            try {
                                countActive = Integer.parseInt(strActive);
                            } catch (NumberFormatException nfe) { }

                            items.add(new DashboardItem(countActive, "Active"+"\n"+"Contracts", R.drawable.dashboard_selector_green, "Active", "Contract"));

                            String strExpired = result.getProperty("Expired").toString();
                            int countExpired = 0;

                            try {
                                countExpired = Integer.parseInt(strExpired);
                            } catch (NumberFormatException nfe) { }

                            items.add(new DashboardItem(countExpired, "Expired"+"\n"+"Contracts", R.drawable.dashboard_selector_red, "Expired", "Contract"));

                            String strTerminated = result.getProperty("Terminated").toString();
                            int countTerminated = 0;

                            try {
                                countTerminated = Integer.parseInt(strTerminated);
                            } catch (NumberFormatException nfe) { }

                            items.add(new DashboardItem(countTerminated, "Terminated"+"\n"+"Contracts", R.drawable.dashboard_selector_orange, "Terminated", "Contract"));

                            String strThisMonth = result.getProperty("ThisMonth").toString();
                            int countThisMonth = 0;

                            try {
                                countThisMonth = Integer.parseInt(strThisMonth);
                            } catch (NumberFormatException nfe) { }

                            // The three expiry tiles share the same blue drawable and differ only
                            // in label and element name.
                            items.add(new DashboardItem(countThisMonth, "Expire this"+"\n"+"month", R.drawable.dashboard_selector_blue, "ThisMonth", "Contract"));

                            String strNext3 = result.getProperty("Next3Month").toString();
                            int countNext3 = 0;

                            try {
                                countNext3 = Integer.parseInt(strNext3);
                            } catch (NumberFormatException nfe) { }

                            items.add(new DashboardItem(countNext3, "Expire next"+"\n"+"3 months", R.drawable.dashboard_selector_blue, "Next3Month", "Contract"));

                            String strNext6 = result.getProperty("Next6Month").toString();
                            int countNext6 = 0;

                            try {
                                countNext6 = Integer.parseInt(strNext6);
                            } catch (NumberFormatException nfe) { }

                            items.add(new DashboardItem(countNext6, "Expire next"+"\n"+"6 months", R.drawable.dashboard_selector_blue, "Next6Month", "Contract"));
                        } else {
                            // The error text is recorded, but the list stays empty because no tile
                            // is added before the check.
                            DashboardTask.errorMessage = strErrorMsg;
                        }
                    }
                }
            }
        } catch (Exception e) {
            DashboardTask.errorMessage = e.toString();
        }

        return items;
    }

    /**
     * Parses the same way as getContractDetails, including the inverted withDetails choice and the
     * null result, but calls GetPendingContractDetails. Errors also go to
     * ContractDetailsTask2.errorMessage. Any change to the text block has to be made in both
     * methods to keep the two screens' output alike.
     */
    public ContractItem getPendingContractDetails(String userName, String loginToken, String userId, String itemId, String userAccess, String host, boolean withDetails) {
        String namespace = "http://soap.example/";
        String methodName = "GetPendingContractDetails";
        String soapAction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);

        PropertyInfo info1 = new PropertyInfo();
        info1.setName("LoginUserName"); info1.setValue(userName);
        request.addProperty(info1);

        PropertyInfo info2 = new PropertyInfo();
        info2.setName("UserAccessKey"); info2.setValue(loginToken);
        request.addProperty(info2);

        PropertyInfo info3 = new PropertyInfo();
        info3.setName("UserID"); info3.setValue(userId);
        request.addProperty(info3);

        PropertyInfo info4 = new PropertyInfo();
        info4.setName("ContractID"); info4.setValue(itemId);
        request.addProperty(info4);

        PropertyInfo info5 = new PropertyInfo();
        info5.setName("token"); info5.setValue(userAccess);
        request.addProperty(info5);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // As in getContractDetails, null stands for "nothing parsed" and reaches the caller
        // unchanged.
        ContractItem single = null;

        HttpTransportSE transport;
        transport = new HttpTransportSE(host, 60000);
        try {
            transport.call(soapAction, envelope);
            SoapObject response = (SoapObject) envelope.getResponse();

            if (response != null) {
                int size = response.getPropertyCount();
                // each entry replaces the previous one, so the last one parsed is returned
                for (int i = 0; i < size; i++) {
                    SoapObject result = (SoapObject) response.getProperty(i);

                    String strErrorMsg = result.getProperty("ErrorMsg").toString();
                    if (strErrorMsg.endsWith("{}")) {
                        single = new ContractItem();

                        String strItemId = result.getProperty("ContractID").toString();

                        try {
                            single.setId(Long.parseLong(strItemId));
                        } catch (NumberFormatException nfe) { }

                        String strStatus = result.getProperty("Title").toString();
                        if (strStatus.endsWith("{}")) { strStatus = ""; }
                        single.setStatus(strStatus);

                        String createdDate = "";
                        String strDetails = result.getProperty("Details").toString();
                        if (!strDetails.endsWith("{}")) { createdDate += "Details : " + strDetails + "\n\n"; }

                        if (!withDetails) {
                            String strRequestDate = result.getProperty("RequestDate").toString();
                            if (!strRequestDate.endsWith("{}")) { createdDate += "Request Date : " + strRequestDate + "\n\n"; }

                            String strType = result.getProperty("Type").toString();
                            if (!strType.endsWith("{}")) { createdDate += "Type : " + strType + "\n\n"; }

                            String strPeriod = result.getProperty("Period").toString();
                            if (!strPeriod.endsWith("{}")) { createdDate += "Period : " + strPeriod + "\n\n"; }

                            String strExecutionDate = result.getProperty("ExecutionDate").toString();
                            if (!strExecutionDate.endsWith("{}")) { createdDate += "Execution Date : " + strExecutionDate + "\n\n"; }

                            String strResponsibleUser = result.getProperty("ResponsibleUser").toString();
                            if (!strResponsibleUser.endsWith("{}")) { createdDate += "Responsible User : " + strResponsibleUser + "\n\n"; }

                            String strCreatedBy = result.getProperty("CreatedBy").toString();
                            if (!strCreatedBy.endsWith("{}")) { createdDate += "Created By : " + strCreatedBy; }
                        } else {
                            String strRequestDate = result.getProperty("RequestDate").toString();
                            if (!strRequestDate.endsWith("{}")) { createdDate += "Request Date : " + strRequestDate; }
                        }

                        single.setCreatedDate(createdDate);
                    } else {
                        ContractDetailsTask2.errorMessage = strErrorMsg;
                        return single;
                    }
                }
            }
        } catch (Exception e) {
            ContractDetailsTask2.errorMessage = e.toString();
        }

        return single;
    }

    /**
     * Lists the time-sheet task categories for the user: intTaskCategoryId becomes the id and
     * strTaskCategory the name. addUpdateTimeSheetEntry sends a category id under the same element
     * name. Stops at the first error row, with the text in TaskCategoriesTask.statusMessage.
     */
    public ArrayList<TaskCategory> getTimeTaskCategory
            (String userName, String loginToken, String userId, String host, String userAccess) {
        ArrayList categories =
                new ArrayList<TaskCategory>();

        String namespace = "http://soap.example/";
        String methodName = "GetTimeTaskCategory";
        String soapAction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);

        PropertyInfo info1 = new PropertyInfo();
        info1.setName("LoginUserName"); info1.setValue(userName);
        request.addProperty(info1);

        PropertyInfo info2 = new PropertyInfo();
        info2.setName("UserAccessKey"); info2.setValue(loginToken);
        request.addProperty(info2);

        PropertyInfo info3 = new PropertyInfo();
        info3.setName("UserID"); info3.setValue(userId);
        request.addProperty(info3);

        PropertyInfo info4 = new PropertyInfo();
        info4.setName("token"); info4.setValue(userAccess);
        request.addProperty(info4);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport;
        transport = new HttpTransportSE(host, 60000);
        try {
            transport.call(soapAction, envelope);
            SoapObject response = (SoapObject) envelope.getResponse();

            if (response != null) {
                int size = response.getPropertyCount();
                for (int i = 0; i < size; i++) {
                    SoapObject result = (SoapObject) response.getProperty(i);

                    String strErrorMsg = result.getProperty("ErrorMsg").toString();
                    if (strErrorMsg.endsWith("{}")) {
                        TaskCategory single = new TaskCategory();

                        // A non-numeric category id leaves the id unset, but the category is still
                        // listed by name.
                        String strId = result.getProperty("intTaskCategoryId").toString();

                        try {
                            single.setId(Integer.parseInt(strId));
                        } catch (NumberFormatException nfe) { }

                        String strName = result.getProperty("strTaskCategory").toString();
                        if (strName.endsWith("{}")) { strName = ""; }
                        single.setName(strName);

                        categories.add(single);
                    } else {
                        TaskCategoriesTask.statusMessage = strErrorMsg;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            TaskCategoriesTask.statusMessage = e.toString();
        }

        return categories;
    }

    /**
     * Lists the contract rows returned by GetContractPendingRequest for YearId. ContractId becomes
     * the id, ContractNumber the title, ContractTitle the status, ReceivedOn the description and
     * the row's Status the startDate. The number and title mapping matches
     * getContractDashboardData. Errors go to ContractsListTask.errorMessage, the field that method
     * also writes.
     */
    public ArrayList<ContractItem> getContractPendingRequest
            (String userName, String loginToken, String userId, String userAccess, String host, String yearId) {
        ArrayList contracts =
                new ArrayList<ContractItem>();

        String namespace = "http://soap.example/";
        String methodName = "GetContractPendingRequest";
        String soapAction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);

        PropertyInfo info1 = new PropertyInfo();
        info1.setName("LoginUserName"); info1.setValue(userName);
        request.addProperty(info1);

        PropertyInfo info2 = new PropertyInfo();
        info2.setName("UserAccessKey"); info2.setValue(loginToken);
        request.addProperty(info2);

        PropertyInfo info3 = new PropertyInfo();
        info3.setName("UserID"); info3.setValue(userId);
        request.addProperty(info3);

        PropertyInfo info4 = new PropertyInfo();
        info4.setName("token"); info4.setValue(userAccess);
        request.addProperty(info4);

        PropertyInfo info5 = new PropertyInfo();
        info5.setName("YearId"); info5.setValue(yearId);
        request.addProperty(info5);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport;
        transport = new HttpTransportSE(host, 60000);
        try {
            transport.call(soapAction, envelope);
            SoapObject response = (SoapObject) envelope.getResponse();

            if (response != null) {
                int size = response.getPropertyCount();
                for (int i = 0; i < size; i++) {
                    SoapObject result = (SoapObject) response.getProperty(i);

                    String strErrorMsg = result.getProperty("ErrorMsg").toString();
                    if (strErrorMsg.endsWith("{}")) {
                        ContractItem single = new ContractItem();

                        String strContractId = result.getProperty("ContractId").toString();

                        try {
                            single.setId(Long.parseLong(strContractId));
                        } catch (NumberFormatException nfe) { }

                        // As in getContractDashboardData, the contract number goes to title and
                        // the contract title to status.
                        String strTitle = result.getProperty("ContractNumber").toString();
                        if (strTitle.endsWith("{}")) { strTitle = ""; }
                        single.setTitle(strTitle);

                        String strStatus = result.getProperty("ContractTitle").toString();
                        if (strStatus.endsWith("{}")) { strStatus = ""; }
                        single.setStatus(strStatus);

                        String strReceivedOn = result.getProperty("ReceivedOn").toString();
                        if (strReceivedOn.endsWith("{}")) { strReceivedOn = ""; }
                        single.setDescription(strReceivedOn);

                        String strMyStatus = result.getProperty("Status").toString();
                        if (strMyStatus.endsWith("{}")) { strMyStatus = ""; }
                        single.setStartDate(strMyStatus);

                        contracts.add(single);
                    } else {
                        ContractsListTask.errorMessage = strErrorMsg;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            ContractsListTask.errorMessage = e.toString();
        }

        return contracts;
    } //ContractPendingRequest

    /**
     * Lists the approvers for a contract, with contractId sent as ContractID. UserID is parsed as
     * a long into recordId and Name becomes the label. Stops at the first error row, with the text
     * in ApproverListTask.errorMessage, the same field getMatterApproverList writes.
     */
    public ArrayList<ApproverInfo> getApproverList(String userName, String loginToken, String userId, String contractId, String userAccess, String host) {
        ArrayList<ApproverInfo> approvers =
                new ArrayList<ApproverInfo>();

        String namespace = "http://soap.example/";
        String methodName = "GetApproverList";
        String soapAction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);

        PropertyInfo info1 = new PropertyInfo();
        info1.setName("LoginUserName"); info1.setValue(userName);
        request.addProperty(info1);

        PropertyInfo info2 = new PropertyInfo();
        info2.setName("UserAccessKey"); info2.setValue(loginToken);
        request.addProperty(info2);

        PropertyInfo info3 = new PropertyInfo();
        info3.setName("UserID"); info3.setValue(userId);
        request.addProperty(info3);

        PropertyInfo info4 = new PropertyInfo();
        info4.setName("ContractID"); info4.setValue(contractId);
        request.addProperty(info4);

        PropertyInfo info6 = new PropertyInfo();
        info6.setName("token"); info6.setValue(userAccess);
        request.addProperty(info6);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport;
        transport = new HttpTransportSE(host, 60000);
        try {
            transport.call(soapAction, envelope);
            SoapObject response = (SoapObject) envelope.getResponse();

            if (response != null) {
                int size = response.getPropertyCount();
                for (int i = 0; i < size; i++) {
                    SoapObject result = (SoapObject) response.getProperty(i);

                    String strErrorMsg = result.getProperty("ErrorMsg").toString();
                    if (strErrorMsg.endsWith("{}")) {
                        ApproverInfo single = new ApproverInfo();

                        String strUserId = result.getProperty("UserID").toString();

                        try {
                            // A non-numeric UserID leaves recordId unset, but the approver is
                            // still listed by name.
                            single.setRecordId(Long.parseLong(strUserId));
                        } catch (NumberFormatException nfe) { }

                        String strNameInfo = result.getProperty("Name").toString();
                        if (strNameInfo.endsWith("{}")) { strNameInfo = ""; }
                        single.setLabel(strNameInfo);

                        approvers.add(single);
                    } else {
                        ApproverListTask.errorMessage = strErrorMsg;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            ApproverListTask.errorMessage = e.toString();
        }

        return approvers;
    }

    /**
     * Finds the signed-in user's profile among the rows of GetUserDetails. The first row whose
     * UserId matches userId is returned at once as a UserDetails with first and last name, email,
     * firm, role and ModuleAccess as an int. Rows for other users are skipped, an error row ends
     * the search, and null is returned when nothing matches. Errors go to
     * LoadingActivity.errorMessage.
     */
    public UserDetails getUserDetails(String userName, String loginToken, String userId, String host, String userAccess) {
        String namespace = "http://soap.example/";
        String methodName = "GetUserDetails";
        String soapAction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);

        PropertyInfo info1 = new PropertyInfo();
        info1.setName("LoginUserName"); info1.setValue(userName);
        request.addProperty(info1);

        PropertyInfo info2 = new PropertyInfo();
        info2.setName("UserAccessKey"); info2.setValue(loginToken);
        request.addProperty(info2);

        PropertyInfo info3 = new PropertyInfo();
        info3.setName("UserId"); info3.setValue(userId);
        request.addProperty(info3);

        PropertyInfo info4 = new PropertyInfo();
        info4.setName("token"); info4.setValue(userAccess);
        request.addProperty(info4);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        UserDetails single = null;

        HttpTransportSE transport;
        transport = new HttpTransportSE(host, 60000);
        try {
            transport.call(soapAction, envelope);
            SoapObject response = (SoapObject) envelope.getResponse();

            if (response != null) {
                // The requested id is normalised once, before the loop, so that every row is
                // compared against the same value. Both sides pass through AppUtils.normalizeValue
                // before equals is called.
                String normalizedUserId = AppUtils.normalizeValue(userId);

                int size = response.getPropertyCount();
                for (int i = 0; i < size; i++) {
                    SoapObject result = (SoapObject) response.getProperty(i);

                    String strErrorMsg = result.getProperty("ErrorMsg").toString();
                    if (strErrorMsg.endsWith("{}")) {
                        String userIdInfo = result.getProperty("UserId").toString();
                        userIdInfo = AppUtils.normalizeValue(userIdInfo);
                        // The stored userId is the row's normalised value, which equals the
                        // normalised request value.
                        if (userIdInfo.equals(normalizedUserId)) {
                            single = new UserDetails();
                            single.setUserId(userIdInfo);

                            String temp = result.getProperty("FirstName").toString();
                            if (temp.endsWith("{}")) { temp = ""; }
                            single.setFirstName(temp);

                            temp = result.getProperty("LastName").toString();
                            if (temp.endsWith("{}")) { temp = ""; }
                            single.setLastName(temp);

                            temp = result.getProperty("EmailId").toString();
                            if (temp.endsWith("{}")) { temp = ""; }
                            single.setEmailId(temp);

                            temp = result.getProperty("FirmName").toString();
                            if (temp.endsWith("{}")) { temp = ""; }
                            single.setFirmName(temp);

                            temp = result.getProperty("RoleName").toString();
                            if (temp.endsWith("{}")) { temp = ""; }
                            single.setRoleName(temp);

                            temp = result.getProperty("ModuleAccess").toString();
                            int access = 0;

                            try {
                                // A missing or non-numeric ModuleAccess gives 0.
                                access = Integer.parseInt(temp);
                            } catch (NumberFormatException nfe) { }

                            single.setModuleAccess(access);

                            // Returning here skips the remaining rows, so when several rows match,
                            // the first one wins.
                            return single;
                        }
                    } else {
                        LoadingActivity.errorMessage = strErrorMsg;
                        // A non-matching data row only moves on to the next row, but an error row
                        // ends the search even when a later row would match.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            LoadingActivity.errorMessage = e.toString();
        }

        // Reached when no row matched, the reply was null, an error row was met or the call
        // failed; the result is null in each case.
        return single;
    }

    /**
     * Validates a login. usernameInfo goes as LoginUserName, loginPassword as UserAccessKey,
     * userName as UserName and the push token as PushId. A reply that parses as an int after
     * AppUtils.normalizeValue is returned in that normalised form. Any other reply is returned
     * raw. A failed call returns "0" with the exception text in LoadingActivity.errorMessage.
     */
    public String validateUserOcta(String usernameInfo, String loginPassword, String userName, String host, String firebaseToken) {
        String responseVal = "0";

        String namespace = "http://soap.example/";
        String methodName = "ValidateUserOcta";
        String soapAction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);

        PropertyInfo info1 = new PropertyInfo();
        info1.setName("LoginUserName"); info1.setValue(usernameInfo);
        request.addProperty(info1);

        PropertyInfo info2 = new PropertyInfo();
        info2.setName("UserAccessKey"); info2.setValue(loginPassword);
        request.addProperty(info2);

        PropertyInfo info3 = new PropertyInfo();
        info3.setName("UserName"); info3.setValue(userName);
        request.addProperty(info3);

        PropertyInfo info4 = new PropertyInfo();
        // The push token is passed through as a String. This is the only method here that sends
        // it.
        info4.setName("PushId"); info4.setValue(firebaseToken);
        request.addProperty(info4);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport;
        transport = new HttpTransportSE(host, 60000);
        try {
            transport.call(soapAction, envelope);
            SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
            responseVal = response.toString();

            if (responseVal != null) {
                String normalized = AppUtils.normalizeValue(responseVal);
                try {
                    // The parsed number is discarded; parseInt only tests the form of the text.
                    // For example, a normalised "42" is returned as "42", while a text reply falls
                    // through to the check below.
                    Integer.parseInt(normalized);
                    return normalized;
                } catch (NumberFormatException nfe) {
                    // A non-numeric reply is copied to LoadingActivity.errorMessage only when
                    // AppUtils.isErrorMessage accepts it. Either way the raw text is returned.
                    if (AppUtils.isErrorMessage(responseVal)) {
                        LoadingActivity.errorMessage = responseVal;
                    }
                }
            }
        } catch (Exception e) {
            LoadingActivity.errorMessage = e.toString();
        }

        // Here the result is either the raw non-numeric reply or the default "0" left by a failure
        // before the reply was read.
        return responseVal;
    }

    /**
     * Returns the raw reply text, or "" when the reply is empty or the call fails. No error
     * message is recorded. userId is sent as UserID and userAccess as token.
     */
    public String getMatterDetails(String usernameInfo, String loginPassword, String host, String userId, String caseId, String userAccess) {
        // "" is both the default and the value for an empty reply, so callers cannot tell a failed
        // call from an empty one.
        String responseVal = "";

        String namespace = "http://soap.example/";
        String methodName = "GetMatterDetails";
        String soapAction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);

        PropertyInfo info1 = new PropertyInfo();
        info1.setName("LoginUserName"); info1.setValue(usernameInfo);
        request.addProperty(info1);

        PropertyInfo info2 = new PropertyInfo();
        info2.setName("UserAccessKey"); info2.setValue(loginPassword);
        request.addProperty(info2);

        PropertyInfo info3 = new PropertyInfo();
        info3.setName("UserID"); info3.setValue(userId);
        request.addProperty(info3);

        PropertyInfo info4 = new PropertyInfo();
        info4.setName("MatterID"); info4.setValue(caseId);
        request.addProperty(info4);

        PropertyInfo info5 = new PropertyInfo();
        info5.setName("token"); info5.setValue(userAccess);
        request.addProperty(info5);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport;
        transport = new HttpTransportSE(host, 60000);
        try {
            transport.call(soapAction, envelope);
            SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
            responseVal = response.toString();

            // The trim makes an empty-element text with surrounding whitespace still count as
            // empty.
            if (responseVal.trim().endsWith("{}")) {
                responseVal = "";
            }
        } catch (Exception e) {
        }

        return responseVal;
    }

    /**
     * userId is sent as UserId, ipAddress as IPAddress, and DeviceName is always
     * "Android". Returns the reply text, or "0" on failure with the exception text in
     * LoadingActivity.errorMessage.
     */
    public String addLogin(String userId, String ipAddress, String host, String userAccess, String casename) {
        // "0" is returned when the call fails, so a caller cannot tell it apart from a server
        // reply of "0" without checking the message field.
        String responseVal = "0";

        String namespace = "http://soap.example/";
        String methodName = "AddLogin";
        String soapAction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);

        PropertyInfo info1 = new PropertyInfo();
        info1.setName("UserId"); info1.setValue(userId);
        request.addProperty(info1);

        PropertyInfo info2 = new PropertyInfo();
        info2.setName("IPAddress"); info2.setValue(ipAddress);
        request.addProperty(info2);

        PropertyInfo info3 = new PropertyInfo();
        // Unlike the other parameters, DeviceName is a literal in the code rather than a method
        // argument.
        info3.setName("DeviceName"); info3.setValue("Android");
        request.addProperty(info3);

        PropertyInfo info8 = new PropertyInfo();
        info8.setName("token"); info8.setValue(userAccess);
        request.addProperty(info8);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport;
        transport = new HttpTransportSE(host, 60000);
        try {
            transport.call(soapAction, envelope);
            SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
            responseVal = response.toString();
        } catch (Exception e) {
            LoadingActivity.errorMessage = e.toString();
        }

        return responseVal;
    }

    /**
     * Same request shape as getMatterDetails, but calls GetMatterCustomFields. Returns the raw
     * reply text, or "" when the reply is an empty element or the call fails. Failures are not
     * recorded anywhere, so "" is the only sign of one.
     */
    public String getMatterCustomFields(String usernameInfo, String loginPassword, String host, String userId, String caseId, String userAccess) {
        String responseVal = "";

        String namespace = "http://soap.example/";
        String methodName = "GetMatterCustomFields";
        String soapAction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);

        PropertyInfo info1 = new PropertyInfo();
        info1.setName("LoginUserName"); info1.setValue(usernameInfo);
        request.addProperty(info1);

        PropertyInfo info2 = new PropertyInfo();
        info2.setName("UserAccessKey"); info2.setValue(loginPassword);
        request.addProperty(info2);

        PropertyInfo info3 = new PropertyInfo();
        info3.setName("UserID"); info3.setValue(userId);
        request.addProperty(info3);

        PropertyInfo info4 = new PropertyInfo();
        info4.setName("MatterID"); info4.setValue(caseId);
        request.addProperty(info4);

        PropertyInfo info5 = new PropertyInfo();
        info5.setName("token"); info5.setValue(userAccess);
        request.addProperty(info5);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport;
        transport = new HttpTransportSE(host, 60000);
        try {
            transport.call(soapAction, envelope);
            SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
            responseVal = response.toString();

            // As in getMatterDetails, the trim lets a whitespace-padded empty-element text count
            // as empty.
            if (responseVal.trim().endsWith("{}")) {
                responseVal = "";
            }
        } catch (Exception e) {
        }

        return responseVal;
    }

    /**
     * Builds eight compliance tiles in a fixed order with scope "Compliance". userId is sent as
     * UserID. A missing or non-numeric count shows as 0.
     */
    public ArrayList<DashboardItem> getComplianceDashboard
            (String usernameInfo, String loginPassword, String userId, String host, String userAccess) {
        ArrayList entries =
                new ArrayList<DashboardItem>();

        String namespace = "http://soap.example/";
        String methodName = "GetComplianceDashboard";
        String soapAction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);

        PropertyInfo info1 = new PropertyInfo();
        info1.setName("LoginUserName"); info1.setValue(usernameInfo);
        request.addProperty(info1);

        PropertyInfo info2 = new PropertyInfo();
        info2.setName("UserAccessKey"); info2.setValue(loginPassword);
        request.addProperty(info2);

        PropertyInfo info3 = new PropertyInfo();
        info3.setName("UserID"); info3.setValue(userId);
        request.addProperty(info3);

        PropertyInfo info8 = new PropertyInfo();
        info8.setName("token"); info8.setValue(userAccess);
        request.addProperty(info8);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport;
        transport = new HttpTransportSE(host, 60000);
        try {
            transport.call(soapAction, envelope);
            SoapObject response = (SoapObject) envelope.getResponse();

            if (response != null) {
                int size = response.getPropertyCount();
                if (0 < size) {
                    // Only the first row is read. The size check keeps getProperty(0) from running
                    // on an empty reply.
                    for (int i = 0; i < 1; i++) {
                        SoapObject result = (SoapObject) response.getProperty(i);

                        String strErrorMsg = result.getProperty("ErrorMsg").toString();
                        if (strErrorMsg.endsWith("{}")) {
                            String strTotal = result.getProperty("Total").toString();
                            int countTotal = 0;

                            try {
                                countTotal = Integer.parseInt(strTotal);
                            } catch (NumberFormatException nfe) { }

                            // The Total tile uses a gradient drawable, while the other seven tiles
                            // use selector drawables.
                            entries.add(new DashboardItem(countTotal, "Total", R.drawable.gradient_theme_light_blue, "Total", "Compliance"));

                            String strCompleted = result.getProperty("Completed").toString();
                            int countCompleted = 0;

                            try {
                                countCompleted = Integer.parseInt(strCompleted);
                            } catch (NumberFormatException nfe) { }

                            entries.add(new DashboardItem(countCompleted, "Completed", R.drawable.dashboard_selector_green, "Completed", "Compliance"));

                            String strAssign = result.getProperty("Assign").toString();
                            int countAssign = 0;

                            try {
                                countAssign = Integer.parseInt(strAssign);
                            } catch (NumberFormatException nfe) { }

                            // The element is Assign but the label reads "Assigned". The fourth
                            // argument keeps the element name rather than the label.
                            entries.add(new DashboardItem(countAssign, "Assigned", R.drawable.dashboard_selector_light_blue, "Assign", "Compliance"));

                            String strInProgress = result.getProperty("InProgress").toString();
                            int countInProgress = 0;

                            try {
                                countInProgress = Integer.parseInt(strInProgress);
                            } catch (NumberFormatException nfe) { }

                            entries.add(new DashboardItem(countInProgress, "In Progress", R.drawable.dashboard_selector_orange, "InProgress", "Compliance"));

                            String strOverdue = result.getProperty("Overdue").toString();
                            int countOverdue = 0;

                            try {
                                countOverdue = Integer.parseInt(strOverdue);
                            } catch (NumberFormatException nfe) { }

                            entries.add(new DashboardItem(countOverdue, "Overdue", R.drawable.dashboard_selector_red, "Overdue", "Compliance"));

                            String strDueThisMonth = result.getProperty("DueInThisMonth").toString();
                            int countDueThisMonth = 0;

                            try {
                                countDueThisMonth = Integer.parseInt(strDueThisMonth);
                            } catch (NumberFormatException nfe) { }

                            entries.add(new DashboardItem(countDueThisMonth, "Due this month", R.drawable.dashboard_selector_orange, "DueInThisMonth", "Compliance"));

                            String strDueNext3 = result.getProperty("DueInNext3Month").toString();
                            int countDueNext3 = 0;

                            try {
                                countDueNext3 = Integer.parseInt(strDueNext3);
                            } catch (NumberFormatException nfe) { }

                            entries.add(new DashboardItem(countDueNext3, "Due next 3 months", R.drawable.dashboard_selector_orange, "DueInNext3Month", "Compliance"));

                            String strDueNext6 = result.getProperty("DueInNext6Month").toString();
                            int countDueNext6 = 0;

                            try {
                                countDueNext6 = Integer.parseInt(strDueNext6);
                            } catch (NumberFormatException nfe) { }

                            entries.add(new DashboardItem(countDueNext6, "Due next 6 months", R.drawable.dashboard_selector_orange, "DueInNext6Month", "Compliance"));
                        } else {
                            // The contract and task dashboards write to this same field, so the
                            // field alone does not show which dashboard failed.
                            DashboardTask.errorMessage = strErrorMsg;
                        }
                    }
                }
            }
        } catch (Exception e) {
            DashboardTask.errorMessage = e.toString();
        }

        return entries;
    }

    /**
     * Builds one DetailRecord per reply row for the given Year. MonthName, cut to its first three
     * characters, becomes name. OpenMatters, NewMatters, ByMatters, AgainstMatters and
     * ClosedMaters go as raw text into value, type, date, owner and reference. Unlike the other
     * parsers these fields are not checked for "{}", so an empty element arrives as its raw text.
     */
    public ArrayList<DetailRecord> getMatterSummaryDashboard(String username, String loginToken, String host, String userId, String year, String userAccess) {
        ArrayList summary =
                new ArrayList<DetailRecord>();

        String namespace = "http://soap.example/";
        String methodName = "GetMatterSummaryDashboard";
        String soapAction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);

        PropertyInfo info1 = new PropertyInfo();
        info1.setName("LoginUserName"); info1.setValue(username);
        request.addProperty(info1);

        PropertyInfo info2 = new PropertyInfo();
        info2.setName("UserAccessKey"); info2.setValue(loginToken);
        request.addProperty(info2);

        PropertyInfo info3 = new PropertyInfo();
        info3.setName("UserId"); info3.setValue(userId);
        request.addProperty(info3);

        PropertyInfo info4 = new PropertyInfo();
        info4.setName("Year"); info4.setValue(year);
        request.addProperty(info4);

        PropertyInfo info5 = new PropertyInfo();
        info5.setName("token"); info5.setValue(userAccess);
        request.addProperty(info5);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport;
        transport = new HttpTransportSE(host, 60000);
        try {
            transport.call(soapAction, envelope);
            SoapObject response = (SoapObject)envelope.getResponse();

            if (response != null) {
                int size = response.getPropertyCount();
                for (int i = 0; i < size; i++) {
                    SoapObject result = (SoapObject)response.getProperty(i);

                    String strErrorMsg = result.getProperty("ErrorMsg").toString();
                    if (strErrorMsg.endsWith("{}")) {
                        DetailRecord record = new DetailRecord();
                        // "January" becomes "Jan". A month name shorter than three characters
                        // makes substring throw, which ends the parse with the text in
                        // MatterSummaryError.errorMessage and keeps the rows before it.
                        record.setName(result.getProperty("MonthName").toString().substring(0, 3));
                        // The counts stay strings, so code that charts them has to parse them
                        // itself.
                        record.setValue(result.getProperty("OpenMatters").toString());
                        record.setType(result.getProperty("NewMatters").toString());
                        record.setDate(result.getProperty("ByMatters").toString());
                        record.setOwner(result.getProperty("AgainstMatters").toString());
                        record.setReference(result.getProperty("ClosedMaters").toString());

                        summary.add(record);
                    } else {
                        MatterSummaryError.errorMessage = strErrorMsg;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            MatterSummaryError.errorMessage = e.toString();
        }

        return summary;
    }

    /**
     * Uses the same eight tiles, labels, drawables and element names as getComplianceDashboard,
     * read from GetComplianceTaskDashboard, with the scope "Task" instead of "Compliance". Only
     * the first row is read, missing counts show as 0, and errors also go to
     * DashboardTask.errorMessage.
     */
    public ArrayList<DashboardItem> getComplianceTaskDashboard
            (String usernameInfo, String loginPassword, String userId, String host, String userAccess) {
        ArrayList entries =
                new ArrayList<DashboardItem>();

        String namespace = "http://soap.example/";
        String methodName = "GetComplianceTaskDashboard";
        String soapAction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);

        PropertyInfo info1 = new PropertyInfo();
        info1.setName("LoginUserName"); info1.setValue(usernameInfo);
        request.addProperty(info1);

        PropertyInfo info2 = new PropertyInfo();
        info2.setName("UserAccessKey"); info2.setValue(loginPassword);
        request.addProperty(info2);

        PropertyInfo info3 = new PropertyInfo();
        info3.setName("UserID"); info3.setValue(userId);
        request.addProperty(info3);

        PropertyInfo info8 = new PropertyInfo();
        info8.setName("token"); info8.setValue(userAccess);
        request.addProperty(info8);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport;
        transport = new HttpTransportSE(host, 60000);
        try {
            transport.call(soapAction, envelope);
            SoapObject response = (SoapObject) envelope.getResponse();

            if (response != null) {
                int size = response.getPropertyCount();
                if (0 < size) {
                    for (int i = 0; i < 1; i++) {
                        SoapObject result = (SoapObject) response.getProperty(i);

                        String strErrorMsg = result.getProperty("ErrorMsg").toString();
                        if (strErrorMsg.endsWith("{}")) {
                            String strTotal = result.getProperty("Total").toString();
                            int countTotal = 0;

                            try {
                                countTotal = Integer.parseInt(strTotal);
                            } catch (NumberFormatException nfe) { }

                            // The fifth argument "Task" is the only part of each tile that differs
                            // from the compliance dashboard.
                            entries.add(new DashboardItem(countTotal, "Total", R.drawable.gradient_theme_light_blue, "Total", "Task"));

                            String strCompleted = result.getProperty("Completed").toString();
                            int countCompleted = 0;

                            try {
                                countCompleted = Integer.parseInt(strCompleted);
                            } catch (NumberFormatException nfe) { }

                            entries.add(new DashboardItem(countCompleted, "Completed", R.drawable.dashboard_selector_green, "Completed", "Task"));

                            String strAssign = result.getProperty("Assign").toString();
                            int countAssign = 0;

                            try {
                                countAssign = Integer.parseInt(strAssign);
                            } catch (NumberFormatException nfe) { }

                            entries.add(new DashboardItem(countAssign, "Assigned", R.drawable.dashboard_selector_light_blue, "Assign", "Task"));

                            String strInProgress = result.getProperty("InProgress").toString();
                            int countInProgress = 0;

                            try {
                                countInProgress = Integer.parseInt(strInProgress);
                            } catch (NumberFormatException nfe) { }

                            entries.add(new DashboardItem(countInProgress, "In Progress", R.drawable.dashboard_selector_orange, "InProgress", "Task"));

                            String strOverdue = result.getProperty("Overdue").toString();
                            int countOverdue = 0;

                            try {
                                countOverdue = Integer.parseInt(strOverdue);
                            } catch (NumberFormatException nfe) { }

                            entries.add(new DashboardItem(countOverdue, "Overdue", R.drawable.dashboard_selector_red, "Overdue", "Task"));

                            String strDueThisMonth = result.getProperty("DueInThisMonth").toString();
                            int countDueThisMonth = 0;

                            try {
                                countDueThisMonth = Integer.parseInt(strDueThisMonth);
                            } catch (NumberFormatException nfe) { }

                            entries.add(new DashboardItem(countDueThisMonth, "Due this month", R.drawable.dashboard_selector_orange, "DueInThisMonth", "Task"));

                            String strDueNext3 = result.getProperty("DueInNext3Month").toString();
                            int countDueNext3 = 0;

                            try {
                                countDueNext3 = Integer.parseInt(strDueNext3);
                            } catch (NumberFormatException nfe) { }

                            entries.add(new DashboardItem(countDueNext3, "Due next 3 months", R.drawable.dashboard_selector_orange, "DueInNext3Month", "Task"));

                            String strDueNext6 = result.getProperty("DueInNext6Month").toString();
                            int countDueNext6 = 0;

                            try {
                                countDueNext6 = Integer.parseInt(strDueNext6);
                            } catch (NumberFormatException nfe) { }

                            entries.add(new DashboardItem(countDueNext6, "Due next 6 months", R.drawable.dashboard_selector_orange, "DueInNext6Month", "Task"));
                        } else {
                            DashboardTask.errorMessage = strErrorMsg;
                        }
                    }
                }
            }
        } catch (Exception e) {
            DashboardTask.errorMessage = e.toString();
        }

        return entries;
    }

    /**
     * Flattens each reply row into five TimelineItems, one for each Stage1 to Stage5 group of
     * name, date and day, in stage order, so n data rows give 5n items. A missing stage name shows
     * as "NA" and a missing date or day as "". Stops at the first error row, with the text in
     * TimelineError.errorMessage.
     */
    public ArrayList<TimelineItem> getTimeline(String username, String loginToken, String host, String userId, String caseId, String userAccess) {
        ArrayList entries =
                new ArrayList<TimelineItem>();

        String namespace = "http://soap.example/";
        String methodName = "GetTimeline";
        String soapAction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);

        PropertyInfo info1 = new PropertyInfo();
        info1.setName("LoginUserName"); info1.setValue(username);
        request.addProperty(info1);

        PropertyInfo info2 = new PropertyInfo();
        info2.setName("UserAccessKey"); info2.setValue(loginToken);
        request.addProperty(info2);

        PropertyInfo info3 = new PropertyInfo();
        info3.setName("UserId"); info3.setValue(userId);
        request.addProperty(info3);

        PropertyInfo info4 = new PropertyInfo();
        info4.setName("MatterID"); info4.setValue(caseId);
        request.addProperty(info4);

        PropertyInfo info5 = new PropertyInfo();
        info5.setName("token"); info5.setValue(userAccess);
        request.addProperty(info5);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport;
        transport = new HttpTransportSE(host, 60000);
        try {
            transport.call(soapAction, envelope);
            SoapObject response = (SoapObject) envelope.getResponse();

            if (response != null) {
                int size = response.getPropertyCount();
                for (int i = 0; i < size; i++) {
                    SoapObject result = (SoapObject) response.getProperty(i);

                    String strErrorMsg = result.getProperty("ErrorMsg").toString();
                    if (strErrorMsg.endsWith("{}")) {
                        String strStage1 = result.getProperty("Stage1Name").toString();
                        // "NA" marks a stage with no name, while its empty date and day stay "".
                        if (strStage1.endsWith("{}")) { strStage1 = "NA"; }

                        String strDate1 = result.getProperty("Stage1Date").toString();
                        if (strDate1.endsWith("{}")) { strDate1 = ""; }

                        String strDay1 = result.getProperty("Stage1Day").toString();
                        if (strDay1.endsWith("{}")) { strDay1 = ""; }

                        // Every group is added even when all three values are empty, so each row
                        // always contributes exactly five items.
                        entries.add(new TimelineItem(strStage1, strDate1, strDay1));

                        String strStage2 = result.getProperty("Stage2Name").toString();
                        if (strStage2.endsWith("{}")) { strStage2 = "NA"; }

                        String strDate2 = result.getProperty("Stage2Date").toString();
                        if (strDate2.endsWith("{}")) { strDate2 = ""; }

                        String strDay2 = result.getProperty("Stage2Day").toString();
                        if (strDay2.endsWith("{}")) { strDay2 = ""; }

                        entries.add(new TimelineItem(strStage2, strDate2, strDay2));

                        String strStage3 = result.getProperty("Stage3Name").toString();
                        if (strStage3.endsWith("{}")) { strStage3 = "NA"; }

                        String strDate3 = result.getProperty("Stage3Date").toString();
                        if (strDate3.endsWith("{}")) { strDate3 = ""; }

                        String strDay3 = result.getProperty("Stage3Day").toString();
                        if (strDay3.endsWith("{}")) { strDay3 = ""; }

                        entries.add(new TimelineItem(strStage3, strDate3, strDay3));

                        String strStage4 = result.getProperty("Stage4Name").toString();
                        if (strStage4.endsWith("{}")) { strStage4 = "NA"; }

                        String strDate4 = result.getProperty("Stage4Date").toString();
                        if (strDate4.endsWith("{}")) { strDate4 = ""; }

                        String strDay4 = result.getProperty("Stage4Day").toString();
                        if (strDay4.endsWith("{}")) { strDay4 = ""; }

                        entries.add(new TimelineItem(strStage4, strDate4, strDay4));

                        String strStage5 = result.getProperty("Stage5Name").toString();
                        if (strStage5.endsWith("{}")) { strStage5 = "NA"; }

                        String strDate5 = result.getProperty("Stage5Date").toString();
                        if (strDate5.endsWith("{}")) { strDate5 = ""; }

                        String strDay5 = result.getProperty("Stage5Day").toString();
                        if (strDay5.endsWith("{}")) { strDay5 = ""; }

                        entries.add(new TimelineItem(strStage5, strDate5, strDay5));
                    } else {
                        TimelineError.errorMessage = strErrorMsg;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            TimelineError.errorMessage = e.toString();
        }

        return entries;
    }

    /**
     * Lists the approval history of a contract, with contractId sent as ContractID.
     * RequestHistoryId is parsed as a long into id, the reformatted Action goes to endDate and
     * Remark to owner. Stops at the first error row, with the text in
     * ContractsListTask.errorMessage, a field shared with the contract list methods.
     */
    public ArrayList<ContractItem> getApproveHistory(String usernameInfo, String loginPassword, String contractId, String userAccess, String host) {
        ArrayList history =
                new ArrayList<ContractItem>();

        String namespace = "http://soap.example/";
        String methodName = "GetApproveHistory";
        String soapAction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);

        PropertyInfo info1 = new PropertyInfo();
        info1.setName("LoginUserName"); info1.setValue(usernameInfo);
        request.addProperty(info1);

        PropertyInfo info2 = new PropertyInfo();
        info2.setName("UserAccessKey"); info2.setValue(loginPassword);
        request.addProperty(info2);

        PropertyInfo info3 = new PropertyInfo();
        info3.setName("ContractID"); info3.setValue(contractId);
        request.addProperty(info3);

        PropertyInfo info6 = new PropertyInfo();
        info6.setName("token"); info6.setValue(userAccess);
        request.addProperty(info6);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport;
        transport = new HttpTransportSE(host, 60000);
        try {
            transport.call(soapAction, envelope);
            SoapObject response = (SoapObject) envelope.getResponse();

            if (response != null) {
                int size = response.getPropertyCount();
                for (int i = 0; i < size; i++) {
                    SoapObject result = (SoapObject) response.getProperty(i);

                    String strErrorMsg = result.getProperty("ErrorMsg").toString();
                    if (strErrorMsg.endsWith("{}")) {
                        ContractItem single = new ContractItem();

                        String strHistoryId = result.getProperty("RequestHistoryId").toString();

                        try {
                            single.setId(Long.parseLong(strHistoryId));
                        } catch (NumberFormatException nfe) { }

                        String strAction = result.getProperty("Action").toString();
                        if (strAction.endsWith("{}")) { strAction = ""; }
                        else {
                            // "A##B" becomes "A\n\nB". Text after a second "##" is dropped. An
                            // Action without "##" keeps its text.
                            String[] contents = strAction.split("##");
                            // Edge cases: "##B" splits into ["", "B"] and becomes "\n\nB", while
                            // "A##" loses its trailing empty part and stays "A".
                            strAction = contents.length > 1 ? contents[0] + "\n\n" + contents[1] : contents[0];
                        }
                        // The action text is kept in endDate, a date-named field of ContractItem;
                        // readers of this history use that field for the action.
                        single.setEndDate(strAction);

                        String strRemark = result.getProperty("Remark").toString();
                        if (strRemark.endsWith("{}")) { strRemark = ""; }
                        single.setOwner(strRemark);

                        history.add(single);
                    } else {
                        ContractsListTask.errorMessage = strErrorMsg;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            ContractsListTask.errorMessage = e.toString();
        }

        return history;
    } //ApproveHistory

    /**
     * Matter version of getApproverList. caseId goes as MatterID to GetMatterApproverList, and
     * rows are parsed the same way into ApproverInfo, with UserID as a long recordId and Name as
     * the label. Errors also go to ApproverListTask.errorMessage.
     */
    public ArrayList<ApproverInfo> getMatterApproverList(String usernameInfo, String loginPassword, String userId, String caseId, String userAccess, String host) {
        ArrayList<ApproverInfo> approvers =
                new ArrayList<ApproverInfo>();

        String namespace = "http://soap.example/";
        String methodName = "GetMatterApproverList";
        String soapAction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);

        PropertyInfo info1 = new PropertyInfo();
        info1.setName("LoginUserName"); info1.setValue(usernameInfo);
        request.addProperty(info1);

        PropertyInfo info2 = new PropertyInfo();
        info2.setName("UserAccessKey"); info2.setValue(loginPassword);
        request.addProperty(info2);

        PropertyInfo info3 = new PropertyInfo();
        info3.setName("UserID"); info3.setValue(userId);
        request.addProperty(info3);

        PropertyInfo info4 = new PropertyInfo();
        info4.setName("MatterID"); info4.setValue(caseId);
        request.addProperty(info4);

        PropertyInfo info6 = new PropertyInfo();
        info6.setName("token"); info6.setValue(userAccess);
        request.addProperty(info6);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport;
        transport = new HttpTransportSE(host, 60000);
        try {
            transport.call(soapAction, envelope);
            SoapObject response = (SoapObject) envelope.getResponse();

            if (response != null) {
                int size = response.getPropertyCount();
                for (int i = 0; i < size; i++) {
                    SoapObject result = (SoapObject) response.getProperty(i);

                    String strErrorMsg = result.getProperty("ErrorMsg").toString();
                    if (strErrorMsg.endsWith("{}")) {
                        ApproverInfo single = new ApproverInfo();

                        String strUserId = result.getProperty("UserID").toString();

                        try {
                            single.setRecordId(Long.parseLong(strUserId));
                        } catch (NumberFormatException nfe) { }

                        String strNameInfo = result.getProperty("Name").toString();
                        if (strNameInfo.endsWith("{}")) { strNameInfo = ""; }
                        single.setLabel(strNameInfo);

                        approvers.add(single);
                    } else {
                        ApproverListTask.errorMessage = strErrorMsg;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            ApproverListTask.errorMessage = e.toString();
        }

        return approvers;
    } //MatterApproverList

    /**
     * Lists the user's legal queue, filling ContractItem the way getContractPendingRequest does
     * but from matter elements. MatterId goes to id as a long, MatterNumber to title, MatterTitle
     * to status, ReceivedOn to description and Status to startDate. Stops at the first error row,
     * with the text in LegalQueueTask.errorMessage.
     */
    public ArrayList<ContractItem> getLegalQueueRequest
            (String userName, String loginToken, String userId, String userAccess, String host) {
        ArrayList queue =
                new ArrayList<ContractItem>();

        String namespace = "http://soap.example/";
        String methodName = "GetLegalQueueRequest";
        String soapAction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);

        PropertyInfo info1 = new PropertyInfo();
        info1.setName("LoginUserName"); info1.setValue(userName);
        request.addProperty(info1);

        PropertyInfo info2 = new PropertyInfo();
        info2.setName("UserAccessKey"); info2.setValue(loginToken);
        request.addProperty(info2);

        PropertyInfo info3 = new PropertyInfo();
        info3.setName("UserID"); info3.setValue(userId);
        request.addProperty(info3);

        PropertyInfo info5 = new PropertyInfo();
        info5.setName("token"); info5.setValue(userAccess);
        request.addProperty(info5);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport;
        transport = new HttpTransportSE(host, 60000);
        try {
            transport.call(soapAction, envelope);
            SoapObject response = (SoapObject) envelope.getResponse();

            if (response != null) {
                int size = response.getPropertyCount();
                for (int i = 0; i < size; i++) {
                    SoapObject result = (SoapObject) response.getProperty(i);

                    String strErrorMsg = result.getProperty("ErrorMsg").toString();
                    if (strErrorMsg.endsWith("{}")) {
                        ContractItem single = new ContractItem();

                        String strMatterId = result.getProperty("MatterId").toString();

                        try {
                            single.setId(Long.parseLong(strMatterId));
                        } catch (NumberFormatException nfe) { }

                        String strTitle = result.getProperty("MatterNumber").toString();
                        if (strTitle.endsWith("{}")) { strTitle = ""; }
                        single.setTitle(strTitle);

                        String strStatus = result.getProperty("MatterTitle").toString();
                        if (strStatus.endsWith("{}")) { strStatus = ""; }
                        single.setStatus(strStatus);

                        String strReceivedOn = result.getProperty("ReceivedOn").toString();
                        if (strReceivedOn.endsWith("{}")) { strReceivedOn = ""; }
                        single.setDescription(strReceivedOn);

                        String strMyStatus = result.getProperty("Status").toString();
                        if (strMyStatus.endsWith("{}")) { strMyStatus = ""; }
                        single.setStartDate(strMyStatus);

                        queue.add(single);
                    } else {
                        LegalQueueTask.errorMessage = strErrorMsg;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            LegalQueueTask.errorMessage = e.toString();
        }

        return queue;
    } //LegalQueueRequest

    /**
     * taskFrequencyId is sent as intTaskFrequencyID. Each row's text fields are stored in ContractDetails
     * fields named differently; see the setters below. Errors go to
     * ContractDetailsReloadTask.errorMessage.
     */
    public ArrayList<ContractDetails> getTaskDetails
            (String userName, String loginToken, String userId, String taskFrequencyId, String userAccess, String host) {
        ArrayList<ContractDetails> taskDetails =
                new ArrayList<ContractDetails>();

        String namespace = "http://soap.example/";
        String methodName = "GetTaskDetails";
        String soapAction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);

        PropertyInfo info1 = new PropertyInfo();
        info1.setName("LoginUserName"); info1.setValue(userName);
        request.addProperty(info1);

        PropertyInfo info2 = new PropertyInfo();
        info2.setName("UserAccessKey"); info2.setValue(loginToken);
        request.addProperty(info2);

        PropertyInfo info3 = new PropertyInfo();
        info3.setName("UserID"); info3.setValue(userId);
        request.addProperty(info3);

        PropertyInfo info4 = new PropertyInfo();
        info4.setName("intTaskFrequencyID"); info4.setValue(taskFrequencyId);
        request.addProperty(info4);

        PropertyInfo info7 = new PropertyInfo();
        info7.setName("token"); info7.setValue(userAccess);
        request.addProperty(info7);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport;
        transport = new HttpTransportSE(host, 60000);
        try {
            transport.call(soapAction, envelope);

            // response is declared outside the inner try so that the null check below still sees
            // it after a failed read.
            SoapObject response = null;

            // A failure while reading the reply leaves response null and, like a failure of the
            // call itself, sets the error message.
            try {
                response = (SoapObject)envelope.getResponse();
            } catch (Exception ex) {
                // This is the only place in the class that prints a stack trace; the other catches
                // record just the exception text.
                ex.printStackTrace();
                ContractDetailsReloadTask.errorMessage = ex.toString();
            }

            if (response != null) {
                int size = response.getPropertyCount();
                for (int i = 0; i < size; i++) {
                    SoapObject result = (SoapObject) response.getProperty(i);

                    // A ContractDetails is created for every row, but only data rows add it to the
                    // list. The object made for an error row is dropped.
                    ContractDetails detail = new ContractDetails();
                    String error = result.getProperty("ErrorMsg").toString();
                    if (error.endsWith("{}")) {
                        // intTaskFrequencyId goes to startDate, ComplianceName to clientName,
                        // TaskName to endDate, DueDate to phone, CreationDate to signedDate,
                        // CompletedDate to value, ResponsiblePersons to region,
                        // ResponsiblePersonsIDs to label and strStatus to title. All are kept as
                        // text, with "" for empty elements.
                        String frequencyId = result.getProperty("intTaskFrequencyId").toString();
                        if (frequencyId.endsWith("{}")) { frequencyId = ""; }
                        detail.setStartDate(frequencyId);

                        String complianceName = result.getProperty("ComplianceName").toString();
                        if (complianceName.endsWith("{}")) { complianceName = ""; }
                        detail.setClientName(complianceName);

                        String taskName = result.getProperty("TaskName").toString();
                        if (taskName.endsWith("{}")) { taskName = ""; }
                        detail.setEndDate(taskName);

                        String dueDate = result.getProperty("DueDate").toString();
                        if (dueDate.endsWith("{}")) { dueDate = ""; }
                        detail.setPhone(dueDate);

                        String createdDate = result.getProperty("CreationDate").toString();
                        if (createdDate.endsWith("{}")) { createdDate = ""; }
                        detail.setSignedDate(createdDate);

                        String completedDate = result.getProperty("CompletedDate").toString();
                        if (completedDate.endsWith("{}")) { completedDate = ""; }
                        detail.setValue(completedDate);

                        String responsiblePersons = result.getProperty("ResponsiblePersons").toString();
                        if (responsiblePersons.endsWith("{}")) { responsiblePersons = ""; }
                        detail.setRegion(responsiblePersons);

                        String responsiblePersonIds = result.getProperty("ResponsiblePersonsIDs").toString();
                        if (responsiblePersonIds.endsWith("{}")) { responsiblePersonIds = ""; }
                        // The ids are kept as the single raw string sent by the server.
                        // updateComplianceTask instead takes a list, which it joins with commas.
                        detail.setLabel(responsiblePersonIds);

                        String status = result.getProperty("strStatus").toString();
                        if (status.endsWith("{}")) { status = ""; }
                        detail.setTitle(status);

                        taskDetails.add(detail);
                    } else {
                        ContractDetailsReloadTask.errorMessage = error;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            ContractDetailsReloadTask.errorMessage = e.toString();
        }

        // A failed reply read and a failed call both return an empty list, each with its text in
        // ContractDetailsReloadTask.errorMessage.
        return taskDetails;
    }

    /**
     * Matter version of getApproveHistory, with the same Action reformatting and field mapping,
     * reading GetMatterApproveHistory with caseId as MatterID. Errors go to
     * LegalQueueTask.errorMessage rather than to the contract list field.
     */
    public ArrayList<ContractItem> getMatterApproveHistory(String usernameInfo, String loginPassword, String caseId, String userAccess, String host) {
        ArrayList<ContractItem> history =
                new ArrayList<ContractItem>();

        String namespace = "http://soap.example/";
        String methodName = "GetMatterApproveHistory";
        String soapAction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);

        PropertyInfo info1 = new PropertyInfo();
        info1.setName("LoginUserName"); info1.setValue(usernameInfo);
        request.addProperty(info1);

        PropertyInfo info2 = new PropertyInfo();
        info2.setName("UserAccessKey"); info2.setValue(loginPassword);
        request.addProperty(info2);

        PropertyInfo info3 = new PropertyInfo();
        info3.setName("MatterID"); info3.setValue(caseId);
        request.addProperty(info3);

        PropertyInfo info5 = new PropertyInfo();
        info5.setName("token"); info5.setValue(userAccess);
        request.addProperty(info5);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport;
        transport = new HttpTransportSE(host, 60000);
        try {
            transport.call(soapAction, envelope);
            SoapObject response = (SoapObject) envelope.getResponse();

            if (response != null) {
                int size = response.getPropertyCount();
                for (int i = 0; i < size; i++) {
                    SoapObject result = (SoapObject) response.getProperty(i);

                    String strErrorMsg = result.getProperty("ErrorMsg").toString();
                    if (strErrorMsg.endsWith("{}")) {
                        ContractItem single = new ContractItem();

                        String strHistoryId = result.getProperty("RequestHistoryId").toString();

                        try {
                            single.setId(Long.parseLong(strHistoryId));
                        } catch (NumberFormatException nfe) { }

                        String strAction = result.getProperty("Action").toString();
                        if (strAction.endsWith("{}")) { strAction = ""; }
                        else {
                            // "A##B" becomes "A\n\nB". Text after a second "##" is dropped. An
                            // Action without "##" keeps its text.
                            String[] contents = strAction.split("##");
                            // split takes a regular expression, but "##" contains no special
                            // characters, so it matches literally.
                            strAction = contents.length > 1 ? contents[0] + "\n\n" + contents[1] : contents[0];
                        }
                        single.setEndDate(strAction);

                        String strRemark = result.getProperty("Remark").toString();
                        if (strRemark.endsWith("{}")) { strRemark = ""; }
                        single.setOwner(strRemark);

                        history.add(single);
                    } else {
                        LegalQueueTask.errorMessage = strErrorMsg;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            LegalQueueTask.errorMessage = e.toString();
        }

        return history;
    } //MatterApproveHistory

    /**
     * Lists the history entries of one task frequency, with taskFrequencyId sent as
     * intTaskFrequencyID. intComplianceID is parsed as a long into contractId. intTaskID goes to
     * notes, intTaskFrequencyId to startDate, intTaskFrequencyHistoryId to website, strStatus to
     * title, strRemark to email, dtHistoryAddedDate to signedDate, strUserPhotopath to terms,
     * strChangesBy to state and strUserName to code. Stops at the first error row, with the text
     * in ComplianceListTask.errorMessage.
     */
    public ArrayList<ContractDetails> getComplianceTaskHistoryDetails
            (String userName, String loginToken, String userId, String taskFrequencyId, String userAccess, String host) {
        ArrayList<ContractDetails> complianceFullDetails =
                new ArrayList<ContractDetails>();

        String namespace = "http://soap.example/";
        String methodName = "GetComplianceTaskHistoryDetails";
        String soapAction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);

        PropertyInfo info1 = new PropertyInfo();
        info1.setName("LoginUserName"); info1.setValue(userName);
        request.addProperty(info1);

        PropertyInfo info2 = new PropertyInfo();
        info2.setName("UserAccessKey"); info2.setValue(loginToken);
        request.addProperty(info2);

        PropertyInfo info3 = new PropertyInfo();
        info3.setName("UserID"); info3.setValue(userId);
        request.addProperty(info3);

        PropertyInfo info4 = new PropertyInfo();
        info4.setName("intTaskFrequencyID"); info4.setValue(taskFrequencyId);
        request.addProperty(info4);

        PropertyInfo info5 = new PropertyInfo();
        info5.setName("token"); info5.setValue(userAccess);
        request.addProperty(info5);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport;
        transport = new HttpTransportSE(host, 60000);
        try {
            transport.call(soapAction, envelope);
            SoapObject response = (SoapObject) envelope.getResponse();

            if (response != null) {
                int size = response.getPropertyCount();
                for (int i = 0; i < size; i++) {
                    SoapObject result = (SoapObject) response.getProperty(i);

                    String strErrorMsg = result.getProperty("ErrorMsg").toString();
                    if (strErrorMsg.endsWith("{}")) {
                        ContractDetails single = new ContractDetails();

                        String strComplianceId = result.getProperty("intComplianceID").toString();
                        try {
                            // A non-numeric compliance id leaves contractId unset, and the entry
                            // is still listed.
                            single.setContractId(Long.parseLong(strComplianceId));
                        } catch (NumberFormatException nfe) { }

                        String strTaskId = result.getProperty("intTaskID").toString();
                        if (strTaskId.endsWith("{}")) { strTaskId = ""; }
                        single.setNotes(strTaskId);

                        String strFrequenceId = result.getProperty("intTaskFrequencyId").toString();
                        if (strFrequenceId.endsWith("{}")) { strFrequenceId = ""; }
                        single.setStartDate(strFrequenceId);

                        String strHistoryId = result.getProperty("intTaskFrequencyHistoryId").toString();
                        if (strHistoryId.endsWith("{}")) { strHistoryId = ""; }
                        single.setWebsite(strHistoryId);

                        String strStatus = result.getProperty("strStatus").toString();
                        if (strStatus.endsWith("{}")) { strStatus = ""; }
                        single.setTitle(strStatus);

                        String strRemarkInfo = result.getProperty("strRemark").toString();
                        if (strRemarkInfo.endsWith("{}")) { strRemarkInfo = ""; }
                        single.setEmail(strRemarkInfo);

                        String strHistoryAddedDate = result.getProperty("dtHistoryAddedDate").toString();
                        if (strHistoryAddedDate.endsWith("{}")) { strHistoryAddedDate = ""; }
                        single.setSignedDate(strHistoryAddedDate);

                        String strUsersImgPath = result.getProperty("strUserPhotopath").toString();
                        if (strUsersImgPath.endsWith("{}")) { strUsersImgPath = ""; }
                        single.setTerms(strUsersImgPath);

                        String strChangesBy = result.getProperty("strChangesBy").toString();
                        if (strChangesBy.endsWith("{}")) { strChangesBy = ""; }
                        single.setState(strChangesBy);

                        String strUserName = result.getProperty("strUserName").toString();
                        if (strUserName.endsWith("{}")) { strUserName = ""; }
                        single.setCode(strUserName);

                        complianceFullDetails.add(single);
                    } else {
                        ComplianceListTask.errorMessage = strErrorMsg;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            ComplianceListTask.errorMessage = e.toString();
        }

        return complianceFullDetails;
    }

    /**
     * userId is sent as UserID and userAccess as token. Each pair holds YearId as first and
     * the year text as second.
     */
    public ArrayList<LabelValuePair> getYearDetails
            (String username, String loginToken, String userId, String host, String userAccess) {
        ArrayList<LabelValuePair> years =
                new ArrayList<LabelValuePair>();

        String namespace = "http://soap.example/";
        String methodName = "GetYearDetails";
        String soapAction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);

        PropertyInfo info1 = new PropertyInfo();
        info1.setName("LoginUserName"); info1.setValue(username);
        request.addProperty(info1);

        PropertyInfo info2 = new PropertyInfo();
        info2.setName("UserAccessKey"); info2.setValue(loginToken);
        request.addProperty(info2);

        PropertyInfo info3 = new PropertyInfo();
        info3.setName("UserID"); info3.setValue(userId);
        request.addProperty(info3);

        PropertyInfo info4 = new PropertyInfo();
        info4.setName("token"); info4.setValue(userAccess);
        request.addProperty(info4);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport;
        transport = new HttpTransportSE(host, 60000);
        try {
            transport.call(soapAction, envelope);
            SoapObject response = (SoapObject)envelope.getResponse();

            if (response != null) {
                int size = response.getPropertyCount();
                for (int i = 0; i < size; i++) {
                    SoapObject result = (SoapObject)response.getProperty(i);

                    String strErrorMsg = result.getProperty("ErrorMsg").toString();
                    if (strErrorMsg.endsWith("{}")) {
                        LabelValuePair pair = new LabelValuePair();
                        String year = result.getProperty("intYear").toString();
                        if (year.endsWith("{}")) { year = ""; }
                        // The year text goes into second. An empty element gives "", and the pair
                        // is still added.
                        pair.setSecond(year);

                        String yearId = result.getProperty("YearId").toString();
                        if (yearId.endsWith("{}")) { yearId = ""; }
                        // YearId stays text. getContractDashboard, getContractDashboardData and
                        // getContractPendingRequest each send a yearId string as YearId.
                        pair.setFirst(yearId);

                        years.add(pair);
                    } else {
                        YearFilterTask.errorMessage = strErrorMsg;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            YearFilterTask.errorMessage = e.toString();
        }

        return years;
    }

    /**
     * Lists compliance tasks filtered by the Status text in status. The list stops at the first
     * error row, with the message in ComplianceListTask.errorMessage.
     */
    public ArrayList<ContractDetails> getComplianceTaskDetailsList
            (String userName, String loginToken, String userId, String userAccess, String host, String status) {
        ArrayList<ContractDetails> complianceFullDetails =
                new ArrayList<ContractDetails>();

        String namespace = "http://soap.example/";
        String methodName = "GetComplianceTaskDetailsList";
        String soapAction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);

        PropertyInfo info1 = new PropertyInfo();
        info1.setName("LoginUserName"); info1.setValue(userName);
        request.addProperty(info1);

        PropertyInfo info2 = new PropertyInfo();
        info2.setName("UserAccessKey"); info2.setValue(loginToken);
        request.addProperty(info2);

        PropertyInfo info3 = new PropertyInfo();
        info3.setName("UserID"); info3.setValue(userId);
        request.addProperty(info3);

        PropertyInfo info4 = new PropertyInfo();
        info4.setName("Status"); info4.setValue(status);
        request.addProperty(info4);

        PropertyInfo info5 = new PropertyInfo();
        info5.setName("token"); info5.setValue(userAccess);
        request.addProperty(info5);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport;
        transport = new HttpTransportSE(host, 60000);
        try {
            transport.call(soapAction, envelope);
            SoapObject response = (SoapObject) envelope.getResponse();

            if (response != null) {
                int size = response.getPropertyCount();
                for (int i = 0; i < size; i++) {
                    SoapObject result = (SoapObject) response.getProperty(i);

                    String strErrorMsg = result.getProperty("ErrorMsg").toString();
                    if (strErrorMsg.endsWith("{}")) {
                        // intComplianceID is parsed as a long into contractId. ComplianceName,
                        // intTaskID, intTaskFrequencyId, TaskName, dtFrequencyDueDate,
                        // intCompanyID, strCompanyName and strStatus go as text into clientName,
                        // notes, startDate, endDate, department, ownerName, address and title.
                        ContractDetails single = new ContractDetails();

                        String strComplianceId = result.getProperty("intComplianceID").toString();
                        try {
                            single.setContractId(Long.parseLong(strComplianceId));
                        } catch (NumberFormatException nfe) { }

                        String strClient = result.getProperty("ComplianceName").toString();
                        if (strClient.endsWith("{}")) { strClient = ""; }
                        single.setClientName(strClient);

                        String strTaskId = result.getProperty("intTaskID").toString();
                        if (strTaskId.endsWith("{}")) { strTaskId = ""; }
                        single.setNotes(strTaskId);

                        String strFrequenceId = result.getProperty("intTaskFrequencyId").toString();
                        if (strFrequenceId.endsWith("{}")) { strFrequenceId = ""; }
                        single.setStartDate(strFrequenceId);

                        String strTaskName = result.getProperty("TaskName").toString();
                        if (strTaskName.endsWith("{}")) { strTaskName = ""; }
                        single.setEndDate(strTaskName);

                        String strFreqencyDue = result.getProperty("dtFrequencyDueDate").toString();
                        if (strFreqencyDue.endsWith("{}")) { strFreqencyDue = ""; }
                        single.setDepartment(strFreqencyDue);

                        String strCompanyId = result.getProperty("intCompanyID").toString();
                        if (strCompanyId.endsWith("{}")) { strCompanyId = ""; }
                        single.setOwnerName(strCompanyId);

                        String strCompanyName = result.getProperty("strCompanyName").toString();
                        if (strCompanyName.endsWith("{}")) { strCompanyName = ""; }
                        single.setAddress(strCompanyName);

                        String strStatus = result.getProperty("strStatus").toString();
                        if (strStatus.endsWith("{}")) { strStatus = ""; }
                        single.setTitle(strStatus);

                        complianceFullDetails.add(single);
                    } else {
                        ComplianceListTask.errorMessage = strErrorMsg;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            ComplianceListTask.errorMessage = e.toString();
        }

        return complianceFullDetails;
    }

    /**
     * Lists all users as LabelValue pairs, with intUserID as first and UserName as second, both as
     * text and "" for empty elements. Stops at the first error row, with the text in
     * RequestsListTask.errorMessage.
     */
    public ArrayList<LabelValue> getAllUsers
            (String userName, String loginToken, String userId, String host, String userAccess) {
        ArrayList<LabelValue> allUsers =
                new ArrayList<LabelValue>();

        String namespace = "http://soap.example/";
        String methodName = "GetAllUsers";
        String soapAction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);

        PropertyInfo info1 = new PropertyInfo();
        info1.setName("LoginUserName"); info1.setValue(userName);
        request.addProperty(info1);

        PropertyInfo info2 = new PropertyInfo();
        info2.setName("UserAccessKey"); info2.setValue(loginToken);
        request.addProperty(info2);

        PropertyInfo info3 = new PropertyInfo();
        info3.setName("UserID"); info3.setValue(userId);
        request.addProperty(info3);

        PropertyInfo info6 = new PropertyInfo();
        info6.setName("token"); info6.setValue(userAccess);
        request.addProperty(info6);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport;
        transport = new HttpTransportSE(host, 60000);
        try {
            transport.call(soapAction, envelope);
            SoapObject response = (SoapObject) envelope.getResponse();

            if (response != null) {
                int size = response.getPropertyCount();

                String strErrorMsg;

                for (int i = 0; i < size; i++) {
                    SoapObject result = (SoapObject) response.getProperty(i);

                    strErrorMsg = result.getProperty("ErrorMsg").toString();
                    if (strErrorMsg.endsWith("{}")) {
                        // The numeric id is kept as a string in first rather than parsed, so a
                        // non-numeric value is stored as it is.
                        LabelValue entry = new LabelValue();

                        String temp = result.getProperty("intUserID").toString();
                        if (temp.endsWith("{}")) { temp = ""; }
                        entry.setFirst(temp);

                        temp = result.getProperty("UserName").toString();
                        if (temp.endsWith("{}")) { temp = ""; }
                        entry.setSecond(temp);

                        allUsers.add(entry);
                    } else {
                        RequestsListTask.errorMessage = strErrorMsg;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            RequestsListTask.errorMessage = e.toString();
        }

        return allUsers;
    }  //AllUsers

    /**
     * Same request and row mapping as getComplianceTaskDetailsList, but calls
     * GetComplianceDetailsList. A change to either mapping has to be repeated in the other. Stops
     * at the first error row, with the text in ComplianceListTask.errorMessage.
     */
    public ArrayList<ContractDetails> getComplianceDetailsList
            (String userName, String loginToken, String userId, String userAccess, String host, String status) {
        ArrayList<ContractDetails> complianceFullDetails =
                new ArrayList<ContractDetails>();

        String namespace = "http://soap.example/";
        String methodName = "GetComplianceDetailsList";
        String soapAction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);

        PropertyInfo info1 = new PropertyInfo();
        info1.setName("LoginUserName"); info1.setValue(userName);
        request.addProperty(info1);

        PropertyInfo info2 = new PropertyInfo();
        info2.setName("UserAccessKey"); info2.setValue(loginToken);
        request.addProperty(info2);

        PropertyInfo info3 = new PropertyInfo();
        info3.setName("UserID"); info3.setValue(userId);
        request.addProperty(info3);

        PropertyInfo info4 = new PropertyInfo();
        info4.setName("Status"); info4.setValue(status);
        request.addProperty(info4);

        PropertyInfo info5 = new PropertyInfo();
        info5.setName("token"); info5.setValue(userAccess);
        request.addProperty(info5);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport;
        transport = new HttpTransportSE(host, 60000);
        try {
            transport.call(soapAction, envelope);
            SoapObject response = (SoapObject) envelope.getResponse();

            if (response != null) {
                int size = response.getPropertyCount();
                for (int i = 0; i < size; i++) {
                    SoapObject result = (SoapObject) response.getProperty(i);

                    // The object is built before the error check, so an error row creates one that
                    // is never added.
                    ContractDetails single = new ContractDetails();
                    String strErrorMsg = result.getProperty("ErrorMsg").toString();
                    if (strErrorMsg.endsWith("{}")) {

                        String strComplianceId = result.getProperty("intComplianceID").toString();
                        try {
                            single.setContractId(Long.parseLong(strComplianceId));
                        } catch (NumberFormatException nfe) { }

                        String strClient = result.getProperty("ComplianceName").toString();
                        if (strClient.endsWith("{}")) { strClient = ""; }
                        single.setClientName(strClient);

                        String strTaskId = result.getProperty("intTaskID").toString();
                        if (strTaskId.endsWith("{}")) { strTaskId = ""; }
                        single.setNotes(strTaskId);

                        String strFrequenceId = result.getProperty("intTaskFrequencyId").toString();
                        if (strFrequenceId.endsWith("{}")) { strFrequenceId = ""; }
                        single.setStartDate(strFrequenceId);

                        String strTaskName = result.getProperty("TaskName").toString();
                        if (strTaskName.endsWith("{}")) { strTaskName = ""; }
                        single.setEndDate(strTaskName);

                        String strFreqencyDue = result.getProperty("dtFrequencyDueDate").toString();
                        if (strFreqencyDue.endsWith("{}")) { strFreqencyDue = ""; }
                        single.setDepartment(strFreqencyDue);

                        String strCompanyId = result.getProperty("intCompanyID").toString();
                        if (strCompanyId.endsWith("{}")) { strCompanyId = ""; }
                        single.setOwnerName(strCompanyId);

                        String strCompanyName = result.getProperty("strCompanyName").toString();
                        if (strCompanyName.endsWith("{}")) { strCompanyName = ""; }
                        single.setAddress(strCompanyName);

                        String strStatus = result.getProperty("strStatus").toString();
                        if (strStatus.endsWith("{}")) { strStatus = ""; }
                        single.setTitle(strStatus);

                        complianceFullDetails.add(single);
                    } else {
                        ComplianceListTask.errorMessage = strErrorMsg;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            ComplianceListTask.errorMessage = e.toString();
        }

        return complianceFullDetails;
    }

    /**
     * Fetches one compliance record by ComplianceID. The reply is a single text value, not rows,
     * so it is stored unparsed as the reference of one ContractDetails in a one-element list. An
     * empty-element reply is still added, while " Something went wrong!" goes to
     * LoadingActivity.errorMessage. Exceptions go to ContractDetailsTask.errorMessage instead, and
     * a null reply gives an empty list.
     */
    public ArrayList<ContractDetails> getComplianceDetails(String userName, String loginToken, String userId, String complianceId, String userAccess, String host) {
        ArrayList<ContractDetails> complianceFullDetails =
                new ArrayList<ContractDetails>();

        String namespace = "http://soap.example/";
        String methodName = "GetComplianceDetails";
        String soapAction = namespace + methodName;
        SoapObject request = new SoapObject(namespace, methodName);

        PropertyInfo info1 = new PropertyInfo();
        info1.setName("LoginUserName"); info1.setValue(userName);
        request.addProperty(info1);

        PropertyInfo info2 = new PropertyInfo();
        info2.setName("UserAccessKey"); info2.setValue(loginToken);
        request.addProperty(info2);

        PropertyInfo info3 = new PropertyInfo();
        info3.setName("UserID"); info3.setValue(userId);
        request.addProperty(info3);

        PropertyInfo info4 = new PropertyInfo();
        info4.setName("ComplianceID"); info4.setValue(complianceId);
        request.addProperty(info4);

        PropertyInfo info5 = new PropertyInfo();
        info5.setName("token"); info5.setValue(userAccess);
        request.addProperty(info5);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport;
        transport = new HttpTransportSE(host, 60000);
        try {
            transport.call(soapAction, envelope);
            // A reply made of rows rather than a primitive makes this cast throw, so the list
            // comes back empty with the exception in ContractDetailsTask.errorMessage.
            SoapPrimitive response = (SoapPrimitive)envelope.getResponse();

            if (response != null) {
                String strResponse = response.toString();
                if (strResponse.endsWith("{}")) {
                    LoadingActivity.errorMessage = " Something went wrong!";
                }

                ContractDetails single = new ContractDetails();

                // The whole reply text is stored as the reference, including an empty-element
                // text, so callers must parse or check it themselves.
                single.setReference(strResponse);

                complianceFullDetails.add(single);
            }
        } catch (Exception e) {
            ContractDetailsTask.errorMessage = e.toString();
        }

        return complianceFullDetails;
    }
}
