/*
 * Shows one compliance task across three swipeable tabs: a read-only details page built from a
 * JSON string, an update form for status, remark, dates and responsible users, and a history list.
 * The activity and its static nested fragments and dialogs share state through static fields.
 * onCreate stores the intent ids and the instance, each fragment binds its views into the static
 * view fields and starts its own background load, and the results come back through the listener
 * callbacks the activity implements. The form reload must finish before the user list is
 * requested, and the user list must arrive before responsible persons can be picked. Saving runs
 * from a menu action shown only on the update tab and, when the server answers with a positive id,
 * finishes with RESULT_OK.
 */
package startv.cld;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import startv.cld.tasks.ComplianceListTask;
import startv.cld.tasks.ComplianceUpdateTask;
import startv.cld.tasks.ContractDetails;
import startv.cld.tasks.ContractDetailsReloadTask;
import startv.cld.tasks.ContractDetailsTask;
import startv.cld.tasks.LabelValue;
import startv.cld.tasks.RequestsListTask;
import startv.cld.ui.ContractHistoryAdapter;
import startv.cld.utilities.AppUtils;

/**
 * Serves as the listener for every background task and the history adapter, so all results land in
 * this one object and act on the shared static fields below.
 */
public class UpdateComplianceActivity extends BaseActivity implements ViewPager.OnPageChangeListener,ContractHistoryAdapter.OnHistoryActionListener,
        ComplianceUpdateTask.ComplianceUpdateListener,ContractDetailsTask.ContractDetailsListener,ContractDetailsReloadTask.ContractDetailsReloadListener,
        ComplianceListTask.ComplianceListener,RequestsListTask.RequestsListListener {
    /**
     * Set in onCreate. The static nested fragments have no reference to an outer object, so they
     * pass this field as the listener when they start the history and user-list tasks.
     */
    private static UpdateComplianceActivity instance;

    /**
     * Assigned only in UpdateFragment.onCreateView and null until that view exists. The reload
     * callback, the save action and the dialogs all reach the form through these fields.
     */
    private static LinearLayout completedDateLayout;
    private static LinearLayout exceptionLayout;
    private static TextView taskNameText;
    private static TextView complianceNameText;
    private static TextView creationDateText;
    private static TextView responsiblePersonText;
    private static Button dueDateButton;
    private static Button completedDateButton;
    private static EditText remarkEdit;
    private static RadioButton inProgressRadio;
    private static RadioButton completedRadio;
    private static RadioButton assignRadio;
    private static RadioGroup statusRadioGroup;
    private static CheckBox withExceptionCheck;

    private static TextView addUserText;

    /**
     * The title and details fields are bound by DetailsFragment, and the not-found text by
     * HistoryFragment.
     */
    private static TextView contractTitleText;
    private static TextView contractDetailsText;
    private static TextView historyNotFoundText;

    /**
     * One dialog handle shared by the initial form load and by saving. Whichever callback arrives
     * next dismisses it, and the null check covers callbacks that run before any dialog has been
     * shown.
     */
    private static ProgressDialog progressDialog;
    private static RecyclerView historyRecycler;
    private static ProgressBar historyProgress;

    /**
     * Each task field holds its task while it runs and is reset to null in the matching callback.
     * Only saveTask is checked: while it is non-null, a second tap on save does nothing.
     */
    private static ComplianceUpdateTask saveTask;
    private static ContractDetailsTask contractTask;
    private static ContractDetailsReloadTask taskLoadTask;
    private static ComplianceListTask historyTask;
    private static RequestsListTask userLoadTask;

    /**
     * Stays null until onRequestsLoaded receives a non-empty list. The add-user button checks it
     * before it opens the selection dialog.
     */
    private static ArrayList<LabelValue> users;
    /**
     * The user ids sent with every save. The form reload fills it, and the dialog's Add button
     * replaces its whole contents.
     */
    private static ArrayList<String> selectedUserIds;

    /**
     * One calendar shared by both date pickers. Each picker opens on the last date set here, even
     * when that date was rejected as a future completed date.
     */
    private static Calendar calendar;
    private static SimpleDateFormat dateFormat;

    private SectionsPagerAdapter pagerAdapter;
    private ContractHistoryAdapter historyAdapter;
    private ViewPager viewPager;

    private MenuItem saveMenuItem;

    /**
     * Filled from the intent extras in onCreate. selectedStatus holds the label of the checked
     * radio button, and the save action compares it with "Assign", "In Progress" and "Completed".
     */
    private static long complianceId;
    private static String complianceStatus = "";
    private static String taskFrequencyId = "";
    private static String selectedStatus = "";
    /**
     * When the "source" extra is missing, getString's default is the field's current value.
     * Because the field is static, a value left by an earlier instance is kept.
     */
    private static String source;

    /**
     * Page scroll events are not used. Only onPageSelected reacts to paging.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * A response with no error message and code "0" is either a message for the user or the saved
     * record's id. For example, "42" parses to 42, which is greater than 0, so the activity sets
     * the sync flag, reports RESULT_OK and closes. A non-numeric reply that AppUtils does not
     * treat as a message leaves id at 0 and shows the retry toast.
     */
    @Override
    public void onComplianceUpdated(String responseMessage, String errorMessage, String errorCode) {
        // Cleared before anything else, so the save action accepts a new attempt whatever the
        // outcome.
        saveTask = null;

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if(errorMessage.length()==0){
            if(errorCode.equals("0")){
                if(AppUtils.isMessage(responseMessage)){
                    Toast.makeText(UpdateComplianceActivity.this, responseMessage, Toast.LENGTH_LONG).show();

                    // A message that mentions a session also triggers a session refresh after it
                    // is shown.
                    if(responseMessage.toLowerCase().contains("session")){
                        new SessionRefreshTask().execute();
                    }
                }else{
                    int id = 0;

                    try{
                        // A reply that does not parse keeps id at 0, which falls into the failure
                        // toast below.
                        id = Integer.parseInt(responseMessage);
                    }catch (NumberFormatException e){}

                    if(id > 0){
                        AppController.isSyncing = true;
                        setResult(Activity.RESULT_OK);
                        finish();
                    }else{
                        Toast.makeText(UpdateComplianceActivity.this, "Compliance could not saved, try again!", Toast.LENGTH_SHORT).show();
                    }
                }

            }else{
                // Any non-"0" code starts a session refresh without telling the user anything.
                new SessionRefreshTask().execute();
            }
        }else{
            Toast.makeText(UpdateComplianceActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides the spinner in every case. A non-empty list gets a new adapter that replaces the old
     * one. An empty list or a non-session error shows a message in the not-found text, and tapping
     * that text reloads through HistoryFragment.onClick.
     */
    @Override
    public void onCompliancesLoaded(ArrayList<ContractDetails> complianceList, String errorMessage, String errorCode) {
        historyProgress.setVisibility(View.GONE);
        historyTask = null;

        if(errorMessage.length()==0){
            if(errorCode.equals("0")){
                if(complianceList.size() > 0){
                    historyNotFoundText.setVisibility(View.GONE);
                    historyRecycler.setVisibility(View.VISIBLE);
                    historyAdapter = null;
                    historyAdapter = new ContractHistoryAdapter(complianceList,this);
                    historyRecycler.setAdapter(historyAdapter);
                }else{
                    historyNotFoundText.setText("No History Found !");
                    historyNotFoundText.setVisibility(View.VISIBLE);
                    historyRecycler.setVisibility(View.GONE);
                }
            }else{
                new SessionRefreshTask().execute();
            }
        }else{
            // Only errors that mention a session refresh the session. Any other error text is
            // shown in place of the list.
            if(errorMessage.toLowerCase().contains("session")){
                Toast.makeText(this, errorMessage,Toast.LENGTH_SHORT).show();
                new SessionRefreshTask().execute();
            }else{
                historyNotFoundText.setText(errorMessage);
                historyNotFoundText.setVisibility(View.VISIBLE);
                historyRecycler.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tapping a history row does nothing here.
     */
    @Override
    public void onHistorySelected(ContractDetails contractItem) {

    }

    /**
     * The save action is only visible on index 1, the UPDATE TASK page. The null checks cover page
     * events that arrive before onCreateOptionsMenu has run.
     */
    @Override
    public void onPageSelected(int position) {
        if (position == 1 && saveMenuItem != null) {
            saveMenuItem.setVisible(true);
        } else if (saveMenuItem != null) {
            saveMenuItem.setVisible(false);
        }
    }

    /**
     * Fills the update form from the reloaded task, then starts the user-list load. A non-session
     * error closes the activity. A session error only refreshes the session and leaves the form
     * empty.
     */
    @Override
    public void onContractDetailsReloaded(ArrayList<ContractDetails> contractList, String errorMessage, String errorCode) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        taskLoadTask = null;

        if(errorMessage.length()==0){
            if(errorCode.equals("0")){
                if(contractList != null){

                    // Each entry overwrites the same fields, so with several entries the last
                    // one's values remain.
                    for(int i=0;i<contractList.size();i++) {
                        ContractDetails contractDetails = contractList.get(i);

                        complianceNameText.setText(contractDetails.getClientName());
                        taskNameText.setText(contractDetails.getEndDate());
                        creationDateText.setText(contractDetails.getSignedDate());

                        // Cleared first, so the ids parsed below replace the ids from any earlier
                        // entry or earlier reload.
                        selectedUserIds.clear();
                        // A comma-separated name list becomes one name per line with a leading
                        // newline. For example, "x,y" becomes "\nx\ny", the same shape
                        // UserSelectDialog writes. An empty list leaves the field empty.
                        String [] labelList = contractDetails.getRegion().split(",");
                        String names = "";
                        for(String name:labelList){
                            if(!name.isEmpty()) names = names+"\n"+name;
                        }
                        responsiblePersonText.setText(names);
                        // Empty pieces are skipped. For example, "5,,7" yields the ids "5" and
                        // "7".
                        String [] userIds = contractDetails.getLabel().split(",");
                        for(String userId:userIds){
                            if(!userId.isEmpty()) selectedUserIds.add(userId);
                        }

                        // Status code "A" shows all three choices with Assign checked. "I" or "R"
                        // hides Assign and checks In Progress. Any other code checks Completed and
                        // shows the completed-date and exception rows.
                        if(contractDetails.getTitle().equals("A")){
                            assignRadio.setChecked(true);
                            completedRadio.setChecked(false);
                            inProgressRadio.setChecked(false);
                            assignRadio.setVisibility(View.VISIBLE);
                            completedRadio.setVisibility(View.VISIBLE);
                            inProgressRadio.setVisibility(View.VISIBLE);
                            completedDateLayout.setVisibility(View.INVISIBLE);
                            exceptionLayout.setVisibility(View.INVISIBLE);
                        }
                        else if(contractDetails.getTitle().equals("I") || contractDetails.getTitle().equals("R")){
                            assignRadio.setChecked(false);
                            completedRadio.setChecked(false);
                            inProgressRadio.setChecked(true);
                            assignRadio.setVisibility(View.GONE);
                            completedRadio.setVisibility(View.VISIBLE);
                            inProgressRadio.setVisibility(View.VISIBLE);
                            completedDateLayout.setVisibility(View.INVISIBLE);
                            exceptionLayout.setVisibility(View.INVISIBLE);
                        }
                        else{
                            assignRadio.setChecked(false);
                            completedRadio.setChecked(true);
                            inProgressRadio.setChecked(false);
                            assignRadio.setVisibility(View.GONE);
                            completedRadio.setVisibility(View.VISIBLE);
                            inProgressRadio.setVisibility(View.VISIBLE);
                            completedDateLayout.setVisibility(View.VISIBLE);
                            exceptionLayout.setVisibility(View.VISIBLE);
                        }
                        // Reads back the label of the checked button, so the save action takes the
                        // branch that matches what the form shows.
                        int selected = statusRadioGroup.getCheckedRadioButtonId();
                        RadioButton radioButton = (RadioButton) statusRadioGroup.findViewById(selected);
                        selectedStatus = (String)radioButton.getText();
                        remarkEdit.setText(contractDetails.getEmail());
                        String completedDate = contractDetails.getValue();
                        // An empty completed date clears the button text. The Completed save
                        // branch treats empty text as missing.
                        if(completedDate.equals("") || completedDate.equals(null)){
                            completedDateButton.setText("");
                        }else {
                            completedDateButton.setText(contractDetails.getValue());
                        }
                        // The due date is shown as the button's label, and saving reads it back
                        // from there.
                        dueDateButton.setText(contractDetails.getPhone());
                    }

                    // Users are requested only after a successful reload. Until they arrive, the
                    // add-user button reports that no users were found.
                    userLoadTask = new RequestsListTask(instance);
                    userLoadTask.execute();

                }else{
                    Toast.makeText(this, "Empty response!", Toast.LENGTH_LONG).show();
                }
            }else{
                new SessionRefreshTask().execute();
            }
        }else{
            if(errorMessage.toLowerCase().contains("session")){
                Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();

                new SessionRefreshTask().execute();
            }else{
                Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Only the first entry is used. Its getReference string is parsed as a JSON object, and each
     * key/value pair becomes "key : value". For example, {"Compliance Name":"X","Due":"Y"} puts
     * "Compliance Name : X" in the title and appends "\nDue : Y" to the details. Text that does
     * not parse is logged, and whatever was appended so far stays.
     */
    @Override
    public void onContractDetailsLoaded(ArrayList<ContractDetails> contractList, String errorMessage, String errorCode) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        contractTask = null;

        if(errorMessage.length()==0){
            if(errorCode.equals("0")){
                if(contractList != null){
                    // The title is cleared before appending so it holds only this response. The
                    // details text is cleared in DetailsFragment.onCreateView.
                    contractTitleText.setText("");

                    try{
                        JSONObject obj = new JSONObject(contractList.get(0).getReference());
                        Iterator<String> keys = obj.keys();

                        String key;
                        Object data;

                        while (keys.hasNext()){
                            key = keys.next();
                            data = obj.get(key);

                            if(key.contains("Compliance Name")){
                                contractTitleText.append(key + " : "+data);
                            }else{
                                contractDetailsText.append("\n"+key + " : "+data);
                            }
                        }
                    }catch(JSONException e){
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(this, "Empty response!", Toast.LENGTH_LONG).show();
                }
            }else{
                new SessionRefreshTask().execute();
            }
        }else{
            if(errorMessage.toLowerCase().contains("session")){
                Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();

                new SessionRefreshTask().execute();
            }else{
                Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Keeps the list only when it has entries. An empty list leaves users as before, which is null
     * on a first load. Errors that do not mention a session are ignored.
     */
    @Override
    public void onRequestsLoaded(ArrayList<LabelValue> userList, String errorMessage, String errorCode) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        userLoadTask = null;

        if(errorMessage.length()==0){
            if(errorCode.equals("0")){
                if(userList.size() > 0){
                    users = userList;
                }
            }else{
                new SessionRefreshTask().execute();
            }
        }else{
            if(errorMessage.toLowerCase().contains("session")){
                Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
                new SessionRefreshTask().execute();
            }
        }
    }

    /**
     * Adds nothing to the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Order matters here. instance and calendar are set before any fragment can need them, and the
     * intent extras fill the static ids that every fragment passes to its load task.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_edit);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        calendar = Calendar.getInstance();
        instance = this;

        Bundle extras = getIntent().getExtras();

        if(extras != null){
            // Unboxed from the raw extra, so "compliance_id" must be stored as a long for this
            // cast to work.
            complianceId = (long)extras.get("compliance_id");
            taskFrequencyId = extras.getString("task_frequency_id","");
            complianceStatus = extras.getString("compliance_status","");
            source = extras.getString("source",source);
        }

        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // Both date buttons format their chosen dates with this shared format.
        dateFormat = AppController.getInstance().getDateFormat();

        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        selectedUserIds = new ArrayList<>();

        // Layout Division Line Color Change
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // The first child of the TabLayout is expected to be the tab strip. The instanceof check
        // leaves other layouts alone.
        View root = tabLayout.getChildAt(0);

        if (root instanceof LinearLayout) {
            ((LinearLayout) root).setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

            GradientDrawable drawable;
            drawable = new GradientDrawable();
            drawable.setColor(Color.LTGRAY);

            // A 2 by 1 pixel light gray shape serves as a thin divider between tabs, and the
            // padding of 35 shortens it at the top and bottom.
            drawable.setSize(2, 1);

            ((LinearLayout) root).setDividerPadding(35);
            ((LinearLayout) root).setDividerDrawable(drawable);
        }
        // Routes page changes to onPageSelected, which toggles the save action.
        viewPager.setOnPageChangeListener(this);
        // set off-screen limit
        viewPager.setOffscreenPageLimit(3);
    }

    /**
     * The save item starts hidden. onPageSelected shows it on the update page.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu,menu);

        saveMenuItem = menu.findItem(R.id.action_save);
        saveMenuItem.setVisible(false);
        return true;
    }

    /**
     * Up navigation closes the screen. Save runs only when no save is in progress. The selected
     * status picks the code sent to the server: "A", "I" or "Y". Every status needs a remark and
     * at least one responsible person, and Completed also needs a completed date. The other two
     * statuses send "NA" in place of the completed date. When selectedStatus matches none of the
     * three labels, the tap does nothing but is still consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        String complianceFrequencyId;
        if (id == android.R.id.home) {
            // action bar back arrow clicked
            finish();
            return true;
        } else if (id == R.id.action_save) {
            // Save menu item clicked
            if (saveTask == null) {
                // The encoded task frequency id identifies the record being updated.
                complianceFrequencyId = AppUtils.encodeId(String.valueOf(taskFrequencyId));

                if (selectedStatus.equals("Assign")) {
                    // The responsible person text is filled only by the reload or by the dialog's
                    // Add button, so an empty text means no users have been chosen.
                    if (!remarkEdit.getText().toString().equals("") && !responsiblePersonText.getText().toString().equals("")) {
                        progressDialog = ProgressDialog.show(UpdateComplianceActivity.this, "", "Saving Compliance Details...", true);
                        progressDialog.setCancelable(false);

                        saveTask = new ComplianceUpdateTask(UpdateComplianceActivity.this, complianceFrequencyId, "A", remarkEdit.getText().toString(), "NA", dueDateButton.getText().toString(),selectedUserIds,withExceptionCheck.isChecked());
                        saveTask.execute();
                    }else {
                        // Both checks run, so a form missing both values marks both fields and
                        // shows two toasts.
                        if(remarkEdit.getText().toString().equals("")){
                            remarkEdit.setError("Enter Remark");
                            Toast.makeText(UpdateComplianceActivity.this, "Enter Remark", Toast.LENGTH_SHORT).show();
                        }
                        if(responsiblePersonText.getText().toString().equals("")){
                            responsiblePersonText.setError("At least one Responsible Person should be added");
                            Toast.makeText(UpdateComplianceActivity.this, "At least one Responsible Person should be added", Toast.LENGTH_SHORT).show();
                        }
                    }
                }else if(selectedStatus.equals("In Progress")){
                    if (!remarkEdit.getText().toString().equals("") && !responsiblePersonText.getText().toString().equals("")) {
                        progressDialog = ProgressDialog.show(UpdateComplianceActivity.this, "", "Saving Compliance Details...", true);
                        progressDialog.setCancelable(false);

                        saveTask = new ComplianceUpdateTask(UpdateComplianceActivity.this, complianceFrequencyId, "I", remarkEdit.getText().toString(), "NA", dueDateButton.getText().toString(),selectedUserIds,withExceptionCheck.isChecked());
                        saveTask.execute();
                    }else {
                        if(remarkEdit.getText().toString().equals("")){
                            remarkEdit.setError("Enter Remark");
                            Toast.makeText(UpdateComplianceActivity.this, "Enter Remark", Toast.LENGTH_SHORT).show();
                        }
                        if(responsiblePersonText.getText().toString().equals("")){
                            responsiblePersonText.setError("At least one Responsible Person should be added");
                            Toast.makeText(UpdateComplianceActivity.this, "At least one Responsible Person should be added", Toast.LENGTH_SHORT).show();
                        }
                    }
                }else if(selectedStatus.equals("Completed")){
                    // Completed is the only status that sends the picked completed date instead of
                    // "NA".
                    if (!remarkEdit.getText().toString().equals("") && !responsiblePersonText.getText().toString().equals("") && !completedDateButton.getText().equals("")) {
                        progressDialog = ProgressDialog.show(UpdateComplianceActivity.this, "", "Saving Compliance Details...", true);
                        progressDialog.setCancelable(false);

                        saveTask = new ComplianceUpdateTask(UpdateComplianceActivity.this, complianceFrequencyId, "Y", remarkEdit.getText().toString(), completedDateButton.getText().toString(), dueDateButton.getText().toString(),selectedUserIds,withExceptionCheck.isChecked());
                        saveTask.execute();
                    }else {
                        if(remarkEdit.getText().toString().equals("")){
                            remarkEdit.setError("Enter Remark");
                            Toast.makeText(UpdateComplianceActivity.this, "Enter Remark", Toast.LENGTH_SHORT).show();
                        }
                        if(responsiblePersonText.getText().toString().equals("")){
                            responsiblePersonText.setError("At least one Responsible Person should be added");
                            Toast.makeText(UpdateComplianceActivity.this, "At least one Responsible Person should be added", Toast.LENGTH_SHORT).show();
                        }
                        if(completedDateButton.getText().equals("")){
                            completedDateButton.setError("Enter Completed Date");
                            Toast.makeText(UpdateComplianceActivity.this, "Enter Completed Date", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Works on a copy of the shared ids, so Cancel leaves the form unchanged. For example, with
     * users (1,a) and (2,b) and selected ids ["2"], the list shows names [a, b] with checks
     * [false, true]. The dialog needs users to be loaded, which the add-user button checks first.
     */
    public static class UserSelectDialog extends android.support.v4.app.DialogFragment {
        private ArrayList<String> selectedIds;
        private ArrayList<String> selectedNames;

        @SuppressLint("NewApi")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            selectedNames = new ArrayList<>();
            selectedIds = new ArrayList<>();
            selectedIds.addAll(selectedUserIds);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(false);

            // Both arrays follow the order of users, so a click at index i maps back to
            // users.get(i).
            boolean[] stateArray = new boolean[users.size()];
            String[] userNames = new String[users.size()];

            LabelValue item;
            int index = 0;

            for (Iterator iterator = users.iterator(); iterator.hasNext(); ) {
                item = (LabelValue) iterator.next();

                userNames[index] = item.getSecond();

                // Names already chosen are collected in list order, so the text written by Add
                // starts with them.
                if (selectedIds.contains(item.getFirst())) {
                    stateArray[index] = true;
                    selectedNames.add(item.getSecond());
                } else {
                    stateArray[index] = false;
                }

                ++index;
            }

            builder.setMultiChoiceItems(userNames, stateArray, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i, boolean selected) {
                    LabelValue item = users.get(i);

                    if(selected) {
                        // Guards against the same user being added twice.
                        if(!selectedIds.contains(item.getFirst())) {
                            selectedIds.add(item.getFirst());
                            selectedNames.add(item.getSecond());
                        }
                    } else {
                        selectedIds.remove(item.getFirst());
                        // Names are removed by value, so the first name equal to this one is
                        // dropped.
                        selectedNames.remove(item.getSecond());
                    }
                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) { }
            }).setPositiveButton("Add", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Add replaces the shared ids and rewrites the text as one name per line with
                    // a leading newline, for example "\na\nb". An empty selection keeps the old
                    // values and only shows a toast.
                    if(selectedIds.size() > 0) {
                        selectedUserIds.clear();
                        selectedUserIds.addAll(selectedIds);

                        String responsiblePerson ="";
                        for (String name: selectedNames){
                            responsiblePerson = responsiblePerson+"\n"+name;
                        }
                        responsiblePersonText.setText(responsiblePerson);
                    } else {
                        Toast.makeText(getActivity(), "Select user!", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            return builder.create();
        }
    }

    /**
     * One class serves both date buttons. The tag given to show() decides which button receives
     * the result.
     */
    public static class DatePickerFragment extends android.support.v4.app.DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Start the picker at the stored calendar date
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // Calendar months are zero-based, the same as DatePickerDialog, so the value is passed
            // straight through.
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * set() changes only the day, so the shared calendar keeps its time of day. The limit is
         * the start of tomorrow. For example, on the 10th, picking the 10th passes, while picking
         * the 11th at any time after midnight is later than the 11th at 00:00 and is rejected. Due
         * dates have no limit.
         */
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            // store the selected date
            calendar.set(year, month, day);

            Calendar presentDate = Calendar.getInstance();
            presentDate.set(Calendar.HOUR_OF_DAY, 0);
            presentDate.set(Calendar.MINUTE, 0);
            presentDate.set(Calendar.SECOND, 0);
            presentDate.set(Calendar.MILLISECOND, 0);
            presentDate.add(Calendar.DATE,1);

            // A rejected completed date clears the button, so the Completed save branch asks for a
            // date again.
            if(getTag().equals("date_picker_btnCompletedDate")) {
                if(calendar.getTimeInMillis() > presentDate.getTimeInMillis()){
                    Toast.makeText(getActivity(), "Future date is not allowed!", Toast.LENGTH_LONG).show();
                    completedDateButton.setText("");
                    completedDateButton.setError("Future date is not allowed!");
                }else{
                    completedDateButton.setText(dateFormat.format(calendar.getTime()));
                }
            } else if(getTag().equals("date_picker_btnDueDate")){
                dueDateButton.setText(dateFormat.format(calendar.getTime()));
            }
        }
    }

    /**
     * Three fixed pages: details, the update form and the history.
     */
    class SectionsPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
        private String title = "";

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            title = "DETAILS";
        }

        /**
         * Returns a new fragment for each position from 0 to 2. The pager asks only for positions
         * below getCount.
         */
        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            android.support.v4.app.Fragment fragment = null;
            if (position == 0) {
                fragment = new DetailsFragment();
            } else if(position == 1){
                fragment = new UpdateFragment();
            } else if (position == 2) {
                fragment = new HistoryFragment();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

        /**
         * Tab labels follow the same order as getItem.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "DETAILS";

                case 1:
                    return "UPDATE TASK";

                case 2:
                    return "TASK HISTORY";
            }

            return null;
        }
    }

    /**
     * Each time its view is created, it binds the detail views and starts a new details load,
     * which the activity handles in onContractDetailsLoaded.
     */
    public static class DetailsFragment extends android.support.v4.app.Fragment {
        public static View rootView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.fragment_update_contract, container, false);
            contractTitleText = (TextView) rootView.findViewById(R.id.contract_title);
            contractDetailsText = (TextView) rootView.findViewById(R.id.contract_details);
            // Cleared here because onContractDetailsLoaded only appends to this text.
            contractDetailsText.setText("");

            // The encoded compliance id from the intent selects the record to describe.
            String encodedId = AppUtils.encodeId(String.valueOf(complianceId));

            contractTask = new ContractDetailsTask(getActivity(), encodedId);
            contractTask.execute();

            return rootView;
        }
    }

    /**
     * Binds every form view into the shared static fields, hides the exception row until a status
     * is known, then starts the form reload under a blocking progress dialog.
     */
    public static class UpdateFragment extends android.support.v4.app.Fragment implements View.OnClickListener {
        public static View rootView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.fragment_compliances_update, container, false);
            completedDateLayout = (LinearLayout) rootView.findViewById(R.id.completedDateLayout);
            exceptionLayout = (LinearLayout) rootView.findViewById(R.id.withExeptionLayout);
            // The reload and the status listener later switch this row between VISIBLE and
            // INVISIBLE.
            exceptionLayout.setVisibility(View.GONE);
            withExceptionCheck = (CheckBox) rootView.findViewById(R.id.chkWithExeption);
            complianceNameText=(TextView)rootView.findViewById(R.id.txtComplianceName);
            taskNameText=(TextView)rootView.findViewById(R.id.txtTaskName);
            creationDateText=(TextView)rootView.findViewById(R.id.txtCreationDate);
            dueDateButton = (Button)rootView.findViewById(R.id.btnDueDate);
            responsiblePersonText =(TextView)rootView.findViewById(R.id.edtResponsiblePerson);
            addUserText = (TextView) rootView.findViewById(R.id.btnAddUser);
            inProgressRadio = (RadioButton) rootView.findViewById(R.id.rdInProgress);
            completedRadio = (RadioButton)rootView.findViewById(R.id.rdCompleted);
            assignRadio = (RadioButton)rootView.findViewById(R.id.rdAssign);
            statusRadioGroup = (RadioGroup)rootView.findViewById(R.id.radioGroup);
            remarkEdit = (EditText) rootView.findViewById(R.id.edtRemark);
            completedDateButton = (Button)rootView.findViewById(R.id.btnCompletedDate);

            dueDateButton.setOnClickListener(this);
            completedDateButton.setOnClickListener(this);

            addUserText.setOnClickListener(this);
            responsiblePersonText.setOnClickListener(this);

            // Keeps selectedStatus and the visibility of the date and exception rows in step with
            // the user's choice. The two rows appear only for Completed, the same as after a
            // reload.
            statusRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    int selected = group.getCheckedRadioButtonId();
                    RadioButton radioButton = (RadioButton) statusRadioGroup.findViewById(selected);
                    selectedStatus = (String)radioButton.getText();

                    // The with-exception row shows with the completed date, as the reload shows it.
                    if(selectedStatus.equals("Assign")) {
                        completedDateLayout.setVisibility(View.INVISIBLE);
                        exceptionLayout.setVisibility(View.INVISIBLE);
                    }
                    else if(selectedStatus.equals("In Progress")){
                        completedDateLayout.setVisibility(View.INVISIBLE);
                        exceptionLayout.setVisibility(View.INVISIBLE);
                    }
                    else if(selectedStatus.equals("Completed")){
                        completedDateLayout.setVisibility(View.VISIBLE);
                        exceptionLayout.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Not cancelable. It stays up until a reload or later callback dismisses it.
            progressDialog = ProgressDialog.show(getActivity(), "", "Initializing...", true);
            progressDialog.setCancelable(false);

            String encodedId = AppUtils.encodeId(String.valueOf(taskFrequencyId));

            taskLoadTask = new ContractDetailsReloadTask(getActivity(), encodedId);
            taskLoadTask.execute();

            return rootView;
        }

        /**
         * The tag passed to show() is what DatePickerFragment compares to find its target button.
         * The user dialog opens only after the user list has loaded.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btnDueDate:
                    android.support.v4.app.DialogFragment datePickerFragment = new DatePickerFragment();
                    datePickerFragment.show(getActivity().getSupportFragmentManager(), "date_picker_btnDueDate");
                    break;
                case R.id.btnCompletedDate:
                    android.support.v4.app.DialogFragment dateFragment = new DatePickerFragment();
                    dateFragment.show(getActivity().getSupportFragmentManager(), "date_picker_btnCompletedDate");
                    break;
                case R.id.btnAddUser:
                    if (users != null) {
                        android.support.v4.app.DialogFragment userFragment = new UserSelectDialog();
                        userFragment.show(getFragmentManager(), "CheckBoxFragment");
                    } else {
                        Toast.makeText(getActivity(), "No users found!", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    /**
     * Starts the history load each time its view is created. The activity receives the result in
     * onCompliancesLoaded.
     */
    public static class HistoryFragment extends android.support.v4.app.Fragment implements View.OnClickListener {
        public static View rootView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.fragment_matter_history, container, false);

            historyRecycler = (RecyclerView)rootView.findViewById(R.id.matter_history_recyclerView);
            historyNotFoundText = (TextView) rootView.findViewById(R.id.not_found);

            historyNotFoundText.setOnClickListener(this);
            historyProgress = (ProgressBar) rootView.findViewById(R.id.history_progress);
            historyRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

            String encodedId = AppUtils.encodeId(String.valueOf(taskFrequencyId));

            // The status, encoded task frequency id and source from the intent select the history
            // to list.
            historyTask = new ComplianceListTask(instance, complianceStatus,encodedId,source);
            historyTask.execute();

            return rootView;
        }

        /**
         * Tapping the not-found text retries the load. The spinner shown here is hidden again in
         * onCompliancesLoaded.
         */
        @Override
        public void onClick(View v) {
            historyRecycler.setVisibility(View.GONE);
            historyNotFoundText.setVisibility(View.GONE);
            historyProgress.setVisibility(View.VISIBLE);

            String encodedId = AppUtils.encodeId(String.valueOf(taskFrequencyId));

            historyTask = new ComplianceListTask(instance, complianceStatus,encodedId,source);
            historyTask.execute();
        }
    }
}
