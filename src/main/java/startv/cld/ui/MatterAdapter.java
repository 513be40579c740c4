/*
 * Lists matters in a RecyclerView, showing each StatusCounts item's label in a single text view.
 * Each view holder listens for clicks on its row. A click passes the item at the holder's current
 * adapter position, along with the clicked view, to OnMatterActionListener. The list, activity and
 * listener are static fields set by the constructor, so every instance uses the values from the
 * most recently constructed adapter.
 */
package startv.cld.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import startv.cld.R;
import startv.cld.tasks.StatusCounts;

public class MatterAdapter extends RecyclerView.Adapter {

    /**
     * Static so the static MatterViewHolder can read it in onClick.
     */
    private static ArrayList<StatusCounts> matters;
    private static android.support.v7.app.AppCompatActivity activity;
    private static OnMatterActionListener listener;

    public MatterAdapter(ArrayList<StatusCounts> matters, android.support.v7.app.AppCompatActivity activity) {
        this.matters = matters;
        this.activity = activity;

        try {

            // Throws ClassCastException at construction unless the activity implements
            // OnMatterActionListener.
            listener = (OnMatterActionListener) this.activity;
        } catch(ClassCastException e) {
            throw new ClassCastException(this.activity.toString() + " must implement OnMatterActionListener");
        }
    }

    @Override
    public int getItemCount() {
        return matters.size();
    }

    @Override
    public MatterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.matter_item, parent, false);
        MatterViewHolder viewHolder = new MatterViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MatterViewHolder viewHolder = (MatterViewHolder) holder;
        bindHolder(viewHolder, position);
    }

    public void bindHolder(MatterViewHolder holder, int position) {
        StatusCounts matter = matters.get(position);
        holder.matterNameView.setText(matter.getLabel());
    }

    public static class MatterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView matterNameView;

        public MatterViewHolder(View view) {
            super(view);
            matterNameView = (TextView) view.findViewById(R.id.matter_name);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            StatusCounts matter = matters.get(getAdapterPosition());
            // Passes the tapped row's view along with the matter it shows.
            listener.onMatterClick(matter, view);
        }
    }

    public interface OnMatterActionListener {
        void onMatterClick(StatusCounts matter, View view);
    }
}
