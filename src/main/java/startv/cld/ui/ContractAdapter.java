/*
 * Lists ContractItem records and routes two actions to the host activity: a row tap goes to
 * onContractSelected and the update button to onContractUpdate. The constructor sets the list,
 * listener and activity as static fields. bindViewHolder reads the activity's type to choose a
 * label, and reads the item's fields to decide which lines and whether the button appear. The
 * static holder uses the list and listener on row taps. Every instance shares the values of the
 * last constructor call.
 */
package startv.cld.ui;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import startv.cld.LegalQueueActivity;
import startv.cld.R;
import startv.cld.tasks.ContractItem;

public class ContractAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnContractActionListener {
        void onContractSelected(ContractItem item);

        void onContractUpdate(ContractItem item);
    }


    private static ArrayList<ContractItem> contractItems;
    private static OnContractActionListener listener;
    /**
     * Kept so that bindViewHolder can choose the number label from the host activity's type.
     */
    private static AppCompatActivity activity;

    public ContractAdapter(ArrayList<ContractItem> contractItems, AppCompatActivity activity) {
        ContractAdapter.contractItems = contractItems;
        ContractAdapter.activity = activity;
        try {
            // If the host activity does not implement OnContractActionListener, construction fails
            // with a ClassCastException naming it.
            listener = (OnContractActionListener) ContractAdapter.activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement OnContractActionListener");
        }
    }

    @Override
    public int getItemCount() {
        return contractItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContractViewHolder contractViewHolder = (ContractViewHolder) holder;
        bindViewHolder(contractViewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ContractViewHolder contractViewHolder = inflateViewHolder(parent, viewType);
        return contractViewHolder;
    }

    public ContractViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.contract_item, parent, false);
        return new ContractViewHolder(v);
    }

    public void bindViewHolder(ContractViewHolder holder, int pos) {
        ContractItem item = contractItems.get(pos);
        // Inside LegalQueueActivity the number reads "Matter No. : ", and anywhere else "Contract
        // No. : ". Both are followed by the title field.
        if (activity instanceof LegalQueueActivity) {
            holder.contractNumberView.setText("Matter No. : " + item.getTitle());
        } else {
            holder.contractNumberView.setText("Contract No. : " + item.getTitle());
        }
        holder.contractTitleView.setText(item.getStatus());
        // The request-date and status lines are only filled and made visible when there is a
        // description. Otherwise they are hidden, so a recycled row drops the previous item's.
        if (item.getDescription() != null) {
            holder.requestDateView.setText("Request Date : " + item.getDescription());
            holder.requestDateView.setVisibility(View.VISIBLE);
            // The status line shows the start-date field, the same value that decides the update
            // button below.
            holder.statusView.setText("Status : " + item.getStartDate());
            holder.statusView.setVisibility(View.VISIBLE);
        } else {
            holder.requestDateView.setVisibility(View.GONE);
            holder.statusView.setVisibility(View.GONE);
        }
        // The match ignores case, so "pending" and "PENDING" both show the button. The null check
        // comes first because equalsIgnoreCase is called on that value. INVISIBLE, unlike GONE,
        // keeps the button's space, so every row keeps the same layout.
        if (item.getStartDate() != null && item.getStartDate().equalsIgnoreCase("Pending")) {
            holder.updateButton.setVisibility(View.VISIBLE);
        } else {
            holder.updateButton.setVisibility(View.INVISIBLE);
        }
        // A new listener is set at every bind and captures this bind's item. A recycled row's
        // button therefore reports the item the row now shows, through onContractUpdate rather
        // than the row's onContractSelected.
        holder.updateButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onContractUpdate(item);
            }
        });
    }

    public static class ContractViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView contractNumberView;
        protected TextView contractTitleView;
        protected TextView requestDateView;
        protected TextView statusView;
        protected Button updateButton;


        public ContractViewHolder(View itemView) {
            super(itemView);
            contractNumberView = (TextView) itemView.findViewById(R.id.contract_number);
            contractTitleView = (TextView) itemView.findViewById(R.id.contract_title);
            requestDateView = (TextView) itemView.findViewById(R.id.request_date);
            statusView = (TextView) itemView.findViewById(R.id.status);
            // The update button is found here but wired in bindViewHolder, because its handler
            // needs the bound item.
            updateButton = (Button) itemView.findViewById(R.id.update_contract);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at tap time from the shared static list.
            ContractItem item = contractItems.get(getAdapterPosition());
            listener.onContractSelected(item);
        }
    }
}
