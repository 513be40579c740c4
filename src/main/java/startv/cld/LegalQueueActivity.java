package startv.cld;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import startv.cld.tasks.ContractItem;
import startv.cld.tasks.LegalQueueTask;
import startv.cld.ui.ContractAdapter;

/**
 * Legal Queue Activity: the matter requests waiting in the legal queue
 */
public class LegalQueueActivity extends BaseActivity implements
        View.OnClickListener,
        ContractAdapter.OnContractActionListener, LegalQueueTask.LegalQueueListener {

    private RecyclerView recyclerView;
    private TextView emptyView;
    private LegalQueueTask loadTask;
    private ProgressDialog progressDialog;

    @Override
    public void onQueueLoaded(ArrayList<ContractItem> queue, String message, String status) {
        progressDialog.dismiss();
        loadTask = null;
        if (message.length() == 0) {
            if (status.equals("0")) {
                if (queue.size() > 0) {
                    recyclerView.setAdapter(new ContractAdapter(queue, LegalQueueActivity.this));
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setText("No data found, try again later!");
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                new LogoutTask().execute();
            }
        } else if (message.toLowerCase().contains("session")) {
            Toast.makeText(LegalQueueActivity.this, message, Toast.LENGTH_SHORT).show();
            new LogoutTask().execute();
        } else {
            emptyView.setText(message);
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onContractSelected(ContractItem item) {
        Intent intent = new Intent(this, UpdateLegalQueueActivity.class);
        intent.putExtra("matter_id", item.getId());
        intent.putExtra("update", false);
        startActivity(intent);
    }

    @Override
    public void onContractUpdate(ContractItem item) {
        Intent intent = new Intent(this, UpdateLegalQueueActivity.class);
        intent.putExtra("matter_id", item.getId());
        intent.putExtra("update", true);
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            loadQueue();
        }
    }

    @Override
    public void onClick(View v) {
        if (loadTask == null) {
            loadQueue();
        }
    }

    private void loadQueue() {
        emptyView.setText("Please wait...");
        progressDialog = ProgressDialog.show(LegalQueueActivity.this, "", "Fetching legal queue...", true);
        progressDialog.setCancelable(false);
        loadTask = new LegalQueueTask(this, "0");
        loadTask.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legal_queue_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        emptyView = (TextView) findViewById(R.id.no_data);
        emptyView.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewQueue);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadQueue();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
