/*
 * Shows a list of ContractItem entries as history rows and passes a tapped row's item to the host
 * activity. The constructor stores the list and the activity, cast to OnActionHistoryListener, in
 * static fields. bindViewHolder fills each row from that list, and the static nested view holder
 * reads the same list and listener when its row is clicked. Because the fields are static, every
 * instance and holder uses the list and listener of the most recently constructed adapter.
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
import startv.cld.tasks.ContractItem;

public class ActionHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnActionHistoryListener {
        void onActionHistorySelected(ContractItem item);
    }


    /**
     * Static so that the static nested holder can reach it; it holds the very reference passed to
     * the constructor, so the holder and bindViewHolder index into the caller's list.
     */
    private static ArrayList<ContractItem> actionItems;
    private static OnActionHistoryListener listener;
    private static AppCompatActivity activity;

    public ActionHistoryAdapter(ArrayList<ContractItem> actionItems, AppCompatActivity activity) {
        ActionHistoryAdapter.actionItems = actionItems;
        ActionHistoryAdapter.activity = activity;
        try {
            // The host activity must implement OnActionHistoryListener, or construction fails with
            // a ClassCastException naming the activity.
            listener  = (OnActionHistoryListener) ActionHistoryAdapter.activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement OnHistoryActionListener");
        }
    }

    @Override
    public int getItemCount() {
        return actionItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ActionHistoryViewHolder historyViewHolder = (ActionHistoryViewHolder) holder;
        bindViewHolder(historyViewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ActionHistoryViewHolder historyViewHolder = inflateViewHolder(parent, viewType);
        return historyViewHolder;
    }

    public ActionHistoryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.contract_history_item, parent, false);
        return new ActionHistoryViewHolder(v);
    }

    public void bindViewHolder(ActionHistoryViewHolder holder, int pos) {
        ContractItem item = actionItems.get(pos);
        // The action line shows the item's end date as it is.
        holder.actionView.setText(item.getEndDate());
        // Trimming makes an owner of only spaces count as empty: "  " hides the remark line, while
        // "ok" shows "Remark: ok". Visibility is set on both branches so a recycled row never
        // keeps the previous item's remark. getOwner() must not return null here.
        if (item.getOwner().trim().length() > 0) {
            holder.remarkView.setText("Remark: "+ item.getOwner());
            holder.remarkView.setVisibility(View.VISIBLE);
        } else {
            holder.remarkView.setVisibility(View.GONE);
        }
    }

    public static class ActionHistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView actionView;
        protected TextView remarkView;

        public ActionHistoryViewHolder(View itemView) {
            super(itemView);
            actionView = (TextView) itemView.findViewById(R.id.action_view);
            remarkView = (TextView) itemView.findViewById(R.id.remark_view);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at click time, so it reflects the row's current place in the
            // list, not the place it was bound at.
            ContractItem item = actionItems.get(getAdapterPosition());
            listener.onActionHistorySelected(item);
        }
    }
}
