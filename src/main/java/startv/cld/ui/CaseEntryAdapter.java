/*
 * Lists CaseEntry records and passes a tapped entry to the host activity through
 * OnCaseEntryActionListener. The constructor keeps the list and the activity, cast to the
 * listener, in instance fields. bindViewHolder copies each entry's fields into the row's text
 * views. The inner, non-static view holder then reads the same adapter's list and listener when
 * its row is tapped, so separate adapters never see each other's data.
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
import startv.cld.tasks.CaseEntry;

public class CaseEntryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnCaseEntryActionListener {
        void onCaseSelected(CaseEntry item);
    }


    /**
     * Each adapter keeps its own; the inner view holder reaches them. The list is kept as the
     * reference passed in.
     */
    private ArrayList<CaseEntry> cases;
    private OnCaseEntryActionListener listener;
    private AppCompatActivity activity;

    public CaseEntryAdapter(ArrayList<CaseEntry> cases, AppCompatActivity activity) {
        this.cases = cases;
        this.activity = activity;
        // The host activity must implement OnCaseEntryActionListener, or construction fails with a
        // ClassCastException naming the activity.
        try {
            listener  = (OnCaseEntryActionListener) this.activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement OnCaseEntryActionListener");
        }
    }

    @Override
    public int getItemCount() {
        return cases.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CaseEntryViewHolder caseEntryViewHolder = (CaseEntryViewHolder) holder;
        bindViewHolder(caseEntryViewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CaseEntryViewHolder caseEntryViewHolder = inflateViewHolder(parent, viewType);
        return caseEntryViewHolder;
    }

    public CaseEntryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.case_entry_item, parent, false);
        return new CaseEntryViewHolder(v);
    }

    public void bindViewHolder(CaseEntryViewHolder holder, int pos) {
        CaseEntry item = cases.get(pos);
        // The view names don't match what they show: dayText receives the title, monthText the
        // description, yearText the created date, and matterText the note.
        holder.dayText.setText(item.getTitle());
        holder.monthText.setText(item.getDescription());
        holder.yearText.setText(item.getCreatedDate());
        // An empty court name hides the court line. getOwner() must not return null.
        if (item.getOwner().length() > 0) {
            holder.courtText.setVisibility(View.VISIBLE);
            holder.courtText.setText("Court - " + item.getOwner());
        } else {
            holder.courtText.setVisibility(View.GONE);
        }
        // The stage line is always visible. Through string concatenation, a null assignee prints
        // as "Stage - null".
        holder.stageText.setText("Stage - " + item.getAssignee());
        holder.matterText.setText(item.getNote());
    }

    /**
     * Kept non-static so that onClick resolves cases and listener through the enclosing adapter
     * instance.
     */
    public class CaseEntryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView dayText;
        protected TextView monthText;
        protected TextView yearText;
        protected TextView courtText;
        protected TextView stageText;
        protected TextView matterText;

        public CaseEntryViewHolder(View itemView) {
            super(itemView);
            dayText = (TextView) itemView.findViewById(R.id.day);
            monthText = (TextView) itemView.findViewById(R.id.month);
            yearText = (TextView) itemView.findViewById(R.id.year);
            courtText = (TextView) itemView.findViewById(R.id.court_name);
            stageText = (TextView) itemView.findViewById(R.id.stage_name);
            matterText = (TextView) itemView.findViewById(R.id.matter_name);
            // The whole row is clickable, and the tapped position is read at click time rather
            // than at bind time.
            itemView.setOnClickListener(this);
        }

        /**
         * Taps go to the listener of the adapter that created this holder.
         */
        @Override
        public void onClick(View view) {
            CaseEntry item = cases.get(getAdapterPosition());
            listener.onCaseSelected(item);
        }
    }
}
