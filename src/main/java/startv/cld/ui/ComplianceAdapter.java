/*
 * Shows ContractDetails records as compliance rows and forwards a tapped record to the host
 * activity through OnComplianceActionListener. The constructor stores the list and the
 * activity-cast listener in static fields, which the static nested view holder reads on click. All
 * instances therefore share whatever the latest constructor call stored. bindViewHolder builds
 * each row from the record's fields, adds a label prefix to each line and turns a one-letter
 * status code into text.
 */
package startv.cld.ui;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import startv.cld.R;
import startv.cld.tasks.ContractDetails;

public class ComplianceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnComplianceActionListener {
        void onComplianceSelected(ContractDetails item);
    }


    /**
     * Static list reference shared with the holder. Click positions index into it, so it must
     * match what the adapter was last notified about.
     */
    private static ArrayList<ContractDetails> complianceItems;
    private static OnComplianceActionListener listener;
    private static AppCompatActivity activity;

    public ComplianceAdapter(ArrayList<ContractDetails> complianceItems, AppCompatActivity activity) {
        ComplianceAdapter.complianceItems = complianceItems;
        ComplianceAdapter.activity = activity;
        try {
            // If the host activity does not implement OnComplianceActionListener, construction
            // fails with a ClassCastException.
            listener  = (OnComplianceActionListener) ComplianceAdapter.activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement OnContractActionListener");
        }
    }

    @Override
    public int getItemCount() {
        return complianceItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ComplianceViewHolder complianceViewHolder = (ComplianceViewHolder) holder;
        bindViewHolder(complianceViewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ComplianceViewHolder complianceViewHolder = inflateViewHolder(parent, viewType);
        return complianceViewHolder;
    }

    public ComplianceViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.compliance_item, parent, false);
        return new ComplianceViewHolder(v);
    }

    public void bindViewHolder(ComplianceViewHolder holder, int pos) {
        ContractDetails item = complianceItems.get(pos);
        // The field names differ from what the row shows. The company line takes the address, the
        // compliance title takes the client name, and the task name takes the end date. A null
        // client name or end date prints as "null" after its label.
        holder.companyNameView.setText(item.getAddress());
        holder.complianceTitleView.setText("Compliance Name : "+item.getClientName());
        // For displaying task name
        holder.taskNameView.setText("Task Name : "+item.getEndDate());

        // A null due date or status clears its view, so a recycled row keeps no other task's text.
        if (item.getDepartment() != null) {
            holder.dueDateView.setText("Due Date : "+item.getDepartment());
        } else {
            holder.dueDateView.setText("");
        }
        // The comparisons are case-sensitive, so a lowercase "a" falls through to "Completed".
        if (item.getTitle() != null) {
            // Status codes map as follows: "A" is Assigned, "I" or "R" is In Progress, and any
            // other non-null code shows Completed.
            if (item.getTitle().equals("A")) {
                holder.statusView.setText("Assigned");
            } else if (item.getTitle().equals("I") || item.getTitle().equals("R")) {
                holder.statusView.setText("In Progress");
            } else {
                holder.statusView.setText("Completed");
            }
        } else {
            holder.statusView.setText("");
        }
    }

    public static class ComplianceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView companyNameView;
        protected TextView complianceTitleView;
        protected TextView dueDateView;
        protected TextView statusView;
        protected TextView taskNameView;


        /**
         * Each view is looked up once per inflated row and reused on every rebind.
         */
        public ComplianceViewHolder(View itemView) {
            super(itemView);
            dueDateView = (TextView)itemView.findViewById(R.id.due_date);
            complianceTitleView= (TextView)itemView.findViewById(R.id.compliance_title);
            companyNameView = (TextView)itemView.findViewById(R.id.company_name);
            statusView = (TextView)itemView.findViewById(R.id.status);
            taskNameView = (TextView) itemView.findViewById(R.id.task_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reads the shared static list at tap time and passes the record at the row's current
            // position.
            ContractDetails item = complianceItems.get(getAdapterPosition());
            listener.onComplianceSelected(item);
        }
    }
}
