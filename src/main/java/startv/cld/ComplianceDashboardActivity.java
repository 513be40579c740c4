/*
 * Dashboard screen that shows compliance counts for the type chosen in a radio group, hosting a
 * ComplianceDashboardFragment whose views, progress dialog and running DashboardTask this activity
 * reaches into directly. The checked button's text becomes the type passed to each new fragment
 * and to DashboardTask, and changing the selection cancels any running load and swaps in a fresh
 * fragment. Results come back through onDashboardLoaded, which fills the fragment's list or shows
 * a message; session errors run the inherited LogoutTask. Tapping a row opens the compliance list
 * for that category.
 */
package startv.cld;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

import startv.cld.tasks.DashboardItem;
import startv.cld.tasks.DashboardTask;
import startv.cld.ui.DashboardAdapter;

/**
 * Compliance Dashboard Activity
 */
public class ComplianceDashboardActivity extends BaseActivity implements
        RadioGroup.OnCheckedChangeListener,
        DashboardAdapter.OnDashboardItemClickListener, DashboardTask.DashboardListener {

    /**
     * Replaced on each radio change, so every field access below refers to the fragment for the
     * current selection.
     */
    private ComplianceDashboardFragment dashboardFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private LinearLayout fragmentContainer;
    private RadioGroup radioGroup;
    /**
     * Text of the checked radio button, used as the dashboard type for new fragments and for the
     * reload in onResume.
     */
    private String selectedType;

    /**
     * Forwards the row's category as status, its label as the screen title and its source;
     * CompliancesListActivity reads these three extras.
     */
    @Override
    public void onItemClick(View view, DashboardItem item) {
        Intent intent = new Intent(ComplianceDashboardActivity.this, CompliancesListActivity.class);
        intent.putExtra("status", item.getCategory());
        intent.putExtra("title", item.getLabel());
        intent.putExtra("source", item.getSource());
        startActivity(intent);
    }

    /**
     * Empty message and status "0" mean success; a status other than "0" with no message logs out;
     * a message containing "session" in any case, such as "Session expired", shows a toast and
     * logs out; any other message is shown in the no-data view.
     */
    @Override
    public void onDashboardLoaded(ArrayList<DashboardItem> dashboardItems,
                                  String message, String status, String type) {
        dashboardFragment.progressDialog.dismiss();
        // Cleared so onResume and onCheckedChanged see that no load is running.
        dashboardFragment.complianceTask = null;

        if (message.length() == 0) {
            if (status.equals("0")) {
                if (dashboardItems.size() > 0) {
                    try {
                        for (DashboardItem item : dashboardItems) {
                            // The row labelled Total feeds the header count and is removed so it
                            // is not also listed among the other rows.
                            if (item.getLabel().equals("Total")) {
                                dashboardFragment.contractCount.setText(String.valueOf(item.getCount()));
                                dashboardItems.remove(item);
                            }
                        }
                    } catch (ConcurrentModificationException e) {
                        e.printStackTrace();
                    }

                    // A new adapter is built per load from the remaining rows.
                    dashboardFragment.adapter = new DashboardAdapter(ComplianceDashboardActivity.this, dashboardItems);
                    dashboardFragment.dashboardRecycler.setAdapter(dashboardFragment.adapter);

                    dashboardFragment.totalLayout.setVisibility(View.VISIBLE);
                    dashboardFragment.noData.setVisibility(View.GONE);
                    dashboardFragment.dashboardRecycler.setVisibility(View.VISIBLE);
                } else {
                    dashboardFragment.noData.setText("No data found, try again later!");
                    dashboardFragment.totalLayout.setVisibility(View.GONE);
                    dashboardFragment.dashboardRecycler.setVisibility(View.GONE);
                    dashboardFragment.noData.setVisibility(View.VISIBLE);
                }
            } else {
                new LogoutTask().execute();
            }
        } else {
            if (message.toLowerCase().contains("session")) {
                Toast.makeText(ComplianceDashboardActivity.this, message, Toast.LENGTH_SHORT).show();
                new LogoutTask().execute();
            } else {
                dashboardFragment.noData.setText(message);
                dashboardFragment.totalLayout.setVisibility(View.GONE);
                dashboardFragment.dashboardRecycler.setVisibility(View.GONE);
                dashboardFragment.noData.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // The old fragment's load is cancelled and its dialog dismissed, so its results never reach
        // the new fragment; the new fragment for the chosen type then replaces the old one.
        if (dashboardFragment.complianceTask != null) {
            dashboardFragment.complianceTask.cancel(true);
            dashboardFragment.progressDialog.dismiss();
        }
        fragmentContainer.removeAllViews();

        radioGroup = group;
        // The label of the newly checked button is the new type.
        selectedType = (String) ((RadioButton) findViewById(radioGroup.getCheckedRadioButtonId()))
                .getText();

        transaction = fragmentManager.beginTransaction();
        // replace removes the current fragment from the container and adds the new one under the
        // same tag.
        dashboardFragment = new ComplianceDashboardFragment(selectedType);
        transaction.replace(R.id.fragment_container, dashboardFragment, "compliance_dashboard");
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compliance_dashboard);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Get the radio group instance
        radioGroup = (RadioGroup) findViewById(R.id.radioGroupDashboard);

        // Bind the on checked changed listener
        radioGroup.setOnCheckedChangeListener(ComplianceDashboardActivity.this);
        // Needs a button checked by default in the layout, because the initial type is read before
        // any fragment exists.
        selectedType = (String) ((RadioButton) findViewById(radioGroup.getCheckedRadioButtonId()))
                .getText();

        fragmentContainer = (LinearLayout) findViewById(R.id.fragment_container);
        fragmentManager = getFragmentManager();

        // Instantiate a new fragment once app get loaded
        transaction = fragmentManager.beginTransaction();
        // The first fragment is added rather than replaced, since the container is empty on
        // creation.
        dashboardFragment = new ComplianceDashboardFragment(selectedType);
        // add the fragment in container
        transaction.add(R.id.fragment_container, dashboardFragment, "compliance_dashboard");
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's Up arrow simply finishes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * When AppController.isSyncing is set and no load is running, the flag is consumed and the
     * dashboard is fetched again for the current type; this dialog can be cancelled, unlike the
     * list screens' dialogs.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (AppController.isSyncing) {
            if (dashboardFragment.complianceTask == null) {
                AppController.isSyncing = false;
                dashboardFragment.noData.setText("Please wait...");
                dashboardFragment.totalLayout.setVisibility(View.GONE);
                dashboardFragment.dashboardRecycler.setVisibility(View.GONE);

                // Show the progress dialog
                dashboardFragment.progressDialog = ProgressDialog.show(ComplianceDashboardActivity.this, "", "Fetching dashboard...", true);
                dashboardFragment.progressDialog.setCancelable(true);

                dashboardFragment.complianceTask = new DashboardTask(ComplianceDashboardActivity.this, selectedType);
                dashboardFragment.complianceTask.execute();
            }
        }
    }
}
