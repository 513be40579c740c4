/*
 * Runs the matter search screen. Pressing Done on the keyboard or tapping the search menu action
 * starts a MatterError task with the trimmed input. While it runs, the input is disabled, the
 * spinner is shown, and the results and not-found views are hidden. A non-null searchTask blocks a
 * second search. Results come back through onMattersLoaded, which restores the input and shows a
 * result list, a message, or starts a session refresh. Tapping a result copies its fields into a
 * CaseEntry and opens AddEditCaseStatusActivity.
 */
package startv.cld;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import startv.cld.tasks.CaseEntry;
import startv.cld.tasks.MatterError;
import startv.cld.tasks.StatusCounts;
import startv.cld.ui.MatterAdapter;

public class SearchMatterActivity extends BaseActivity implements MatterAdapter.OnMatterActionListener, MatterError.MatterSearchListener {

    private EditText searchInput;
    private RecyclerView resultsList;
    private ProgressBar progressBar;
    private TextView notFoundText;
    /**
     * The running search. It is null when idle and is cleared in onMattersLoaded and onDestroy.
     */
    private MatterError searchTask;
    private MatterAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_matter);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchInput = (EditText) findViewById(R.id.search_edit_text);
        progressBar = (ProgressBar) findViewById(R.id.matters_progress);
        notFoundText = (TextView) findViewById(R.id.not_found);

        resultsList = (RecyclerView) findViewById(R.id.search_results_recyclerView);
        resultsList.setLayoutManager(new LinearLayoutManager(this));

        // Forces the soft keyboard open as the screen appears.
        AppController.getInstance().getInputMethodManager().toggleSoftInput(
                InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean consumed = false;
                // Only the Done action is handled. It is reported as consumed even when the search
                // is refused.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Whitespace-only input is rejected because the length is measured after
                    // trimming.
                    if (searchInput.getText().toString().trim().length() >= 1) {
                        if (searchTask == null) {
                            searchInput.setEnabled(false);
                            progressBar.setVisibility(View.VISIBLE);
                            notFoundText.setVisibility(View.GONE);
                            resultsList.setVisibility(View.GONE);
                            // The activity passes itself as the listener that receives
                            // onMattersLoaded.
                            searchTask = new MatterError(SearchMatterActivity.this,
                                    searchInput.getText().toString().trim());
                            searchTask.execute();
                        } else {
                            Toast.makeText(SearchMatterActivity.this,
                                    "Wait while fetching matters !", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(SearchMatterActivity.this, "Enter at least 4 characters to search!",
                                Toast.LENGTH_SHORT).show();
                    }
                    consumed = true;
                }

                return consumed;
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending search and drops the reference when the screen is destroyed.
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;

        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            consumed = true;
        } else if (id == R.id.action_search) {
            if (searchInput.getText().toString().trim().length() >= 1) {
                if (searchTask == null) {
                    searchInput.setEnabled(false);
                    progressBar.setVisibility(View.VISIBLE);
                    notFoundText.setVisibility(View.GONE);
                    resultsList.setVisibility(View.GONE);
                    searchTask = new MatterError(SearchMatterActivity.this,
                            searchInput.getText().toString().trim());
                    searchTask.execute();
                } else {
                    Toast.makeText(SearchMatterActivity.this, "Wait while fetching matters !",
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Enter at least 4 characters to search!", Toast.LENGTH_SHORT).show();
            }
            consumed = true;
        } else {
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    @Override
    public void onMattersLoaded(ArrayList<StatusCounts> list, String errorMessage, String isSessionExpired) {

        // The UI is restored before branching, so every outcome re-enables the input and allows a
        // new search.
        progressBar.setVisibility(View.GONE);
        searchTask = null;
        searchInput.setEnabled(true);
        // An empty errorMessage means success. After that, isSessionExpired "0" means the session
        // is valid, and any other value starts SessionRefreshTask.
        if (errorMessage.length() == 0) {

            if (isSessionExpired.equals("0")) {

                if (list.size() > 0) {
                    notFoundText.setVisibility(View.GONE);
                    resultsList.setVisibility(View.VISIBLE);
                    adapter = null;
                    // A new adapter is built for each result set and replaces the old one.
                    adapter = new MatterAdapter(list, SearchMatterActivity.this);
                    resultsList.setAdapter(adapter);
                } else {
                    notFoundText.setText("No matter found !");
                    notFoundText.setVisibility(View.VISIBLE);
                    resultsList.setVisibility(View.GONE);
                }

            } else {
                new SessionRefreshTask().execute();
            }


        } else {
            // An error containing "session" in any case is treated as an expired session. For
            // example, "Session timed out" shows a toast and starts a refresh, while other errors
            // appear in the not-found text.
            if (errorMessage.toLowerCase().contains("session")) {
                Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
                new SessionRefreshTask().execute();
            } else {
                notFoundText.setText(errorMessage);
                notFoundText.setVisibility(View.VISIBLE);
                resultsList.setVisibility(View.GONE);
            }

        }

    }

    @Override
    public void onMatterClick(StatusCounts matter, View view) {

        // Maps total to stage, label to note, description to category and pending to flag, then
        // sends the entry as "entry_data".
        CaseEntry entry = new CaseEntry();
        entry.setStage(matter.getTotal());
        entry.setNote(matter.getLabel());
        entry.setCategory(matter.getDescription());
        entry.setFlag(matter.getPending());

        Intent intent = new Intent(SearchMatterActivity.this, AddEditCaseStatusActivity.class);
        intent.putExtra("entry_data", entry);
        startActivity(intent);

    }

    @Override
    public void onResume() {
        super.onResume();
        // When MainActivity.needsReload is true, this screen closes on return instead of showing
        // stale results.
        if (MainActivity.needsReload) {
            finish();
        }
    }
}
