package startv.cld;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import startv.cld.tasks.CaseEntry;
import startv.cld.tasks.CaseStatusEntriesTask;
import startv.cld.tasks.DashboardItem;
import startv.cld.tasks.DashboardTask;
import startv.cld.tasks.LabelValuePair;
import startv.cld.tasks.TimeEntriesTask;
import startv.cld.tasks.TimeEntry;
import startv.cld.tasks.YearFilterTask;
import startv.cld.ui.ActivityFilterDialog;
import startv.cld.ui.CaseEntryAdapter;
import startv.cld.ui.DashboardAdapter;
import startv.cld.ui.DashboardFilterFragment;
import startv.cld.ui.HistoryAdapter;

/**
 * Home screen: the user's activities, time sheets and the contract dashboard, and a menu to the
 * other screens.
 */
public class MainActivity extends BaseActivity implements
        RadioGroup.OnCheckedChangeListener,
        CaseStatusEntriesTask.CaseStatusEntriesListener, CaseEntryAdapter.OnCaseEntryActionListener,
        ActivityFilterDialog.ActivityFilterListener,
        TimeEntriesTask.TimeEntriesListener, HistoryAdapter.OnHistoryActionListener,
        YearFilterTask.YearFilterListener, DashboardTask.DashboardListener,
        DashboardAdapter.OnDashboardItemClickListener, DashboardFilterFragment.OnFilterSelectedListener {

    /**
     * Set by a screen that saved an activity; the list reloads once on the next resume.
     */
    public static boolean needsReload;

    private RadioGroup sections;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private View contractContainer;
    private ProgressDialog progressDialog;
    private ContractDashboardFragment contractFragment;

    // The filter as ActivityFilterDialog reports it; 0 dates stand for the dialog's own defaults.
    private long fromMillis, toMillis;
    private boolean isOverDue = true;
    private int radioId = R.id.next_30_days;

    private ArrayList<CaseEntry> activities = new ArrayList<>();
    private ArrayList<LabelValuePair> years;
    private int yearIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        emptyView = (TextView) findViewById(R.id.no_data);
        recyclerView = (RecyclerView) findViewById(R.id.main_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        contractContainer = findViewById(R.id.contract_container);
        sections = (RadioGroup) findViewById(R.id.main_sections);
        sections.setOnCheckedChangeListener(this);
        loadSection();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The time sheets reload on every return too, so a saved entry shows and the rows take
        // their taps back from the time-sheet screen's own history list.
        if (needsReload || sections.getCheckedRadioButtonId() == R.id.radio_time_sheets) {
            needsReload = false;
            loadSection();
        }
        if (AppController.isSyncing && contractFragment != null && contractFragment.dashboardTask == null
                && years != null) {
            AppController.isSyncing = false;
            loadContractDashboard(yearIndex);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        loadSection();
    }

    private void loadSection() {
        int section = sections.getCheckedRadioButtonId();
        boolean contracts = section == R.id.radio_contracts;
        contractContainer.setVisibility(contracts ? View.VISIBLE : View.GONE);
        if (contracts) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            if (contractFragment == null) {
                contractFragment = new ContractDashboardFragment();
                getFragmentManager().beginTransaction().add(R.id.contract_container, contractFragment).commit();
            }
            return;
        }

        Calendar from = Calendar.getInstance(), to = Calendar.getInstance();
        to.add(Calendar.DATE, 30);
        if (fromMillis > 0) from.setTimeInMillis(fromMillis);
        if (toMillis > 0) to.setTimeInMillis(toMillis);
        String fromDate = AppController.getInstance().getDateFormat().format(from.getTime());
        String toDate = AppController.getInstance().getDateFormat().format(to.getTime());

        emptyView.setText("Please wait...");
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialog.show(this, "", "Please wait...", true);
        if (section == R.id.radio_time_sheets) {
            new TimeEntriesTask(this, fromDate, toDate, 0).execute();
        } else if (isOverDue) {
            // Empty dates make the service list the overdue activities.
            new CaseStatusEntriesTask(this, "", "", "1", 0).execute();
        } else {
            new CaseStatusEntriesTask(this, fromDate, toDate, "1", 0).execute();
        }
    }

    /**
     * Shared handling of a list result: returns true when the rows are to be shown.
     */
    private boolean showResult(String message, String status, ArrayList<?> rows) {
        progressDialog.dismiss();
        if (sections.getCheckedRadioButtonId() == R.id.radio_contracts) {
            return false;
        }
        if (message.length() > 0 && !message.toLowerCase().contains("session")) {
            emptyView.setText(message);
        } else if (message.length() > 0 || !status.trim().equals("0")) {
            if (message.length() > 0) {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
            new LogoutTask().execute();
        } else if (rows == null || rows.size() == 0) {
            emptyView.setText("No data found, try again later!");
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            return true;
        }
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        return false;
    }

    @Override
    public void onCaseStatusEntriesLoaded(ArrayList<CaseEntry> entries, String errorMessage, String flag) {
        if (showResult(errorMessage, flag, entries)) {
            activities = entries;
            recyclerView.setAdapter(new CaseEntryAdapter(entries, this));
        }
    }

    @Override
    public void onCaseSelected(CaseEntry item) {
        Intent intent = new Intent(this, AddEditCaseStatusActivity.class);
        intent.putExtra("entry_data", item);
        startActivity(intent);
    }

    @Override
    public void onTimeEntriesLoaded(ArrayList<TimeEntry> entries, String statusMessage, String serviceResponse) {
        if (showResult(statusMessage, serviceResponse, entries)) {
            recyclerView.setAdapter(new HistoryAdapter(entries, this));
        }
    }

    @Override
    public void onHistoryEntryClick(TimeEntry entry) {
        Intent intent = new Intent(this, AddEditTimeSheetActivity.class);
        intent.putExtra("entry_data", entry);
        startActivity(intent);
    }

    @Override
    public void applyFilter(long fromMillis, long toMillis, boolean isOverDue, int selectionId) {
        this.fromMillis = fromMillis;
        this.toMillis = toMillis;
        this.isOverDue = isOverDue;
        this.radioId = selectionId;
        loadSection();
    }

    private void showFilter() {
        boolean timeSheets = sections.getCheckedRadioButtonId() == R.id.radio_time_sheets;
        Bundle args = new Bundle();
        args.putInt("tab", timeSheets ? 1 : 0);
        args.putLong("from_date", fromMillis);
        args.putLong("to_date", toMillis);
        args.putBoolean("is_overdue", isOverDue && !timeSheets);
        args.putInt("radio_id", radioId > 0 ? radioId : R.id.next_30_days);
        ActivityFilterDialog dialog = new ActivityFilterDialog();
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "activity_filter");
    }

    /**
     * A new time entry is for one of the matters of the loaded activities.
     */
    private void addTimeEntry() {
        final LinkedHashMap<String, Integer> matters = new LinkedHashMap<>();
        for (CaseEntry entry : activities) {
            matters.put(entry.getNote(), entry.getStage());
        }
        if (matters.isEmpty()) {
            Toast.makeText(this, "No matter loaded!", Toast.LENGTH_SHORT).show();
            return;
        }
        final String[] names = matters.keySet().toArray(new String[0]);
        new AlertDialog.Builder(this).setTitle("Select matter")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TimeEntry entry = new TimeEntry();
                        entry.setMatter(names[which]);
                        entry.setMatterId(matters.get(names[which]));
                        entry.setEntryId(0);
                        onHistoryEntryClick(entry);
                    }
                }).show();
    }

    @Override
    public void onYearFiltersLoaded(String errorMessage, ArrayList<LabelValuePair> yearFilters) {
        if (errorMessage.length() > 0 || yearFilters == null || yearFilters.isEmpty()) {
            contractFragment.progressDialog.dismiss();
            contractFragment.yearFilterTask = null;
            // A list left null with no message means the service refused the login.
            if (errorMessage.toLowerCase().contains("session") || (errorMessage.length() == 0 && yearFilters == null)) {
                new LogoutTask().execute();
            }
            contractFragment.noData.setText(errorMessage.length() > 0 ? errorMessage : "No data found, try again later!");
            contractFragment.noData.setVisibility(View.VISIBLE);
            return;
        }
        years = yearFilters;
        contractFragment.filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> labels = new ArrayList<>();
                for (LabelValuePair year : years) {
                    labels.add(year.getSecond());
                }
                Bundle args = new Bundle();
                args.putStringArrayList("years", labels);
                args.putInt("index", yearIndex);
                DashboardFilterFragment filter = new DashboardFilterFragment();
                filter.setArguments(args);
                filter.show(getSupportFragmentManager(), "year_filter");
            }
        });
        loadContractDashboard(0);
    }

    @Override
    public void onFilterSelected(int index) {
        contractFragment.progressDialog = ProgressDialog.show(this, "", "Fetching dashboard...", true);
        loadContractDashboard(index);
    }

    private void loadContractDashboard(int index) {
        yearIndex = index;
        contractFragment.filterView.setText(years.get(index).getSecond());
        contractFragment.dashboardTask = new DashboardTask(this, "Contract", years.get(index).getFirst());
        contractFragment.dashboardTask.execute();
    }

    @Override
    public void onDashboardLoaded(ArrayList<DashboardItem> dashboardItems, String message, String status, String type) {
        contractFragment.progressDialog.dismiss();
        contractFragment.dashboardTask = null;
        if (message.length() == 0 && status.equals("0") && dashboardItems.size() > 0) {
            contractFragment.adapter = new DashboardAdapter(this, dashboardItems);
            contractFragment.dashboardRecycler.setAdapter(contractFragment.adapter);
            contractFragment.noData.setVisibility(View.GONE);
            contractFragment.dashboardRecycler.setVisibility(View.VISIBLE);
        } else if (message.toLowerCase().contains("session") || (message.length() == 0 && !status.equals("0"))) {
            new LogoutTask().execute();
        } else {
            contractFragment.noData.setText(message.length() > 0 ? message : "No data found, try again later!");
            contractFragment.dashboardRecycler.setVisibility(View.GONE);
            contractFragment.noData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(View view, DashboardItem item) {
        Intent intent = new Intent(this, ContractListActivity.class);
        intent.putExtra("status", item.getCategory());
        intent.putExtra("title", item.getLabel());
        intent.putExtra("year", years.get(yearIndex).getFirst());
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_filter) {
            showFilter();
        } else if (id == R.id.action_add) {
            addTimeEntry();
        } else if (id == R.id.action_search) {
            startActivity(new Intent(this, SearchMatterActivity.class));
        } else if (id == R.id.action_compliance) {
            startActivity(new Intent(this, ComplianceDashboardActivity.class));
        } else if (id == R.id.action_legal_queue) {
            startActivity(new Intent(this, LegalQueueActivity.class));
        } else if (id == R.id.action_about) {
            startActivity(new Intent(this, AboutUsActivity.class));
        } else if (id == R.id.action_logout) {
            new LogoutTask().execute();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
