/*
 * Shows one contract on two tabs, a details tab and an action history tab, and in update mode lets
 * the user submit a status, remark and approver for it. onCreate reads the intent extras into
 * static fields before the pager builds the tabs. DetailsFragment then shows a blocking progress
 * dialog and starts a load. In update mode the approver list loads first, and onApproversLoaded
 * fills the spinner and starts the details load. onContractLoaded closes the dialog.
 * HistoryFragment loads the history on its own, and the save menu item runs ContractUpdateTask,
 * whose callback closes the screen with RESULT_OK when the server returns a positive numeric id.
 */
package startv.cld;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import startv.cld.tasks.ApproverInfo;
import startv.cld.tasks.ApproverListTask;
import startv.cld.tasks.ContractDetailsTask2;
import startv.cld.tasks.ContractItem;
import startv.cld.tasks.ContractUpdateTask;
import startv.cld.tasks.ContractsListTask;
import startv.cld.ui.ActionHistoryAdapter;
import startv.cld.utilities.AppUtils;

/**
 * The four task callbacks below end in one of three ways: they update the views, they start
 * LogoutTask, or they finish the screen. Which one depends on errorMessage, responseStatus and
 * whether errorMessage mentions "session".
 */
public class UpdateContractActivity extends BaseActivity implements ViewPager.OnPageChangeListener, ActionHistoryAdapter.OnActionHistoryListener, ContractUpdateTask.ContractUpdateListener,
        ApproverListTask.ApproverListener, ContractDetailsTask2.ContractDetailsListener, ContractsListTask.ContractsListListener {
    private UpdateContractActivity.SectionsPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    private MenuItem saveItem;
    /**
     * Non-null only while a save request is running; onOptionsItemSelected refuses a second save
     * until onContractUpdated clears it.
     */
    private ContractUpdateTask saveTask;

    // Views and tasks are shared with the static tab fragments below; onDestroy clears them
    private static UpdateContractActivity instance;
    /**
     * Taken from the "update_contract" extra, default false; it decides the first tab's title,
     * whether the form and save item show, and whether approvers load before details.
     */
    private static boolean isUpdate;
    /**
     * After approvers load, index 0 holds a "Select Approver" placeholder, so a spinner position
     * is also an index into this list.
     */
    private static ArrayList<ApproverInfo> approvers;
    private static Spinner approverSpinner;
    private static TextView statusLabel, remarkLabel, approverLabel, contractTitleView, contractDetailsView;
    private static RadioGroup statusGroup;
    private static EditText remarkView;
    private static ProgressDialog progressDialog;
    /**
     * Always passed through AppUtils.convertId before it is sent with any request.
     */
    private static long contractId;
    private static String contractStatus = "";
    private static ApproverListTask approversTask;
    private static ContractDetailsTask2 contractTask;
    private static RecyclerView historyRecyclerView;
    private static TextView notFoundView;
    private static ProgressBar historyProgress;
    private static ContractsListTask historyTask;
    /**
     * Rebuilt on every successful history load, so each reload shows only the latest list.
     */
    private ActionHistoryAdapter historyAdapter;

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Clearing saveTask first lets the user try the save again after any failure; the dialog
     * closed here is the one opened when the save started.
     */
    @Override
    public void onContractUpdated(String message, String errorMessage, String responseStatus) {
        saveTask = null;
        progressDialog.dismiss();
        // A non-empty errorMessage is error text to show. A responseStatus other than "0" forces a
        // logout.
        if (errorMessage.length() == 0) {
            if (responseStatus.equals("0")) {
                // The reply is either text to show or a number. A text message mentioning
                // "session" also logs the user out.
                if (AppUtils.isTextMessage(message)) {
                    Toast.makeText(UpdateContractActivity.this, message, Toast.LENGTH_LONG).show();
                    if (message.toLowerCase().contains("session"))
                        new LogoutTask().execute();
                } else {
                    int msgId = 0;
                    // A non-numeric reply leaves msgId at 0, which falls into the failure toast
                    // below, just as "0" or a negative number does.
                    try {
                        msgId = Integer.parseInt(message);
                    } catch (NumberFormatException ignored) {
                    }

                    // For example, a reply of "42" parses to 42, so the screen sets
                    // AppController.isSyncing, returns RESULT_OK and closes.
                    if (msgId > 0) {
                        AppController.isSyncing = true;
                        setResult(RESULT_OK);
                        finish();
                    } else
                        Toast.makeText(UpdateContractActivity.this, "Contract could not saved, try again!",
                                Toast.LENGTH_SHORT).show();
                }
            } else
                new LogoutTask().execute();
        } else
            Toast.makeText(UpdateContractActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs for both the first history load and retries started by tapping notFoundView.
     */
    @Override
    public void onContractsLoaded(ArrayList<ContractItem> contractList, String errorMessage, String responseStatus) {
        // The progress bar is hidden on every outcome, including logout, so it never stays
        // spinning.
        historyProgress.setVisibility(View.GONE);
        historyTask = null;
        if (errorMessage.length() == 0) {
            if (responseStatus.equals("0")) {
                if (contractList.size() > 0) {
                    notFoundView.setVisibility(View.GONE);
                    historyRecyclerView.setVisibility(View.VISIBLE);
                    historyAdapter = null;
                    historyAdapter = new ActionHistoryAdapter(contractList, UpdateContractActivity.this);
                    historyRecyclerView.setAdapter(historyAdapter);
                } else {
                    notFoundView.setText("No History Found!");
                    notFoundView.setVisibility(View.VISIBLE);
                    historyRecyclerView.setVisibility(View.GONE);
                }
            } else
                new LogoutTask().execute();
        } else if (errorMessage.toLowerCase().contains("session")) {
            Toast.makeText(UpdateContractActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            new LogoutTask().execute();
        } else {
            notFoundView.setText(errorMessage);
            notFoundView.setVisibility(View.VISIBLE);
            historyRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActionHistorySelected(ContractItem mItem) {
    }

    /**
     * Ends the details tab's loading, in both modes. progressDialog is checked for null here,
     * unlike the other callbacks.
     */
    @Override
    public void onContractLoaded(ContractItem contractDetails, String errorMessage, String responseStatus) {
        if (progressDialog != null)
            progressDialog.dismiss();
        contractTask = null;

        if (errorMessage.length() == 0) {
            if (responseStatus.equals("0")) {
                if (contractDetails != null) {
                    contractTitleView.setText("Contract Title : " + contractDetails.getStatus());
                    contractDetailsView.setText(contractDetails.getCreatedDate());
                } else {
                    Toast.makeText(UpdateContractActivity.this, "Empty response!", Toast.LENGTH_LONG).show();
                    contractTitleView.setText("No data retrieved");
                    contractDetailsView.setText("Try again later!!");
                }
            } else
                new LogoutTask().execute();
        } else {
            if (errorMessage.toLowerCase().contains("session")) {
                Toast.makeText(UpdateContractActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                new LogoutTask().execute();
            } else {
                // A non-session error leaves the screen with nothing to show, so it is closed
                // after the toast.
                Toast.makeText(UpdateContractActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * In view-only mode the save item is already hidden by onCreateOptionsMenu, so only update
     * mode toggles it. It shows on tab 0 only. The null checks cover a page change that comes
     * before the menu exists.
     */
    @Override
    public void onPageSelected(int position) {
        if (isUpdate) {
            if (position == 0 && saveItem != null)
                saveItem.setVisible(true);
            else if (saveItem != null)
                saveItem.setVisible(false);
        }
    }

    /**
     * In update mode this is the first of two chained loads, and the progress dialog stays open
     * through it. Every path here either hands off to the details load or closes the dialog
     * itself.
     */
    @Override
    public void onApproversLoaded(ArrayList<ApproverInfo> approverList, String errorMessage, String responseStatus) {
        approversTask = null;

        if (errorMessage.length() == 0) {
            if (responseStatus.equals("0")) {
                // With an empty list the spinner and its label are not made visible here. Save
                // then uses the branch that sends no approver.
                if (approverList.size() > 0) {
                    approvers.clear();
                    // For example, two approvers from the server give three entries: the
                    // placeholder at 0, then the two approvers at 1 and 2. Picking spinner
                    // position 2 later reads approvers.get(2).
                    ApproverInfo placeholder = new ApproverInfo();
                    placeholder.setLabel("Select Approver");
                    approvers.add(placeholder);
                    approvers.addAll(approverList);

                    ArrayList<String> names = new ArrayList<>();
                    for (ApproverInfo info : approvers)
                        names.add(info.getLabel());

                    // Labels are added in the same order as approvers, so spinner positions line
                    // up with list indexes.
                    ArrayAdapter<String> approverAdapter = new ArrayAdapter<>(this,
                            android.R.layout.simple_spinner_item, names);
                    approverAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                    approverSpinner.setAdapter(approverAdapter);

                    approverLabel.setVisibility(View.VISIBLE);
                    approverSpinner.setVisibility(View.VISIBLE);
                }

                // The details load starts here rather than in DetailsFragment, so in update mode
                // the spinner is filled before the contract is shown.
                String decodedId = AppUtils.convertId(String.valueOf(contractId));
                contractTask = new ContractDetailsTask2(UpdateContractActivity.this, decodedId, contractStatus, isUpdate);
                contractTask.execute();
            } else {
                progressDialog.dismiss();
                new LogoutTask().execute();
            }
        } else {
            if (errorMessage.toLowerCase().contains("session")) {
                progressDialog.dismiss();
                Toast.makeText(UpdateContractActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                new LogoutTask().execute();
            } else {
                progressDialog.dismiss();
                Toast.makeText(UpdateContractActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * instance is set before any fragment exists, because HistoryFragment passes it to its task.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        instance = UpdateContractActivity.this;
        // contractId and approvers are reset so values from an earlier screen are not reused.
        contractId = 0;
        approvers = new ArrayList<>();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            contractId = extras.getLong("contract_id", 0);
            contractStatus = extras.getString("contract_status", "");
            isUpdate = extras.getBoolean("update_contract", false);
        }

        // Create the adapter that will return a fragment for each of the two
        // sections of the activity.
        pagerAdapter = new UpdateContractActivity.SectionsPagerAdapter(getSupportFragmentManager());
        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The tabs take their labels from SectionsPagerAdapter.getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        // add dividers in between tabs with a certain width and height
        View root = tabLayout.getChildAt(0);
        // The TabLayout's first child is only styled when it is a LinearLayout; otherwise no
        // dividers are drawn.
        if (root instanceof LinearLayout) {
            ((LinearLayout) root).setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.LTGRAY);
            // A 2-pixel-wide light gray drawable, padded by 35 pixels at its ends, becomes the
            // divider between tabs.
            drawable.setSize(2, 1);
            ((LinearLayout) root).setDividerPadding(35);
            ((LinearLayout) root).setDividerDrawable(drawable);
        }
        // Registered after the adapter so onPageSelected can drive the save item's visibility.
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onDestroy() {
        // The static fields must not keep this screen, its views or its dialog once it is gone.
        // Its loads and save are cancelled, so no callback reaches the cleared fields, unless a
        // newer screen has already taken the fields over.
        if (instance == this) {
            // Any of the four tasks may be null, because each callback clears its own field when
            // it finishes.
            for (AsyncTask task : new AsyncTask[]{approversTask, contractTask, historyTask, saveTask})
                if (task != null)
                    task.cancel(true);
            if (progressDialog != null)
                progressDialog.dismiss();
            instance = null;
            approverSpinner = null;
            statusLabel = remarkLabel = approverLabel = contractTitleView = contractDetailsView = notFoundView = null;
            statusGroup = null;
            remarkView = null;
            progressDialog = null;
            approversTask = null;
            contractTask = null;
            historyRecyclerView = null;
            historyProgress = null;
            historyTask = null;
            // DetailsFragment keeps its inflated view in a static field, so it is cleared along
            // with the activity's.
            DetailsFragment.detailsView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.save_menu, menu);
        // Kept so onPageSelected can show or hide it as tabs change.
        saveItem = menu.findItem(R.id.action_save);
        // The save item is hidden in view-only mode. In update mode, onPageSelected then toggles it
        // per tab.
        if (!isUpdate)
            saveItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            handled = true;
        } else if (id == R.id.action_save) {
            // Taps are ignored while a save is running or in view-only mode; either way the item
            // still counts as handled.
            if (isUpdate && saveTask == null) {
                // save contract
                int statusVal;
                // A visible spinner means approvers were loaded, so an approver is required.
                // Checks run in order: approver, status, then a remark that must not be blank
                // after trimming.
                if (approverSpinner.getVisibility() == View.VISIBLE) {
                    // Position 0 is the placeholder, so it counts as no choice.
                    if (approverSpinner.getSelectedItemPosition() == 0)
                        Toast.makeText(this, "Select approver!", Toast.LENGTH_LONG).show();
                    else if (statusGroup.getCheckedRadioButtonId() == -1)
                        Toast.makeText(this, "Set status first!", Toast.LENGTH_LONG).show();
                    else if (remarkView.getText().toString().trim().length() == 0)
                        Toast.makeText(this, "Enter remark!", Toast.LENGTH_LONG).show();
                    else {
                        // The approve button sends 1, decline sends 2, and any other checked
                        // button sends 0.
                        if (statusGroup.getCheckedRadioButtonId() == R.id.radio_approve)
                            statusVal = 1;
                        else if (statusGroup.getCheckedRadioButtonId() == R.id.radio_decline)
                            statusVal = 2;
                        else
                            statusVal = 0;

                        // The spinner position indexes approvers directly because both share the
                        // placeholder at 0.
                        long approverId = approvers.get(approverSpinner.getSelectedItemPosition()).getRecordId();

                        // The non-cancelable dialog blocks input until onContractUpdated dismisses
                        // it.
                        progressDialog = ProgressDialog.show(this, "", "Initializing...", true);
                        progressDialog.setCancelable(false);
                        String decodedId = AppUtils.convertId(String.valueOf(contractId));
                        saveTask = new ContractUpdateTask(UpdateContractActivity.this, "CONTRACT", decodedId, statusVal,
                                String.valueOf(approverId), remarkView.getText().toString().trim());
                        saveTask.execute();
                    }
                } else {
                    // Without approvers, only status and remark are checked, and "0" is sent as
                    // the approver id.
                    if (statusGroup.getCheckedRadioButtonId() == -1)
                        Toast.makeText(this, "Set status first!", Toast.LENGTH_LONG).show();
                    else if (remarkView.getText().toString().trim().length() == 0)
                        Toast.makeText(this, "Enter remark!", Toast.LENGTH_LONG).show();
                    else {
                        if (statusGroup.getCheckedRadioButtonId() == R.id.radio_approve)
                            statusVal = 1;
                        else if (statusGroup.getCheckedRadioButtonId() == R.id.radio_decline)
                            statusVal = 2;
                        else
                            statusVal = 0;

                        progressDialog = ProgressDialog.show(this, "", "Saving contract...", true);
                        progressDialog.setCancelable(false);
                        String decodedId = AppUtils.convertId(String.valueOf(contractId));
                        saveTask = new ContractUpdateTask(UpdateContractActivity.this, "CONTRACT", decodedId, statusVal,
                                "0", remarkView.getText().toString().trim());
                        saveTask.execute();
                    }
                }
            }
            handled = true;
        } else
            handled = super.onOptionsItemSelected(item);

        return handled;
    }

    /**
     * The first tab's title is fixed when the adapter is built, so isUpdate must already be set.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        private String pageTitle = "VIEW DETAILS";

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            if (isUpdate)
                pageTitle = "UPDATE REQUEST";
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;

            switch (position) {
                case 0:
                    // Position 0 is the details form; getCount returns 2, so position 1 is the
                    // only other value and gets the history.
                    fragment = new DetailsFragment();
                    break;
                default:
                    fragment = new HistoryFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position outside 0 and 1 has no title and returns null.
            String pageTitle = null;
            switch (position) {
                case 0:
                    pageTitle = this.pageTitle;
                    break;
                case 1:
                    pageTitle = "HISTORY";
                    break;
            }
            return pageTitle;
        }
    }

    /**
     * Stores its views in the activity's static fields, so the activity's callbacks and save
     * handler can reach them without a fragment reference.
     */
    public static class DetailsFragment extends Fragment {
        public static View detailsView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            detailsView = inflater.inflate(R.layout.fragment_update_contract, container, false);

            contractTitleView = (TextView) detailsView.findViewById(R.id.contract_title);
            contractDetailsView = (TextView) detailsView.findViewById(R.id.contract_details);

            approverSpinner = (Spinner) detailsView.findViewById(R.id.spinner_approver);
            approverLabel = (TextView) detailsView.findViewById(R.id.label_approver);
            statusLabel = (TextView) detailsView.findViewById(R.id.status_label);
            statusGroup = (RadioGroup) detailsView.findViewById(R.id.status_group);
            remarkLabel = (TextView) detailsView.findViewById(R.id.remark_label);
            remarkView = (EditText) detailsView.findViewById(R.id.remark_view);

            // In view-only mode the status and remark controls are not made visible here, leaving
            // the form read-only.
            if (isUpdate) {
                statusLabel.setVisibility(View.VISIBLE);
                statusGroup.setVisibility(View.VISIBLE);
                remarkLabel.setVisibility(View.VISIBLE);
                remarkView.setVisibility(View.VISIBLE);
            }

            // Each call to onCreateView opens a new blocking dialog and starts a new load. The
            // dialog stays up until onContractLoaded, or an approver-load error, dismisses it.
            progressDialog = ProgressDialog.show(DetailsFragment.this.getActivity(), "", "Initializing...", true);
            progressDialog.setCancelable(false);
            String decodedId = AppUtils.convertId(String.valueOf(contractId));
            // Approvers are loaded first when updating; contract details follow
            if (isUpdate) {
                approversTask = new ApproverListTask(DetailsFragment.this.getActivity(), decodedId, "CONTRACT");
                approversTask.execute();
            } else {
                contractTask = new ContractDetailsTask2(DetailsFragment.this.getActivity(), decodedId, contractStatus, isUpdate);
                contractTask.execute();
            }

            return detailsView;
        }
    }

    /**
     * Loads the history each time its view is created. A tap on the "not found" text runs the load
     * again.
     */
    public static class HistoryFragment extends Fragment implements View.OnClickListener {
        public HistoryFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_matter_history, container, false);

            historyRecyclerView = (RecyclerView) view.findViewById(R.id.matter_history_recyclerView);
            notFoundView = (TextView) view.findViewById(R.id.not_found);
            // The "not found" text works as a retry button for empty or failed loads.
            notFoundView.setOnClickListener(this);
            historyProgress = (ProgressBar) view.findViewById(R.id.history_progress);
            historyRecyclerView.setLayoutManager(new LinearLayoutManager(HistoryFragment.this.getActivity()));
            String decodedId = AppUtils.convertId(String.valueOf(contractId));
            // Results come back to the activity through onContractsLoaded, which fills these
            // views.
            historyTask = new ContractsListTask(instance, contractStatus, decodedId, "");
            historyTask.execute();

            return view;
        }

        @Override
        public void onClick(View view) {
            // Hides the old list and message first, so only the progress bar shows until
            // onContractsLoaded picks the outcome.
            historyRecyclerView.setVisibility(View.GONE);
            notFoundView.setVisibility(View.GONE);
            historyProgress.setVisibility(View.VISIBLE);
            String decodedId = AppUtils.convertId(String.valueOf(contractId));
            historyTask = new ContractsListTask(instance, contractStatus, decodedId, "");
            historyTask.execute();
        }
    }
}
