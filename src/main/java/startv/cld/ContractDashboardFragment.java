/*
 * Shows the contract dashboard in a three-column grid and loads it through a YearFilterTask
 * started with "Year" as soon as the view is created. onCreateView caches its views in public
 * fields, clears AppController.isSyncing and shows a progress dialog the user cannot dismiss.
 * Tapping the no-data text hides the totals and grid, shows the dialog again and starts another
 * YearFilterTask.
 */
package startv.cld;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import startv.cld.tasks.DashboardTask;
import startv.cld.tasks.YearFilterTask;
import startv.cld.ui.DashboardAdapter;

public class ContractDashboardFragment extends Fragment {

    public LinearLayout totalLayout;
    public TextView contractCount;
    public TextView noData;
    public TextView filterView;
    public RecyclerView dashboardRecycler;

    /**
     * This class never assigns dashboardTask; the retry check only reads it.
     */
    public DashboardTask dashboardTask;
    public YearFilterTask yearFilterTask;
    public DashboardAdapter adapter;
    public ProgressDialog progressDialog;

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating with a null parent means the root view's layout parameters are not resolved
        // against the container.
        View rootView = inflater.inflate(R.layout.contract_dashboard_layout, null);
        totalLayout = (LinearLayout)rootView.findViewById(R.id.total_layout);
        contractCount = (TextView) rootView.findViewById(R.id.contract_count);
        noData = (TextView) rootView.findViewById(R.id.no_data);
        filterView = (TextView) rootView.findViewById(R.id.mFilterView);
        AppController.isSyncing = false;
        dashboardRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerViewDashboard);
        dashboardRecycler.setHasFixedSize(true);
        dashboardRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        noData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry runs when either task field is null, and with dashboardTask unset that
                // condition holds on each tap.
                if (dashboardTask == null || yearFilterTask == null) {
                    noData.setText("Please wait...");
                    totalLayout.setVisibility(View.GONE);
                    dashboardRecycler.setVisibility(View.GONE);
                    progressDialog = ProgressDialog.show(getActivity(), "",
                            "Fetching dashboard...", true);
                    // Both the first load and a retry use a dialog the user cannot dismiss.
                    progressDialog.setCancelable(false);
                    yearFilterTask = new YearFilterTask(getActivity(), "Year");
                    yearFilterTask.execute();
                }
            }
        });

        progressDialog = ProgressDialog.show(getActivity(), "",
                "Fetching dashboard...", true);
        progressDialog.setCancelable(false);
        // The first load and each retry start only the YearFilterTask with "Year". dashboardTask
        // is not set here.
        yearFilterTask = new YearFilterTask(getActivity(), "Year");
        yearFilterTask.execute();
        return rootView;
    }
}
