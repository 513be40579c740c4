/*
 * Lists contracts for a status and year received in the intent, loading them with
 * ContractsListTask and showing the list or a message in a tappable empty view. Loads start in
 * onCreate, on a tap of the empty view when none is running, and after the edit screen returns
 * RESULT_OK; a non-null loadTask marks a load in progress. A contract opens in
 * UpdateContractActivity either read-only or for editing, only the latter reloading the list on
 * success, and session errors run the inherited LogoutTask.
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

import startv.cld.tasks.ContractItem;
import startv.cld.tasks.ContractsListTask;
import startv.cld.ui.ContractAdapter;

/**
 * Contract List Activity
 */

public class ContractListActivity extends BaseActivity implements
        View.OnClickListener,
        ContractAdapter.OnContractActionListener, ContractsListTask.ContractsListListener {

    private RecyclerView recyclerView;
    private TextView emptyView;
    /**
     * Non-null between starting a request and receiving its results.
     */
    private ContractsListTask loadTask;
    private ContractAdapter adapter;
    private ProgressDialog progressDialog;
    private String status = "";
    /**
     * Year filter from the intent, sent with the status on every load.
     */
    private String year = "";

    /**
     * An empty message with status "0" and at least one contract fills the list, and an empty list
     * shows the no-data text; a status other than "0" logs out; a message containing "session" in
     * any case logs out after a toast; other messages are shown in the empty view.
     */
    @Override
    public void onContractsLoaded(final ArrayList<ContractItem> contracts,
                                  String message, String status) {
        // Dismiss the dialog once contracts get loaded
        progressDialog.dismiss();

        // Cleared before branching so a later tap on the empty view can start a new load.
        loadTask = null;
        if (message.length() == 0) {
            if (status.equals("0")) {
                if (contracts.size() > 0) {
                    adapter = new ContractAdapter(contracts, ContractListActivity.this);
                    recyclerView.setAdapter(adapter);

                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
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
                Toast.makeText(ContractListActivity.this, message, Toast.LENGTH_SHORT).show();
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
     * Opens the contract for viewing only (update_contract false) and expects no result, so the
     * list is not reloaded afterwards.
     */
    @Override
    public void onContractSelected(ContractItem contract) {
        Intent intent = new Intent(this, UpdateContractActivity.class);
        intent.putExtra("contract_id", contract.getId());
        intent.putExtra("contract_status", status);
        intent.putExtra("update_contract", false);
        startActivity(intent);
    }

    /**
     * Opens the same screen in edit mode with request code 100, so a successful update reloads the
     * list.
     */
    @Override
    public void onContractUpdate(ContractItem contract) {
        Intent intent = new Intent(this, UpdateContractActivity.class);
        intent.putExtra("contract_id", contract.getId());
        intent.putExtra("contract_status", status);
        intent.putExtra("update_contract", true);
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result code or request code leaves the current list untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    emptyView.setText("Please wait...");
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);

                    // Show the progress dialog
                    progressDialog = ProgressDialog.show(ContractListActivity.this,
                            "", "Fetching contracts...", true);
                    progressDialog.setCancelable(false);

                    loadTask = new ContractsListTask(ContractListActivity.this, status, "0", year);
                    loadTask.execute();
                    break;
            }
        }
    }

    /**
     * Tapping the empty view retries only when no load is running.
     */
    @Override
    public void onClick(View v) {
        if (loadTask == null) {
            emptyView.setText("Please wait...");
            // Show the progress dialog
            progressDialog = ProgressDialog.show(ContractListActivity.this,
                    "", "Fetching contracts...", true);
            progressDialog.setCancelable(false);

            loadTask = new ContractsListTask(ContractListActivity.this, status, "0", year);
            loadTask.execute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.contracts_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        emptyView = (TextView) findViewById(R.id.no_data);
        emptyView.setOnClickListener(ContractListActivity.this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewContracts);
        recyclerView.setLayoutManager(new LinearLayoutManager(ContractListActivity.this));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            status = extras.getString("status", "");

            TextView header = (TextView) findViewById(R.id.title);
            header.setText(extras.getString("title", "Contracts").replace("\n", " "));

            // Missing extras leave status and year at their empty defaults for the request.
            year = extras.getString("year", "");
        }

        // Show the progress dialog
        progressDialog = ProgressDialog.show(ContractListActivity.this,
                "", "Fetching contracts...", true);
        progressDialog.setCancelable(false);

        // Unlike the compliance list, the status is sent as received, without renaming.
        loadTask = new ContractsListTask(ContractListActivity.this, status, "0", year);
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
