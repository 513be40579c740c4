/*
 * Lets the user pick either an overdue filter or a date range, and hands the choice to the host
 * activity through applyFilter when Set is pressed. onCreateDialog builds the view, seeds the two
 * calendars from the arguments and wires the listeners. After that, the radio presets in
 * onCheckedChanged and the nested DatePickerFragment both rewrite the calendars and the date
 * button labels. The calendars, the two date buttons and the date format are static so that the
 * picker fragment, which holds no reference to this dialog, can read and update them directly.
 * onCreateDialog must therefore run before any picker opens.
 */
package startv.cld.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import startv.cld.AppController;
import startv.cld.R;

public class ActivityFilterDialog extends android.support.v4.app.DialogFragment
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Start and end of the chosen range. DatePickerFragment checks every new date against these
     * two before accepting it.
     */
    private static Calendar fromCalendar;
    private static Calendar toCalendar;

    /**
     * Static for the same reason as the calendars: the picker relabels them after a valid choice.
     */
    private static Button fromDateButton;
    private static Button toDateButton;

    private static SimpleDateFormat dateFormat;
    private CheckBox overdueCheckBox;
    private RadioGroup filterRadioGroup;

    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        /**
         * True when this picker edits the start date. It comes from the "is_from_date" argument,
         * which defaults to true when absent.
         */
        private boolean isFromDate;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            isFromDate = getArguments().getBoolean("is_from_date", true);
            // Start the picker at the currently selected from / to date
            int year, month, day;
            if (isFromDate) {
                // Month is zero-based in both Calendar and DatePickerDialog, so it passes through
                // unchanged.
                day = fromCalendar.get(Calendar.DAY_OF_MONTH);
                month = fromCalendar.get(Calendar.MONTH);
                year = fromCalendar.get(Calendar.YEAR);
            } else {
                day = toCalendar.get(Calendar.DAY_OF_MONTH);
                month = toCalendar.get(Calendar.MONTH);
                year = toCalendar.get(Calendar.YEAR);
            }
            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // set(year, month, day) keeps the current time of day, so the lines below clear it to
            // midnight before any comparison.
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, day);

            // To reset the hour
            calendar.set(Calendar.HOUR_OF_DAY, 00);
            calendar.set(Calendar.MINUTE, 00);
            calendar.set(Calendar.SECOND, 00);
            calendar.set(Calendar.MILLISECOND, 00);

            // To validate the date range (Cannot be more than 31 days)
            if (isFromDate) {
                // toDays truncates partial days. A start of 1 March against an end of 1 April
                // midnight is 31 days and passes, while 28 February against the same end is 32
                // days and is refused.
                long ms = toCalendar.getTimeInMillis() - calendar.getTimeInMillis();
                long days = TimeUnit.MILLISECONDS.toDays(ms);
                // A start later than the end is rejected first. Any rejected choice leaves both
                // the calendar and its button label unchanged.
                if (calendar.getTimeInMillis() > toCalendar.getTimeInMillis()) {
                    Toast.makeText(getActivity(), "Start date should be less than end date !", Toast.LENGTH_LONG).show();
                } else if (days > 31) {
                    Toast.makeText(getActivity(), "Date range is too large!", Toast.LENGTH_LONG).show();
                } else {
                    // Only the date fields change, so fromCalendar keeps whatever time of day it
                    // already holds.
                    fromCalendar.set(year, month, day);
                    fromDateButton.setText(dateFormat.format(fromCalendar.getTimeInMillis()));
                }
            } else {
                // Same checks as for the from-date, with the two calendars in swapped roles. The
                // start counts by its day alone, as a preset leaves the time of day in it.
                Calendar fromDay = (Calendar) calendar.clone();
                // The clone carries the chosen calendar's zeroed time, so only year, month and
                // date are taken from fromCalendar.
                fromDay.set(fromCalendar.get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH), fromCalendar.get(Calendar.DATE));
                long ms = calendar.getTimeInMillis() - fromDay.getTimeInMillis();
                // Example: with a start of 1 May, an end of 2 June gives 32 days and is refused,
                // while an end of 1 June gives 31 days and is accepted.
                long days = TimeUnit.MILLISECONDS.toDays(ms);
                if (calendar.getTimeInMillis() < fromDay.getTimeInMillis()) {
                    Toast.makeText(getActivity(), "End date should be greater than start date !", Toast.LENGTH_LONG).show();
                } else if (days > 31) {
                    Toast.makeText(getActivity(), "Date range is too large!", Toast.LENGTH_LONG).show();
                } else {
                    // As with the start date, only the date fields change and toCalendar keeps its
                    // time of day.
                    toCalendar.set(year, month, day);
                    toDateButton.setText(dateFormat.format(toCalendar.getTimeInMillis()));
                }
            }
        }
    }

    // Container Activity must implement this interface
    public interface ActivityFilterListener {
        /**
         * fromMillis and toMillis are the calendars' epoch milliseconds. selectionId is the
         * checked radio button id, or -1 when none is checked, as in overdue mode.
         */
        void applyFilter(long fromMillis, long toMillis, boolean isOverDue, int selectionId);
    }

    /**
     * Set in onAttach and called only from the Set button.
     */
    public ActivityFilterListener filterListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // If the host activity does not implement ActivityFilterListener, attaching fails with
            // a ClassCastException naming the activity.
            filterListener = (ActivityFilterListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement ActivityFilterListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Activities Filter");

        // Inflated without a parent because the AlertDialog supplies the container through
        // setView.
        View v = getActivity().getLayoutInflater().inflate(R.layout.activity_filter_layout, null);
        overdueCheckBox = (CheckBox) v.findViewById(R.id.overdue_checkbox);
        overdueCheckBox.setOnClickListener(this);
        filterRadioGroup = (RadioGroup) v.findViewById(R.id.filter_radio_group);
        fromDateButton = (Button) v.findViewById(R.id.from_date);
        toDateButton = (Button) v.findViewById(R.id.to_date);
        fromDateButton.setOnClickListener(this);
        toDateButton.setOnClickListener(this);

        // dateFormat is fetched just below. It must be set before the button labels are formatted
        // here and before any picker opens.
        builder.setView(v);

        // Set the date as per the selection
        dateFormat = AppController.getInstance().getDateFormat();
        fromCalendar = Calendar.getInstance();

        // A "tab" argument above zero only hides the overdue checkbox. Its checked state is still
        // set below and still passed to applyFilter.
        if (getArguments().getInt("tab", 0) > 0) {
            overdueCheckBox.setVisibility(View.GONE);
        }

        // A missing or zero "from_date" leaves the start at now. A missing "to_date" puts the end
        // 30 days ahead, so the default range is today to today plus 30.
        if (getArguments().getLong("from_date", 0) > 0) {
            fromCalendar.setTimeInMillis(getArguments().getLong("from_date"));
        }
        toCalendar = Calendar.getInstance();
        if (getArguments().getLong("to_date", 0) > 0) {
            toCalendar.setTimeInMillis(getArguments().getLong("to_date"));
        } else {
            toCalendar.add(Calendar.DATE, 30); //Adding 30 days to current day
        }

        // To reset the hour
        fromCalendar.set(Calendar.HOUR_OF_DAY, 00);
        fromCalendar.set(Calendar.MINUTE, 00);
        fromCalendar.set(Calendar.SECOND, 00);
        fromCalendar.set(Calendar.MILLISECOND, 00);

        toCalendar.set(Calendar.HOUR_OF_DAY, 00);
        toCalendar.set(Calendar.MINUTE, 00);
        toCalendar.set(Calendar.SECOND, 00);
        toCalendar.set(Calendar.MILLISECOND, 00);

        // By this point both ends sit at midnight, so the picker's range checks compare whole
        // days. The presets in onCheckedChanged do not clear the time this way.
        fromDateButton.setText(dateFormat.format(fromCalendar.getTime()));
        toDateButton.setText(dateFormat.format(toCalendar.getTime()));

        // "is_overdue" defaults to true, so with no argument the dialog opens in overdue mode,
        // with no preset checked and every date control disabled. Disabling the RadioGroup does
        // not disable its buttons, which is why the loop disables each child.
        if (getArguments().getBoolean("is_overdue", true)) {
            overdueCheckBox.setChecked(true);
            filterRadioGroup.clearCheck();

            filterRadioGroup.setEnabled(false);
            fromDateButton.setEnabled(false);
            toDateButton.setEnabled(false);
            for (int i = 0; i < filterRadioGroup.getChildCount(); i++) {
                filterRadioGroup.getChildAt(i).setEnabled(false);
            }
        } else {
            overdueCheckBox.setChecked(false);
            filterRadioGroup.setEnabled(true);
            fromDateButton.setEnabled(true);
            toDateButton.setEnabled(true);
            // When there is no "radio_id" argument, the next-30-days preset is checked.
            filterRadioGroup.check(getArguments().getInt("radio_id", R.id.next_30_days));
        }

        builder.setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The values are read when Set is pressed, so they reflect the last preset
                        // or the last valid picker choice. In overdue mode the calendars still
                        // hold their last range and are passed along with isOverDue set to true.
                        filterListener.applyFilter(fromCalendar.getTimeInMillis(), toCalendar.getTimeInMillis(),
                                overdueCheckBox.isChecked(), filterRadioGroup.getCheckedRadioButtonId());
                    }
                });
        // Cancel only closes the dialog. The static calendars keep their values until the next
        // onCreateDialog resets them.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        // Attached only after the initial check above, so that check does not run a preset and
        // replace the dates seeded from the arguments.
        filterRadioGroup.setOnCheckedChangeListener(this);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each preset replaces both calendars with fresh ones at the current time, so the ends
        // carry the time of day. A cleared check (id -1) matches no case and leaves the range as
        // it was.
        switch (checkedId) {
            case R.id.todays:
                // Today only: the start and the end are both now.
                fromCalendar = Calendar.getInstance();
                toCalendar = Calendar.getInstance();
                fromDateButton.setText(dateFormat.format(fromCalendar.getTime()));
                toDateButton.setText(dateFormat.format(toCalendar.getTime()));
                break;

            case R.id.next_30_days:
                fromCalendar = Calendar.getInstance();
                toCalendar = Calendar.getInstance();
                toCalendar.add(Calendar.DATE, 30);
                fromDateButton.setText(dateFormat.format(fromCalendar.getTime()));
                toDateButton.setText(dateFormat.format(toCalendar.getTime()));
                break;

            case R.id.this_weeks:
                fromCalendar = Calendar.getInstance();
                toCalendar = Calendar.getInstance();
                // Moves to the locale's first day of the current week. With Sunday first, a
                // Wednesday gives that Sunday to the following Saturday once 6 days are added to
                // the end.
                fromCalendar.set(Calendar.DAY_OF_WEEK, fromCalendar.getFirstDayOfWeek());
                toCalendar.set(Calendar.DAY_OF_WEEK, toCalendar.getFirstDayOfWeek());
                toCalendar.add(Calendar.DAY_OF_WEEK, 6);

                fromDateButton.setText(dateFormat.format(fromCalendar.getTime()));
                toDateButton.setText(dateFormat.format(toCalendar.getTime()));
                break;
            case R.id.this_months:
                fromCalendar = Calendar.getInstance();
                toCalendar = Calendar.getInstance();
                fromCalendar.set(Calendar.DATE, 1);
                // The last day comes from fromCalendar, which is in the same month, for example 30
                // in April.
                toCalendar.set(Calendar.DATE, fromCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));

                fromDateButton.setText(dateFormat.format(fromCalendar.getTime()));
                toDateButton.setText(dateFormat.format(toCalendar.getTime()));
                break;
            case R.id.next_weeks:
                fromCalendar = Calendar.getInstance();
                toCalendar = Calendar.getInstance();
                fromCalendar.set(Calendar.DAY_OF_WEEK, fromCalendar.getFirstDayOfWeek());
                // Shifts one week beyond this week's first day. With Sunday first, a Wednesday
                // gives the next Sunday through the Saturday after it.
                fromCalendar.add(Calendar.WEEK_OF_MONTH, 1);

                toCalendar.set(Calendar.DAY_OF_WEEK, toCalendar.getFirstDayOfWeek());
                toCalendar.add(Calendar.WEEK_OF_MONTH, 1);
                toCalendar.add(Calendar.DAY_OF_WEEK, 6);

                fromDateButton.setText(dateFormat.format(fromCalendar.getTime()));
                toDateButton.setText(dateFormat.format(toCalendar.getTime()));
                break;
            case R.id.next_months:
                fromCalendar = Calendar.getInstance();
                toCalendar = Calendar.getInstance();
                // The start is day 1 of the next month. The end moves a month ahead, where
                // Calendar.add clamps the day (31 January becomes 28 February in a non-leap year),
                // and is then set to that month's length read from fromCalendar.
                fromCalendar.add(Calendar.MONTH, 1);
                fromCalendar.set(Calendar.DATE, 1);

                toCalendar.add(Calendar.MONTH, 1);
                toCalendar.set(Calendar.DATE, fromCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));

                fromDateButton.setText(dateFormat.format(fromCalendar.getTime()));
                toDateButton.setText(dateFormat.format(toCalendar.getTime()));
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.overdue_checkbox:
                // The click arrives after the toggle, so isChecked is the new state. Ticking
                // clears the preset, which onCheckedChanged ignores, and disables every date
                // control. Unticking re-enables them and checks next 30 days, which resets the
                // range through onCheckedChanged.
                if (overdueCheckBox.isChecked()) {
                    filterRadioGroup.clearCheck();
                    for (int i = 0; i < filterRadioGroup.getChildCount(); i++) {
                        filterRadioGroup.getChildAt(i).setEnabled(false);
                    }

                    filterRadioGroup.setEnabled(false);
                    fromDateButton.setEnabled(false);
                    toDateButton.setEnabled(false);
                } else {
                    filterRadioGroup.setEnabled(true);
                    for (int i = 0; i < filterRadioGroup.getChildCount(); i++) {
                        filterRadioGroup.getChildAt(i).setEnabled(true);
                    }
                    filterRadioGroup.check(R.id.next_30_days);
                    fromDateButton.setEnabled(true);
                    toDateButton.setEnabled(true);
                }
                break;

            case R.id.from_date:
                // The picker is a framework DialogFragment, so it is shown with the activity's
                // framework FragmentManager rather than the support one this dialog uses. The
                // bundle tells it which calendar to edit.
                DialogFragment fromDateFragment = new DatePickerFragment();
                Bundle fromFragmentBundle = new Bundle();
                fromFragmentBundle.putBoolean("is_from_date", true);
                fromDateFragment.setArguments(fromFragmentBundle);
                fromDateFragment.show(getActivity().getFragmentManager(), "date_picker");
                break;

            case R.id.to_date:
                DialogFragment toDateFragment = new DatePickerFragment();
                Bundle toFragmentBundle = new Bundle();
                toFragmentBundle.putBoolean("is_from_date", false);
                toDateFragment.setArguments(toFragmentBundle);
                toDateFragment.show(getActivity().getFragmentManager(), "date_picker");
                break;
        }
    }
}
