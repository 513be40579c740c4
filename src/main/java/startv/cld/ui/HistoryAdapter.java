/*
 * Lists time entries in a RecyclerView, each row showing day, month, year, a start-to-end time
 * range, the task name and an optional note. bindHolder fills a recycled row from the entry at its
 * position and hides the note view when the note is empty. Row clicks go through the static view
 * holder to OnHistoryActionListener, which must be the activity given to the constructor. Because
 * the entry list, activity and listener are static, all instances share them and the latest
 * constructor call wins.
 */
package startv.cld.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import startv.cld.R;
import startv.cld.tasks.TimeEntry;

public class HistoryAdapter extends RecyclerView.Adapter {

    /**
     * Static so the static HistoryViewHolder can reach the entries in onClick; a new adapter
     * replaces the list for every instance.
     */
    private static ArrayList<TimeEntry> entries;
    private static android.support.v7.app.AppCompatActivity activity;
    private static OnHistoryActionListener listener;

    public HistoryAdapter(ArrayList<TimeEntry> entries, android.support.v7.app.AppCompatActivity activity) {
        this.entries = entries;
        this.activity = activity;

        try {

            listener = (OnHistoryActionListener) this.activity;
        } catch(ClassCastException e) {
            throw new ClassCastException(this.activity.toString() + " must implement OnHistoryActionListener");
        }
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.matter_time_history_item, parent, false);
        HistoryViewHolder viewHolder = new HistoryViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HistoryViewHolder viewHolder = (HistoryViewHolder) holder;
        bindHolder(viewHolder, position);
    }

    public void bindHolder(HistoryViewHolder holder, int position) {
        TimeEntry entry = entries.get(position);
        holder.dayView.setText(entry.getDay());
        holder.monthView.setText(entry.getMonth());
        holder.yearView.setText(entry.getYear());

        // Joins the two times with " to ", e.g. "09:00" and "10:30" become "09:00 to 10:30".
        holder.timeView.setText(entry.getStartTime() + " to " + entry.getEndTime());
        holder.taskNameView.setText(entry.getTaskName());

        // Each entry needs a non-null note, since its length is read. An empty note hides the view
        // with GONE so it takes no space. A non-empty one sets VISIBLE again because the recycled
        // holder may have been hidden for an earlier row.
        if (entry.getNote().length() > 0) {
            holder.noteView.setText(entry.getNote());
            holder.noteView.setVisibility(View.VISIBLE);
        } else {
            holder.noteView.setVisibility(View.GONE);
        }
    }

    public static class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView dayView, monthView, yearView, taskNameView, timeView,
                noteView;

        public HistoryViewHolder(View view) {
            super(view);

            dayView = (TextView) view.findViewById(R.id.day);
            monthView = (TextView) view.findViewById(R.id.month);
            yearView = (TextView) view.findViewById(R.id.year);
            timeView = (TextView) view.findViewById(R.id.time);
            taskNameView = (TextView) view.findViewById(R.id.task_name);
            noteView = (TextView) view.findViewById(R.id.note);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Looks up the entry by the holder's current adapter position and hands it to the
            // activity.
            TimeEntry entry = entries.get(getAdapterPosition());
            listener.onHistoryEntryClick(entry);
        }
    }

    public interface OnHistoryActionListener {
        void onHistoryEntryClick(TimeEntry entry);
    }
}
