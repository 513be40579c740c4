/*
 * Renders case entries in a RecyclerView, each row showing title, description, created date and
 * assignee text plus one clickable line per attached document. onCreateViewHolder inflates the
 * item layout and onBindViewHolder delegates to bindHolder. bindHolder rebuilds the attachment
 * container from the entry's documents through addDocumentView. Tapping a document name forwards
 * that document to the activity through OnCaseEntryActionListener. The list, activity and listener
 * are static fields, so every instance shares them and the most recently constructed adapter's
 * values are used.
 */
package startv.cld.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import startv.cld.R;
import startv.cld.tasks.CaseEntry;
import startv.cld.tasks.DocumentInfo;

public class CaseEntryAdapter2 extends RecyclerView.Adapter {
    /**
     * Static: assigning through this in the constructor replaces the value for all instances.
     */
    private static ArrayList<CaseEntry> cases;
    private static android.support.v7.app.AppCompatActivity activity;
    private static OnCaseEntryActionListener listener;

    public CaseEntryAdapter2(ArrayList<CaseEntry> cases, android.support.v7.app.AppCompatActivity activity) {
        this.cases = cases;
        this.activity = activity;

        try {

            // The activity must implement OnCaseEntryActionListener, or the constructor throws
            // ClassCastException.
            listener = (OnCaseEntryActionListener) activity;
        } catch(ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnCaseEntryActionListener");
        }
    }

    @Override
    public int getItemCount() {
        return cases.size();
    }

    @Override
    public CaseEntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.matter_history_item, parent, false);
        CaseEntryViewHolder viewHolder = new CaseEntryViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CaseEntryViewHolder viewHolder = (CaseEntryViewHolder) holder;
        bindHolder(viewHolder, position);
    }

    public void bindHolder(CaseEntryViewHolder holder, int position) {

        CaseEntry caseItem = cases.get(position);

        holder.dayView.setText(caseItem.getTitle());
        holder.monthView.setText(caseItem.getDescription());
        holder.yearView.setText(caseItem.getCreatedDate());
        // Prefixes the assignee with a fixed "Stage - " label, e.g. an assignee of "Review" shows
        // as "Stage - Review".
        holder.stageNameView.setText("Stage" + " - " + caseItem.getAssignee());

        // Recycled holders still carry the previous row's document views, so the container is
        // emptied before this entry's documents are added; without it, attachments would pile up
        // across rows.
        holder.attachmentContainer.removeAllViews();
        // A null document list leaves the container empty.
        if (caseItem.getItems() != null) {
            for (final DocumentInfo document : caseItem.getItems()) {
                addDocumentView(document, holder.attachmentContainer);
            }
        }
    }

    private void addDocumentView(final DocumentInfo document, ViewGroup container) {
        // Inflated with the container as parent for layout params but not attached, since addView
        // attaches it below.
        ViewGroup docView = (ViewGroup)LayoutInflater.from(activity).inflate(R.layout.new_doc_item, container, false);
        TextView docNameView = (TextView)docView.findViewById(R.id.doc_name);
        docNameView.setText(document.getName());

        // Tags the row with its document so code holding only the view can recover it.
        docView.setTag(document);

        // Only the name text is clickable, not the whole document row.
        docNameView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onDocumentClick(document);
            }
        });
        container.addView(docView);
    }

    public static class CaseEntryViewHolder extends RecyclerView.ViewHolder {
        protected TextView dayView, monthView, yearView, stageNameView, courtNameView;
        protected ViewGroup attachmentContainer;

        public CaseEntryViewHolder(View view) {
            super(view);
            dayView = (TextView) view.findViewById(R.id.day);
            monthView = (TextView) view.findViewById(R.id.month);
            yearView = (TextView) view.findViewById(R.id.year);
            courtNameView = (TextView) view.findViewById(R.id.court_name);
            stageNameView = (TextView) view.findViewById(R.id.stage_name);
            attachmentContainer = (ViewGroup) view.findViewById(R.id.attachment_container);
        }
    }

    public interface OnCaseEntryActionListener {
        void onDocumentClick(DocumentInfo document);
    }
}
