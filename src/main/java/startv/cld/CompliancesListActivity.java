/*
 * Lists compliances for a status and source received from the dashboard, loading them with
 * ComplianceListTask and showing either the list or a message in a tappable empty view. A load
 * starts in onCreate, on a tap of the empty view when none is running, and after the update screen
 * returns RESULT_OK; a non-null loadTask marks a load in progress and is cleared when results
 * arrive. Each row opens UpdateComplianceActivity, and session errors from the server run the
 * inherited LogoutTask.
 */
package startv.cld;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import startv.cld.tasks.ComplianceListTask;
import startv.cld.tasks.ContractDetails;
import startv.cld.ui.ComplianceAdapter;

/**
 * Compliances List Activity
 */
public class CompliancesListActivity extends BaseActivity implements
        View.OnClickListener,
        ComplianceAdapter.OnComplianceActionListener, ComplianceListTask.ComplianceListener {

    private RecyclerView recyclerView;
    private TextView emptyView;
    /**
     * Non-null while a load runs; onClick checks it so a second request is not started.
     */
    private ComplianceListTask loadTask;
    private ComplianceAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Status name sent with each load, renamed in onCreate, and forwarded to the update screen.
     */
    private String status = "";
    /**
     * Source value from the dashboard item, passed unchanged to every load and to the update
     * screen.
     */
    private String source = "";

    /**
     * Same outcome rules as the dashboard: an empty message with status "0" shows the list, other
     * status values log out, a message mentioning "session" logs out after a toast, and any other
     * message is shown in the empty view.
     */
    @Override
    public void onCompliancesLoaded(final ArrayList<ContractDetails> items,
                                    String message, String status) {
        // Dismiss the dialog once compliances get loaded
        if (!progressDialog.equals(null)) {
            progressDialog.dismiss();
        }

        loadTask = null;
        if (message.length() == 0) {
            if (status.equals("0")) {
                // A null list and an empty list both end with the no-data message; for an empty
                // list the adapter is still set before the views are switched.
                if (items != null) {
                    adapter = new ComplianceAdapter(items, CompliancesListActivity.this);
                    recyclerView.setAdapter(adapter);

                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    if (items.size() == 0) {
                        // Write message
                        emptyView.setText("No data found, try again later!");
                        // Make the empty view visible and the recycler view gone
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Write message
                    emptyView.setText("No data found, try again later!");
                    // Make the empty view visible and the recycler view gone
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                // logout
                new LogoutTask().execute();
            }
        } else {
            if (message.toLowerCase().contains("session")) {
                Toast.makeText(CompliancesListActivity.this, message, Toast.LENGTH_SHORT).show();
                // user session expired, logout!
                new LogoutTask().execute();
            } else {
                // Write message
                emptyView.setText(message);
                // Make the empty view visible and the recycler view gone
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The contract id goes out as compliance_id and the start date as task_frequency_id; request
     * code 100 lets onActivityResult reload after a successful update.
     */
    @Override
    public void onComplianceSelected(ContractDetails contract) {
        Intent intent = new Intent(this, UpdateComplianceActivity.class);
        intent.putExtra("compliance_id", contract.getContractId());
        intent.putExtra("task_frequency_id", contract.getStartDate());
        intent.putExtra("compliance_status", status);
        intent.putExtra("source", source);
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK for request 100 reloads; backing out of the update screen leaves the list
        // as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    emptyView.setText("Please wait...");
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);

                    // Show the progress dialog
                    progressDialog = ProgressDialog.show(CompliancesListActivity.this,
                            "", "Fetching Compliances...", true);
                    // Non-cancelable, so the dialog stays until onCompliancesLoaded dismisses it.
                    progressDialog.setCancelable(false);

                    loadTask = new ComplianceListTask(CompliancesListActivity.this, status, "0", source);
                    loadTask.execute();
                    break;
            }
        }
    }

    /**
     * The empty view doubles as a retry button; taps while a load is running are ignored.
     */
    @Override
    public void onClick(View v) {
        if (loadTask == null) {
            emptyView.setText("Please wait...");
            // Show the progress dialog
            progressDialog = ProgressDialog.show(CompliancesListActivity.this,
                    "", "Fetching Compliances...", true);
            progressDialog.setCancelable(false);

            loadTask = new ComplianceListTask(CompliancesListActivity.this, status, "0", source);
            loadTask.execute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.compliances_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        emptyView = (TextView) findViewById(R.id.no_data);
        emptyView.setOnClickListener(CompliancesListActivity.this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewCompliances);
        recyclerView.setLayoutManager(new LinearLayoutManager(CompliancesListActivity.this));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Missing extras leave status and source at their empty defaults; newlines in the
            // title are turned into spaces for the one-line header.
            status = extras.getString("status", "");

            TextView header = (TextView) findViewById(R.id.title);
            header.setText(extras.getString("title", "Compliances").replace("\n", " "));
            source = extras.getString("source", "");
        }

        // Show the progress dialog
        progressDialog = ProgressDialog.show(CompliancesListActivity.this,
                "", "Fetching Compliances...", true);
        progressDialog.setCancelable(false);

        // Three dashboard status names are rewritten to the spelling sent to ComplianceListTask,
        // e.g. "DueInNext3Month" becomes "DueNext3Month"; any other value passes through
        // unchanged.
        if (status.equals("DueInThisMonth"))
            status = "DueThisMonth";
        else if (status.equals("DueInNext3Month"))
            status = "DueNext3Month";
        else if (status.equals("DueInNext6Month"))
            status = "DueNext6Month";

        // The first load starts immediately; the dialog shown above is dismissed when its results
        // arrive.
        loadTask = new ComplianceListTask(CompliancesListActivity.this, status, "0", source);
        loadTask.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
