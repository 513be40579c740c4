/*
 * Shows a dialog with a year spinner and Cancel and Search buttons, and reports the chosen year's
 * position to the host activity. onAttach casts the activity to OnFilterSelectedListener.
 * onCreateView then fills the spinner from the "years" string list in the arguments, preselects
 * the "index" argument and pins the dialog window to the top center. Cancel only dismisses; Search
 * dismisses and passes the selected position to the listener.
 */
package startv.cld.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import java.util.ArrayList;

import startv.cld.R;

public class DashboardFilterFragment extends DialogFragment {
    /**
     * Set in onAttach, so it is available before any button can be pressed.
     */
    public OnFilterSelectedListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dropdownView = inflater.inflate(R.layout.contract_dashboard_dropdown, container, false);
        final Spinner yearsView = (Spinner)dropdownView.findViewById(R.id.spnYear);

        // Arguments must hold a "years" list; index defaults to 0 when absent.
        ArrayList<String> years = getArguments().getStringArrayList("years");
        int index = getArguments().getInt("index", 0);

        ArrayAdapter<String> yearsListAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, years);
        yearsListAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        yearsView.setAdapter(yearsListAdapter);
        // The index is a position in the years list, e.g. an index of 2 preselects the third year.
        yearsView.setSelection(index);

        Button buttonCancel = (Button)dropdownView.findViewById(R.id.btnCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Button buttonSearch = (Button)dropdownView.findViewById(R.id.btnSearch);
        buttonSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener receives a position in the years list, not the year text.
                dismiss();
                listener.onFilterSelected(yearsView.getSelectedItemPosition());
            }
        });

        // Reads the dialog's window, so the fragment is meant to be shown as a dialog; the gravity
        // and zero offsets place it at the top center of the screen.
        android.view.WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.gravity = Gravity.TOP | Gravity.CENTER;
        params.x = 0;
        params.y = 0;
        return dropdownView;
    }

    public interface OnFilterSelectedListener {
        void onFilterSelected(int index);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnFilterSelectedListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement DashboardFilterListener");
        }
    }
}
