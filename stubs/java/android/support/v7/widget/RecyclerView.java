// Stand-in for the support library's RecyclerView: a scrolling list that creates and binds a view
// for every item of its adapter, in one column or in rows of a GridLayoutManager's span count.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;

public class RecyclerView extends ScrollView {
    private final LinearLayout list;
    private Adapter adapter;
    private LayoutManager layoutManager;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        addView(list, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Every item is laid out at once, so fixed sizes change nothing. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        fill();
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        fill();
    }

    /** Like the real list, nothing shows until both an adapter and a layout manager are set. */
    @SuppressWarnings("unchecked")
    private void fill() {
        list.removeAllViews();
        if (adapter == null || layoutManager == null) {
            return;
        }
        int spans = layoutManager instanceof GridLayoutManager ? ((GridLayoutManager) layoutManager).spanCount : 1;
        int count = adapter.getItemCount();
        LinearLayout row = null;
        for (int position = 0; position < count; position++) {
            // viewType is always 0 because no getItemViewType is consulted, unlike the support
            // list.
            ViewHolder holder = adapter.onCreateViewHolder(this, 0);
            holder.position = position;
            adapter.onBindViewHolder(holder, position);
            if (spans == 1) {
                list.addView(holder.itemView);
                continue;
            }
            if (position % spans == 0) {
                row = new LinearLayout(getContext());
                list.addView(row);
            }
            row.addView(holder.itemView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        // The last grid row is padded with empty cells, so its items keep the column width.
        for (int i = count; spans > 1 && i % spans != 0; i++) {
            row.addView(new Space(getContext()), new LinearLayout.LayoutParams(0, 0, 1f));
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);
    }

    public abstract static class ViewHolder {
        /**
         * Package-private here, while the support ViewHolder exposes itemView as a public field.
         */
        final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            // A null itemView is accepted here, while the support ViewHolder throws
            // IllegalArgumentException.
            this.itemView = itemView;
        }

        /** The position this holder was bound at. */
        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class LayoutManager {
    }
}
