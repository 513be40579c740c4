/*
 * Shows one legal matter, identified by the matter_id extra, in two swipeable tabs: its details,
 * with an approve or decline form when the update extra is true, and its action history. The tab
 * fragments are static nested classes, so they write their views into static fields of the
 * activity, and the activity's task callbacks later read those fields. For this reason matterId,
 * updateMode and instance must be set in onCreate before the pager creates the fragments. In
 * update mode the details tab loads the approvers first and then the details. The save menu item
 * validates the form and sends a ContractUpdateTask, whose result can finish the activity with
 * RESULT_OK.
 */
package startv.cld;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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
import startv.cld.tasks.ContractItem;
import startv.cld.tasks.ContractUpdateTask;
import startv.cld.tasks.LegalQueueTask;
import startv.cld.tasks.MatterDetailsTask;
import startv.cld.ui.ActionHistoryAdapter;
import startv.cld.utilities.AppUtils;

public class UpdateLegalQueueActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        ActionHistoryAdapter.OnActionHistoryListener, ContractUpdateTask.ContractUpdateListener,
        ApproverListTask.ApproverListener, LegalQueueTask.LegalQueueListener,
        MatterDetailsTask.MatterDetailsListener {

    /**
     * These are read from the launching intent in onCreate and shared with the static fragments
     * and the pager adapter, which have no other way to reach them.
     */
    private static long matterId;
    private static boolean updateMode;

    private ViewPager viewPager;
    private UpdatePagerAdapter pagerAdapter;
    private MenuItem saveMenuItem;
    /**
     * The spinner's entries are built from approvers in the same order, so a selected position is
     * also an index into approvers. Once the list has been filled, index 0 is the "Select
     * Approver" placeholder.
     */
    private static Spinner approverSpinner;
    private static ArrayList<ApproverInfo> approvers;
    /**
     * Collects the matter detail lines as they arrive and is emptied in onFinished, so the next
     * load starts from nothing.
     */
    private StringBuilder detailsText = new StringBuilder();

    private static ApproverListTask approversTask;
    private static MatterDetailsTask detailsTask;
    /**
     * Non-null while a save is in flight; the save handler refuses to start another until
     * onContractUpdated clears it.
     */
    private ContractUpdateTask saveTask;
    private static LegalQueueTask historyTask;

    /**
     * One dialog reference is shared by the details fragment, the save path and the callbacks.
     * Each path that shows a new dialog overwrites the reference, and the callbacks dismiss the
     * current one.
     */
    private static ProgressDialog progressDialog;
    private static TextView matterDetailsView;
    private static TextView approverLabel;
    private static TextView notFoundView;
    private static RadioGroup statusGroup;
    private static EditText remarkField;
    /**
     * Lets the static history fragment hand this activity to LegalQueueTask.
     */
    private static UpdateLegalQueueActivity instance;
    private static RecyclerView historyRecycler;
    private ActionHistoryAdapter historyAdapter;
    private static ProgressBar historyProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        instance = this;
        // matterId falls back to 0 when the intent has no extras or no matter_id.
        matterId = 0;
        // approvers is static, so it is replaced here rather than keeping entries from an earlier
        // screen.
        approvers = new ArrayList<> ();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            matterId = extras.getLong("matter_id", 0);
            updateMode = extras.getBoolean("update", false);
        }
        // The adapter reads updateMode in its constructor to choose the first tab title, so the
        // extras must be parsed before this line.
        pagerAdapter = new UpdatePagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // The TabLayout's first child is the strip that holds the tab views. When it is a
        // LinearLayout, a light gray divider 2 px wide is drawn between tabs, inset 35 px at each
        // end.
        View chieldOne = tabLayout.getChildAt(0);
        if (chieldOne instanceof LinearLayout) {
            ((LinearLayout) chieldOne).setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            GradientDrawable divider = new GradientDrawable();
            divider.setColor(Color.LTGRAY);
            divider.setSize(2, 1);
            ((LinearLayout) chieldOne).setDividerPadding(35);
            ((LinearLayout) chieldOne).setDividerDrawable(divider);
        }
        // Page changes drive the save item's visibility through onPageSelected.
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        saveMenuItem = menu.findItem(R.id.action_save);
        // In view-only mode the save item stays hidden, because onPageSelected toggles it only in
        // update mode.
        if (!updateMode) {
            saveMenuItem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in onCreate closes the screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_save) {
            // A tap is ignored outside update mode and while an earlier save is still running.
            if (updateMode && saveTask == null) {
                // status sent to the server: 1 = approve, 2 = decline, 0 = any other choice
                int status;
                // The approver check applies only when the spinner is visible; onApproversLoaded
                // makes it visible when the server returns at least one approver.
                if (approverSpinner.getVisibility() == View.VISIBLE) {
                    if (approverSpinner.getSelectedItemPosition() == 0) {
                        Toast.makeText(UpdateLegalQueueActivity.this, "Select approver!", Toast.LENGTH_LONG).show();
                    } else if (statusGroup.getCheckedRadioButtonId() == -1) {
                        Toast.makeText(UpdateLegalQueueActivity.this, "Set status first!", Toast.LENGTH_LONG).show();
                    } else if (remarkField.getText().toString().trim().length() == 0) {
                        Toast.makeText(UpdateLegalQueueActivity.this, "Enter remark!", Toast.LENGTH_LONG).show();
                    } else {
                        if (statusGroup.getCheckedRadioButtonId() == R.id.radio_approve) {
                            status = 1;
                        } else if (statusGroup.getCheckedRadioButtonId() == R.id.radio_decline) {
                            status = 2;
                        } else {
                            status = 0;
                        }
                        // Example: choosing the second real approver gives position 2, and
                        // approvers.get(2) is that approver because position 0 holds the
                        // placeholder.
                        long approverId = approvers.get(approverSpinner.getSelectedItemPosition()).getRecordId();
                        progressDialog = ProgressDialog.show(UpdateLegalQueueActivity.this, "",
                                "Saving request...", true);
                        progressDialog.setCancelable(false);
                        // The matter id is sent in its AppUtils.encode form with the record type
                        // "MATTER".
                        String encodedId = AppUtils.encode(String.valueOf(matterId));
                        saveTask = new ContractUpdateTask(UpdateLegalQueueActivity.this,
                                "MATTER", encodedId, status, String.valueOf(approverId),
                                remarkField.getText().toString().trim());
                        saveTask.execute();
                    }
                } else {
                    if (statusGroup.getCheckedRadioButtonId() == -1) {
                        Toast.makeText(UpdateLegalQueueActivity.this, "Set status first!", Toast.LENGTH_LONG).show();
                    } else if (remarkField.getText().toString().trim().length() == 0) {
                        Toast.makeText(UpdateLegalQueueActivity.this, "Enter remark!", Toast.LENGTH_LONG).show();
                    } else {
                        if (statusGroup.getCheckedRadioButtonId() == R.id.radio_approve) {
                            status = 1;
                        } else if (statusGroup.getCheckedRadioButtonId() == R.id.radio_decline) {
                            status = 2;
                        } else {
                            status = 0;
                        }
                        progressDialog = ProgressDialog.show(UpdateLegalQueueActivity.this, "",
                                "Saving request...", true);
                        progressDialog.setCancelable(false);
                        String encodedId = AppUtils.encode(String.valueOf(matterId));
                        // Without an approver list, the approver id is sent as the string "0".
                        saveTask = new ContractUpdateTask(UpdateLegalQueueActivity.this,
                                "MATTER", encodedId, status, "0",
                                remarkField.getText().toString().trim());
                        saveTask.execute();
                    }
                }
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (updateMode) {
            // Only the details tab at position 0 carries the form, so the save item shows there
            // and hides on the history tab. saveMenuItem is null until the menu has been created.
            if (position == 0 && saveMenuItem != null) {
                saveMenuItem.setVisible(true);
            } else if (saveMenuItem != null) {
                saveMenuItem.setVisible(false);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onApproversLoaded(ArrayList<ApproverInfo> approversList, String errorMessage,
                                  String responseText) {
        // Success means an empty errorMessage and a response code of "0". Any other code starts a
        // session refresh, and an error text containing "session" in any letter case does the same
        // after a short toast.
        approversTask = null;
        if (errorMessage.length() == 0) {
            if (responseText.equals("0")) {
                // With an empty list, nothing here makes the spinner or its label visible, but the
                // details load still follows.
                if (approversList.size() > 0) {
                    approvers.clear();
                    ApproverInfo approver = new ApproverInfo();
                    approver.setLabel("Select Approver");
                    approvers.add(approver);
                    approvers.addAll(approversList);
                    ArrayList<String> names = new ArrayList<>();
                    for (ApproverInfo approverInfo : approvers) {
                        names.add(approverInfo.getLabel());
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<> (UpdateLegalQueueActivity.this,
                            android.R.layout.simple_spinner_item, names);
                    adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                    approverSpinner.setAdapter(adapter);
                    approverLabel.setVisibility(View.VISIBLE);
                    approverSpinner.setVisibility(View.VISIBLE);
                }
                // The details load is chained after the approvers, so in update mode the
                // "Initializing..." dialog stays up until onFinished dismisses it. The id is
                // narrowed to int for this task, so matterId must fit in an int.
                detailsTask = new MatterDetailsTask(UpdateLegalQueueActivity.this, (int) matterId);
                detailsTask.execute();
            } else {
                progressDialog.dismiss();
                new SessionRefreshTask().execute();
            }
        } else {
            if (errorMessage.toLowerCase().contains("session")) {
                progressDialog.dismiss();
                Toast.makeText(UpdateLegalQueueActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                new SessionRefreshTask().execute();
            } else {
                progressDialog.dismiss();
                Toast.makeText(UpdateLegalQueueActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    public void onDetailLine(String line) {
        // The newline is appended after the text is shown, so the view never ends with a trailing
        // newline. After lines "A" and "B" it shows "A\nB" while the buffer holds "A\nB\n".
        detailsText.append(line);
        matterDetailsView.setText(detailsText.toString());
        detailsText.append("\n");
    }

    @Override
    public void onSecondLine(String line) {

    }

    @Override
    public void onFinished(String errorMessage, String responseCode) {
        // Ends the dialog shown by the details fragment, which in update mode has stayed up
        // through the approver load.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        detailsTask = null;
        // Clearing the buffer keeps a later details load from repeating these lines ahead of the
        // new ones.
        detailsText.setLength(0);
        if (errorMessage.length() == 0) {
            if (!responseCode.equals("0")) {
                new SessionRefreshTask().execute();
            }
        } else {
            if (errorMessage.toLowerCase().contains("session")) {
                Toast.makeText(UpdateLegalQueueActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                new SessionRefreshTask().execute();
            } else {
                // A non-session error replaces the details text with the message instead of
                // closing the screen.
                matterDetailsView.setText(errorMessage);
            }
        }
    }

    @Override
    public void onQueueLoaded(ArrayList<ContractItem> contracts, String errorMessage, String responseText) {
        // The progress bar is hidden on every outcome, because each branch below shows either the
        // list or a message.
        historyProgress.setVisibility(View.GONE);
        historyTask = null;
        if (errorMessage.length() == 0) {
            if (responseText.equals("0")) {
                if (contracts.size() > 0) {
                    notFoundView.setVisibility(View.GONE);
                    historyRecycler.setVisibility(View.VISIBLE);
                    // A new adapter is built for each load, so a retry replaces the whole list
                    // rather than appending to it.
                    historyAdapter = null;
                    historyAdapter = new ActionHistoryAdapter(contracts, this);
                    historyRecycler.setAdapter(historyAdapter);
                } else {
                    // The message view is also the retry button set up in MatterHistoryFragment,
                    // both for this empty case and for errors.
                    notFoundView.setText("No History Found!");
                    notFoundView.setVisibility(View.VISIBLE);
                    historyRecycler.setVisibility(View.GONE);
                }
            } else {
                new SessionRefreshTask().execute();
            }
        } else {
            if (errorMessage.toLowerCase().contains("session")) {
                Toast.makeText(UpdateLegalQueueActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                new SessionRefreshTask().execute();
            } else {
                notFoundView.setText(errorMessage);
                notFoundView.setVisibility(View.VISIBLE);
                historyRecycler.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActionHistorySelected(ContractItem item) {

    }

    @Override
    public void onContractUpdated(String message, String errorMessage, String responseText) {
        // Cleared first, so the save item works again after any outcome, including failures.
        saveTask = null;
        progressDialog.dismiss();
        if (errorMessage.length() == 0) {
            if (responseText.equals("0")) {
                // When AppUtils.isTextMessage accepts the reply, it is shown as a toast; otherwise
                // the reply is read as a number.
                if (AppUtils.isTextMessage(message)) {
                    Toast.makeText(UpdateLegalQueueActivity.this, message, Toast.LENGTH_LONG).show();
                    if (message.toLowerCase().contains("session")) {
                        new SessionRefreshTask().execute();
                    }
                } else {
                    // A reply that does not parse as an int leaves contractId at 0 and is reported
                    // as a failed save, just like "0" or a negative number. Example: "1532"
                    // finishes with RESULT_OK, while "-1" shows the try-again toast.
                    int contractId = 0;
                    try {
                        contractId = Integer.parseInt(message);
                    } catch (NumberFormatException e) {
                        // ignore
                    }
                    if (contractId > 0) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(UpdateLegalQueueActivity.this, "request could not saved, try again!", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                new SessionRefreshTask().execute();
            }
        } else {
            // Errors here only show a toast and never start a session refresh; the form keeps its
            // input for another try.
            Toast.makeText(UpdateLegalQueueActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    public class UpdatePagerAdapter extends FragmentPagerAdapter {
        /**
         * The first tab reads "UPDATE REQUEST" in update mode and "VIEW DETAILS" otherwise, so
         * updateMode must be set before the adapter is built.
         */
        private String title = "VIEW DETAILS";

        public UpdatePagerAdapter(FragmentManager fm) {
            super(fm);
            if (updateMode) {
                title = "UPDATE REQUEST";
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 yields the history tab; with getCount returning 2, only
            // positions 0 and 1 are requested.
            switch (position) {
                case 0:
                    return new MatterDetailsFragment();
                case 1:
                    return new MatterHistoryFragment();
                default:
                    return new MatterHistoryFragment();
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return title;
                case 1:
                    return "HISTORY";
            }
            // Positions outside the two tabs have no title.
            return null;
        }
    }

    /**
     * Each time its view is created, it rebinds the static form and details fields and starts a
     * fresh load, so the activity's callbacks always work on the latest views.
     */
    public static class MatterDetailsFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_update_legal_matter, container, false);
            LinearLayout updateViewsLayout = (LinearLayout) rootView.findViewById(R.id.update_views_layout);
            matterDetailsView = (TextView) rootView.findViewById(R.id.matter_details);
            approverSpinner = (Spinner) rootView.findViewById(R.id.spinner_approver);
            approverLabel = (TextView) rootView.findViewById(R.id.label_approver);
            statusGroup = (RadioGroup) rootView.findViewById(R.id.status_group);
            remarkField = (EditText) rootView.findViewById(R.id.remark_view);
            // The update controls are made visible only in update mode; otherwise they keep the
            // visibility set in the layout.
            if (updateMode) {
                updateViewsLayout.setVisibility(View.VISIBLE);
            }
            // This dialog is dismissed by onFinished or by the failure branches of
            // onApproversLoaded.
            progressDialog = ProgressDialog.show(getActivity(), "", "Initializing...", true);
            progressDialog.setCancelable(false);
            String encodedId = AppUtils.encode(String.valueOf(matterId));
            if (updateMode) {
                // In update mode the approvers load first, and onApproversLoaded then starts the
                // details load.
                approversTask = new ApproverListTask(getActivity(), encodedId, "MATTER");
                approversTask.execute();
            } else {
                detailsTask = new MatterDetailsTask(getActivity(), (int) matterId);
                detailsTask.execute();
            }
            return rootView;
        }
    }

    /**
     * Loads the action history for matterId into a vertical list and reports back to the activity
     * through onQueueLoaded.
     */
    public static class MatterHistoryFragment extends Fragment implements View.OnClickListener {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_matter_history, container, false);
            historyRecycler = (RecyclerView) rootView.findViewById(R.id.matter_history_recyclerView);
            notFoundView = (TextView) rootView.findViewById(R.id.not_found);
            // The not-found text acts as a retry: tapping it shows the progress bar and starts a
            // new LegalQueueTask.
            notFoundView.setOnClickListener(this);
            historyProgress = (ProgressBar) rootView.findViewById(R.id.history_progress);
            historyRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
            String encodedId = AppUtils.encode(String.valueOf(matterId));
            // The task receives the activity stored in instance by onCreate, and that activity
            // implements LegalQueueListener.
            historyTask = new LegalQueueTask(instance, encodedId);
            historyTask.execute();
            return rootView;
        }

        @Override
        public void onClick(View view) {
            // The list and the message are hidden while loading; onQueueLoaded shows one of them
            // again.
            historyRecycler.setVisibility(View.GONE);
            notFoundView.setVisibility(View.GONE);
            historyProgress.setVisibility(View.VISIBLE);
            String encodedId = AppUtils.encode(String.valueOf(matterId));
            historyTask = new LegalQueueTask(instance, encodedId);
            historyTask.execute();
        }
    }
}
