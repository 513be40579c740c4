/*
 * Shows dashboard tiles in a RecyclerView, each with a background resource, a count and a label
 * taken from a DashboardItem. bindHolder fills a tile from the item at its position, and each view
 * holder registers itself as its tile's click listener. A click looks up the item at the holder's
 * current adapter position. It then passes the view and item to OnDashboardItemClickListener,
 * which must be the context given to the constructor.
 */
package startv.cld.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import startv.cld.R;
import startv.cld.tasks.DashboardItem;

public class DashboardAdapter extends RecyclerView.Adapter {

    /**
     * The adapter keeps a reference to the caller's list; changes to it show only after the
     * adapter is notified.
     */
    private List<DashboardItem> items;
    private Context context;
    private OnDashboardItemClickListener listener;

    public DashboardAdapter(Context context, List<DashboardItem> items) {
        this.items = items;
        this.context = context;

        try {
            listener = (OnDashboardItemClickListener) context;
        } catch(ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement DashboardItemClickListener");
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public DashboardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_item, null);
        DashboardViewHolder viewHolder = new DashboardViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DashboardViewHolder viewHolder = (DashboardViewHolder) holder;
        bindHolder(viewHolder, position);
    }

    public void bindHolder(DashboardViewHolder holder, int position) {
        holder.parentView.setBackgroundResource(items.get(position).getBackgroundResId());
        // The count is converted with String.valueOf because setText with an int would be read as
        // a string resource id.
        holder.contractCountView.setText(String.valueOf(items.get(position).getCount()));
        holder.groupLabelView.setText(items.get(position).getLabel());
    }

    /**
     * Non-static inner class, so its click handler can read this adapter's items and listener
     * directly.
     */
    public class DashboardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout parentView;
        public TextView contractCountView, groupLabelView;

        public DashboardViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            parentView = (LinearLayout) view.findViewById(R.id.parent_view);
            contractCountView = (TextView) view.findViewById(R.id.contract_count);
            groupLabelView = (TextView) view.findViewById(R.id.group_label);
        }

        @Override
        public void onClick(View view) {
            // Uses getAdapterPosition so the click maps to the item now at that position, even
            // after the list shifts.
            DashboardItem item = items.get(getAdapterPosition());
            listener.onItemClick(view, item);
        }
    }

    public interface OnDashboardItemClickListener {
        void onItemClick(View view, DashboardItem item);
    }
}
