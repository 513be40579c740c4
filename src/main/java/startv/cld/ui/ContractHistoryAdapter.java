/*
 * Shows ContractDetails records as history rows, using the same row layout as
 * ActionHistoryAdapter. It hides the action line and puts all of a row's text into the remark view
 * as HTML. The constructor stores the list and the activity-cast listener in static fields, which
 * the static holder reads on tap. The list and listener of the most recently constructed adapter
 * therefore apply to all instances.
 */
package startv.cld.ui;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import startv.cld.R;
import startv.cld.tasks.ContractDetails;

public class ContractHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnHistoryActionListener {
        void onHistorySelected(ContractDetails item);
    }


    private static ArrayList<ContractDetails> historyItems;
    private static OnHistoryActionListener listener;
    private static AppCompatActivity activity;

    public ContractHistoryAdapter(ArrayList<ContractDetails> historyItems, AppCompatActivity activity) {
        ContractHistoryAdapter.historyItems = historyItems;
        ContractHistoryAdapter.activity = activity;
        try {
            // If the host activity does not implement OnHistoryActionListener, construction fails
            // with a ClassCastException naming it.
            listener  = (OnHistoryActionListener) ContractHistoryAdapter.activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement OnHistoryActionListener");
        }
    }

    @Override
    public int getItemCount() {
        return historyItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContractHistoryViewHolder historyViewHolder = (ContractHistoryViewHolder) holder;
        bindViewHolder(historyViewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ContractHistoryViewHolder historyViewHolder = inflateViewHolder(parent, viewType);
        return historyViewHolder;
    }

    public ContractHistoryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.contract_history_item, parent, false);
        return new ContractHistoryViewHolder(v);
    }

    public void bindViewHolder(ContractHistoryViewHolder holder, int pos) {
        ContractDetails item = historyItems.get(pos);
        // Hidden on every bind, because this adapter uses only the remark view of the shared
        // layout.
        holder.actionView.setVisibility(View.GONE);
        // A row without a created date shows nothing. Otherwise the title is bold and each "By" in
        // the action-by text starts a new line, so "Approved By someone" splits before "By".
        // getState() must not be null here.
        if (item.getSignedDate() != null) {
            // The lines run in this order: the code in bold, the created date, the email, then the
            // state, each joined with <br/> and rendered by Html.fromHtml. The replace is
            // case-sensitive and acts on every "By", including one inside a longer word, while a
            // lowercase "by" stays on the same line.
            holder.remarkView.setText(Html.fromHtml("<b>"+item.getCode()+"</b><br/>Created Date : "+item.getSignedDate()+"<br/>"+item.getEmail()+"<br/>"+item.getState().replace("By", "<br/>By")));
            holder.remarkView.setVisibility(View.VISIBLE);
        } else {
            holder.remarkView.setVisibility(View.GONE);
        }
    }

    public static class ContractHistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView actionView;
        protected TextView remarkView;

        public ContractHistoryViewHolder(View itemView) {
            super(itemView);
            actionView = (TextView) itemView.findViewById(R.id.action_view);
            remarkView = (TextView) itemView.findViewById(R.id.remark_view);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reads the shared static list at tap time and passes the record at the row's current
            // position.
            ContractDetails item = historyItems.get(getAdapterPosition());
            listener.onHistorySelected(item);
        }
    }
}
