/*
 * Builds a compliance dashboard for a filter value given at construction and starts loading it as
 * soon as the view is created. onCreateView caches the views in public fields, clears
 * AppController.isSyncing, sets a three-column grid on the recycler and starts a DashboardTask
 * behind a progress dialog the user cannot dismiss. The no-data text doubles as a retry button
 * that hides the totals and grid and starts a new task, but only while complianceTask is null.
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
import startv.cld.ui.DashboardAdapter;

/**
 * Suppresses the lint check for fragments without a no-argument constructor, because this class is
 * built only through the constructor that takes the filter.
 */
@SuppressLint("ValidFragment")
public class ComplianceDashboardFragment extends Fragment {

    public LinearLayout totalLayout;
    public TextView contractCount;
    public TextView noData;
    public RecyclerView dashboardRecycler;

    public DashboardAdapter adapter;
    public GridLayoutManager layoutManager;
    public ProgressDialog progressDialog;
    public DashboardTask complianceTask;

    public String filter;

    /**
     * The filter is stored as given and passed unchanged to each DashboardTask this fragment
     * starts.
     */
    public ComplianceDashboardFragment(String filt) {
        filter = filt;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating with a null parent means the root view's layout parameters are not resolved
        // against the container.
        View rootView = inflater.inflate(R.layout.fragment_compliance_dashboard, null);
        totalLayout = (LinearLayout)rootView.findViewById(R.id.total_layout);
        contractCount = (TextView) rootView.findViewById(R.id.contract_count);
        noData = (TextView) rootView.findViewById(R.id.no_data);
        AppController.isSyncing = false;
        dashboardRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerViewDashboard);
        dashboardRecycler.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(getActivity(), 3);
        dashboardRecycler.setLayoutManager(layoutManager);

        noData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onCreateView assigns complianceTask before returning, so a tap starts a new load
                // only after the field has been set back to null.
                if (complianceTask == null) {
                    noData.setText("Please wait...");
                    totalLayout.setVisibility(View.GONE);
                    dashboardRecycler.setVisibility(View.GONE);
                    progressDialog = ProgressDialog.show(getActivity(), "",
                            "Fetching dashboard...", true);
                    // Unlike the first load, a retry's dialog can be dismissed by the user.
                    progressDialog.setCancelable(true);
                    complianceTask = new DashboardTask(getActivity(), filter);
                    complianceTask.execute();
                }
            }
        });

        progressDialog = ProgressDialog.show(getActivity(), "",
                "Fetching dashboard...", true);
        progressDialog.setCancelable(false);
        complianceTask = new DashboardTask(getActivity(), filter);
        complianceTask.execute();

        return rootView;
    }
}
