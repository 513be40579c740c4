/*
 * Creates or updates one time entry for a matter across two tabs: a form tab that edits the
 * TimeEntry passed in the "entry_data" extra, and a history tab that lists earlier entries for the
 * same matter. The activity, its pager adapter and the nested fragments share state through static
 * fields: the entry, the form views, the calendars, the category list and one progress dialog.
 * onCreate must set the entry before the adapter and fragments read it. The loading and saving
 * tasks report back to this activity through its listener callbacks, and a save finishes the
 * screen once the server returns a positive id.
 */
package startv.cld;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import startv.cld.tasks.AddUpdateTimeSheetTask;
import startv.cld.tasks.TaskCategoriesTask;
import startv.cld.tasks.TaskCategory;
import startv.cld.tasks.TimeEntriesTask;
import startv.cld.tasks.TimeEntry;
import startv.cld.ui.HistoryAdapter;
import startv.cld.utilities.AppUtils;

public class AddEditTimeSheetActivity extends BaseActivity implements ViewPager.OnPageChangeListener, HistoryAdapter.OnHistoryActionListener,
        AddUpdateTimeSheetTask.AddUpdateTimeSheetListener, TaskCategoriesTask.TaskCategoriesListener, TimeEntriesTask.TimeEntriesListener {

    private static AddEditTimeSheetActivity instance;
    private TimeSheetPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * The single entry being edited, shared as a static field so the static nested fragments can
     * read and update it. An entry id above 0 marks an existing entry; otherwise it is a new one.
     */
    private static TimeEntry entry;
    private static Spinner categorySpinner;
    private static EditText noteEdit;
    private static RecyclerView historyRecyclerView;
    private static TextView notFoundView;
    private static ProgressBar historyProgressBar;
    private static TimeEntriesTask historyTask;
    /**
     * Non-null while a save is running. It blocks a second save and the back button, and
     * onTimeSheetSubmitted sets it back to null.
     */
    private AddUpdateTimeSheetTask saveTask;
    private HistoryAdapter historyAdapter;
    private static TaskCategoriesTask categoryLoadTask;
    /**
     * Categories that back the spinner, with a placeholder at index 0, so a spinner position
     * indexes straight into this list.
     */
    private static ArrayList<TaskCategory> categories;
    /**
     * Captured in onCreateOptionsMenu and null until the menu exists, which is why onPageSelected
     * checks it.
     */
    private MenuItem saveMenuItem;
    /**
     * One dialog shared by the category load and the save. Each task callback dismisses it, so
     * every show must be followed by the matching callback.
     */
    private static ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        instance = this;
        // Starts empty; onCategoriesLoaded fills it.
        categories = new ArrayList<>();

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // The deserialized entry becomes the shared state that every fragment edits, and its
            // matter name becomes the screen title.
            entry = (TimeEntry) extras.getSerializable("entry_data");
            setTitle(entry.getMatter());
        }

        // Created after the entry is set, because the adapter constructor reads the entry id to
        // choose the first tab's title.
        pagerAdapter = new TimeSheetPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);


        // The code treats the TabLayout's first child as its strip of tabs. When it is a
        // LinearLayout, a 2 by 1 pixel light grey drawable is drawn between the tabs, inset 35
        // pixels at the top and bottom.
        View root = tabLayout.getChildAt(0);
        if (root instanceof LinearLayout) {
            ((LinearLayout) root).setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.LTGRAY);
            drawable.setSize(2, 1);
            ((LinearLayout) root).setDividerPadding(35);
            ((LinearLayout) root).setDividerDrawable(drawable);
        }

        // Page changes control whether the save item is visible, through onPageSelected.
        viewPager.setOnPageChangeListener(this);


    }

    /**
     * Searches the list in order for the category with this id and selects that spinner position.
     * If no id matches, the selection is left as it is. Because the placeholder is at index 0 of
     * categories, position i already accounts for it.
     */
    private static void selectCategoryById(long categoryId, ArrayList<TaskCategory> categories, Spinner spinner) {
        for (int i = 0; i < categories.size(); i++) {
            TaskCategory category = categories.get(i);
            if (category.getId() == categoryId) {
                spinner.setSelection(i);
                break;
            }
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // do nothing
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // do nothing
    }

    @Override
    public void onPageSelected(int position) {
        // the save action is only shown on the first tab
        if (position == 0 && saveMenuItem != null) {
            saveMenuItem.setVisible(true);
        } else if (saveMenuItem != null) {
            saveMenuItem.setVisible(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        saveMenuItem = menu.findItem(R.id.action_save);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_save) {
            // A null saveTask means no save is running; otherwise the tap only shows a message
            // asking the user to wait.
            if (saveTask == null) {

                if (validateForm()) {
                    // The note is read from its field only at save time, trimmed. The category,
                    // date, times and duration were already written into the entry by the form
                    // listeners.
                    entry.setNote(noteEdit.getText().toString().trim());
                    // The dialog cannot be cancelled, so the user cannot act until
                    // onTimeSheetSubmitted dismisses it.
                    progressDialog = ProgressDialog.show(AddEditTimeSheetActivity.this, "", "Saving time-sheet...", true);
                    progressDialog.setCancelable(false);
                    saveTask = new AddUpdateTimeSheetTask(AddEditTimeSheetActivity.this, entry);
                    saveTask.execute();
                }
            } else {
                Toast.makeText(AddEditTimeSheetActivity.this, "Wait while saving time-sheet...", Toast.LENGTH_SHORT).show();
            }
        } else {
            return super.onOptionsItemSelected(item);
        }

        // Both home and save are handled here.
        return true;
    }

    /**
     * A category id below 1 means no real category is chosen. A note that is
     * only whitespace counts as empty. Only the first failed check is reported.
     */
    private boolean validateForm() {

        boolean valid = true;

        if (entry.getCategoryId() < 1) {
            Toast.makeText(AddEditTimeSheetActivity.this, "Select task category!", Toast.LENGTH_SHORT).show();
            valid = false;
        } else if (noteEdit.getText().toString().trim().length() == 0) {
            Toast.makeText(AddEditTimeSheetActivity.this, "Add note!", Toast.LENGTH_SHORT).show();
            valid = false;
        }

        return valid;

    }

    @Override
    public void onTimeSheetSubmitted(String response, String error, String authError) {
        // Clearing saveTask and dismissing the dialog first re-enables saving and the back button,
        // whatever the outcome.
        saveTask = null;
        progressDialog.dismiss();
        // Outcomes are checked in order. A non-empty error is shown as it is. An authError other
        // than "0" starts a session refresh. Otherwise the response is either an error message or
        // the saved id.
        if (error.length() == 0) {
            if (authError.equals("0")) {
                if (AppUtils.isErrorMessage(response)) {
                    Toast.makeText(AddEditTimeSheetActivity.this, response, Toast.LENGTH_SHORT).show();
                    // An error message that mentions a session, in any letter case, also starts a
                    // session refresh.
                    if (response.toLowerCase().contains("session")) {
                        new SessionRefreshTask().execute();
                    }
                } else {
                    // A response that is not an integer leaves id at 0. For example, "42" finishes
                    // the screen, while "0" or a non-numeric string shows the retry toast.
                    int id = 0;
                    try {
                        id = Integer.parseInt(response);
                    } catch (NumberFormatException e) {
                        //do nothing
                    }
                    if (id > 0) {
                        finish();
                    } else {
                        Toast.makeText(AddEditTimeSheetActivity.this, "Time-sheet could not saved, try again!", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                new SessionRefreshTask().execute();
            }
        } else {
            Toast.makeText(AddEditTimeSheetActivity.this, error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCategoriesLoaded(ArrayList<TaskCategory> taskCategories, String error, String authError) {
        categoryLoadTask = null;
        // Dismisses the "Initializing..." dialog that TimeSheetFragment showed before starting
        // this load.
        progressDialog.dismiss();

        if (error.length() == 0) {
            if (authError.equals("0")) {
                // An empty category list ends this screen with a toast, because the form cannot be
                // completed without categories.
                if (taskCategories.size() > 0) {
                    // The list is cleared first so that a repeated load does not add duplicates.
                    categories.clear();
                    // The placeholder at index 0 stands for no choice. Only its name is set, so
                    // validateForm relies on its default id being below 1.
                    TaskCategory category = new TaskCategory();
                    category.setName("Select Category");
                    categories.add(category);
                    categories.addAll(taskCategories);
                    ArrayList<String> names = new ArrayList<>();
                    for (TaskCategory taskCategory : categories) {
                        names.add(taskCategory.getName());
                    }
                    // The names list matches categories index for index, so spinner positions map
                    // directly onto categories.
                    ArrayAdapter<String> nameAdapter = new ArrayAdapter<String>(AddEditTimeSheetActivity.this, android.R.layout.simple_spinner_item, names);
                    nameAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                    categorySpinner.setAdapter(nameAdapter);

                    // Only an existing entry restores its saved category; a new entry stays on the
                    // placeholder.
                    if (entry.getEntryId() > 0) {
                        selectCategoryById(entry.getCategoryId(), categories, categorySpinner);
                    }

                } else {
                    Toast.makeText(AddEditTimeSheetActivity.this, "No category found!, try again!", Toast.LENGTH_LONG).show();
                    finish();
                }
            } else {
                new SessionRefreshTask().execute();
            }
        } else {
            // An error that mentions a session starts a refresh and keeps the screen open; any
            // other error closes it.
            if (error.toLowerCase().contains("session")) {
                Toast.makeText(AddEditTimeSheetActivity.this, error, Toast.LENGTH_SHORT).show();
                new SessionRefreshTask().execute();
            } else {
                Toast.makeText(AddEditTimeSheetActivity.this, error, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    public void onHistoryEntryClick(TimeEntry entry) {
        // do nothing
    }

    @Override
    public void onTimeEntriesLoaded(ArrayList<TimeEntry> entries, String error, String authError) {
        // The progress bar is hidden first for every outcome, including the session-refresh path.
        historyProgressBar.setVisibility(View.GONE);
        historyTask = null;
        if (error.length() == 0) {
            if (authError.equals("0")) {
                if (entries.size() > 0) {
                    notFoundView.setVisibility(View.GONE);
                    historyRecyclerView.setVisibility(View.VISIBLE);
                    historyAdapter = null;
                    // A new adapter for each load replaces the old list. This activity receives
                    // its row-click callback, which does nothing.
                    historyAdapter = new HistoryAdapter(entries, AddEditTimeSheetActivity.this);
                    historyRecyclerView.setAdapter(historyAdapter);
                } else {
                    notFoundView.setText("No History Found!");
                    notFoundView.setVisibility(View.VISIBLE);
                    historyRecyclerView.setVisibility(View.GONE);

                }
            } else {
                new SessionRefreshTask().execute();
            }
        } else {
            // Errors appear in notFoundView, which HistoryFragment makes tappable to retry the
            // load.
            notFoundView.setText(error);
            notFoundView.setVisibility(View.VISIBLE);
            historyRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // The back button is blocked while saveTask is set, the same guard the save button uses.
        if (saveTask != null) {
            Toast.makeText(AddEditTimeSheetActivity.this, "Wait while saving data!", Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }

    public class TimeSheetPagerAdapter extends FragmentPagerAdapter {

        /**
         * Default title for the first tab; the constructor changes it when the entry already
         * exists.
         */
        private String title = "ADD TIMESHEET";

        public TimeSheetPagerAdapter(FragmentManager fm) {
            super(fm);
            // Reads the shared entry, so onCreate must set it before it builds this adapter.
            if (entry.getEntryId() > 0) {
                title = "UPDATE TIMESHEET";
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the form and any other position is the history; getCount limits
            // positions to 0 and 1.
            return position == 0 ? new TimeSheetFragment() : new HistoryFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position other than 0 or 1 returns a null title.
            String title = null;
            switch (position) {
                case 0:
                    title = this.title;
                    break;
                case 1:
                    title = "HISTORY";
                    break;
                default:
                    //do nothing
                    break;
            }
            return title;
        }
    }

    /**
     * The form tab. It binds the shared static views, fills them from the entry or from defaults,
     * and writes each change back into the entry so the activity can save it.
     */
    public static class TimeSheetFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {


        private static Button dateButton;
        private static Button fromTimeButton;
        private static Button toTimeButton;
        /**
         * The entry's day at midnight. The from and to calendars are kept on this day.
         */
        private static Calendar selectedDate;
        private static Calendar fromCalendar;
        /**
         * The from and to instants, truncated to the minute, from which the duration is computed.
         */
        private static Calendar toCalendar;
        private static TextView durationText;
        private static SimpleDateFormat timeFormat;
        private static SimpleDateFormat dateFormat;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                      Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_add_edit_time_sheet, container, false);

            // Shared formats from the application: "dd MMM yyyy" for dates and "HH:mm" for times.
            dateFormat = AppController.getInstance().getDateFormat();
            timeFormat = AppController.getInstance().getTimeFormat();
            categorySpinner = (Spinner) rootView.findViewById(R.id.task_category_spinner);
            dateButton = (Button) rootView.findViewById(R.id.current_activity_date);
            fromTimeButton = (Button) rootView.findViewById(R.id.from_time);
            toTimeButton = (Button) rootView.findViewById(R.id.to_time);
            durationText = (TextView) rootView.findViewById(R.id.duration);
            noteEdit = (EditText) rootView.findViewById(R.id.note);

            dateButton.setOnClickListener(this);
            fromTimeButton.setOnClickListener(this);
            toTimeButton.setOnClickListener(this);
            categorySpinner.setOnItemSelectedListener(this);

            TextView matterName = (TextView) rootView.findViewById(R.id.matter_name);
            matterName.setText(entry.getMatter());

            // Today at midnight, the day that the date picker and the time checks measure against.
            selectedDate = Calendar.getInstance();
            selectedDate.set(Calendar.HOUR_OF_DAY, 0);
            selectedDate.set(Calendar.MINUTE, 0);
            selectedDate.set(Calendar.SECOND, 0);
            selectedDate.set(Calendar.MILLISECOND, 0);

            fromCalendar = Calendar.getInstance();
            fromCalendar.set(Calendar.SECOND, 0);
            fromCalendar.set(Calendar.MILLISECOND, 0);

            toCalendar = Calendar.getInstance();
            toCalendar.set(Calendar.SECOND, 0);
            toCalendar.set(Calendar.MILLISECOND, 0);

            // For an existing entry, the stored strings are parsed. Each parse failure is ignored
            // on its own, leaving that calendar at its default and the button at its layout text.
            if (entry.getEntryId() > 0) {
                try {

                    // The date is parsed first because the two time blocks copy its year, month
                    // and day.
                    selectedDate.setTime(dateFormat.parse(entry.getEntryDate()));
                    dateButton.setText(entry.getEntryDate());
                } catch (ParseException e) {
                    //do nothing
                }
                try {
                    fromCalendar.setTime(timeFormat.parse(entry.getStartTime()));
                    // Parsing "HH:mm" alone gives a time on the formatter's default day, so the
                    // year, month and day are then taken from selectedDate.
                    fromCalendar.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DATE));
                    fromTimeButton.setText(entry.getStartTime());
                } catch (ParseException e) {
                    //do nothing
                }
                try {
                    toCalendar.setTime(timeFormat.parse(entry.getEndTime()));
                    toCalendar.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DATE));
                    toTimeButton.setText(entry.getEndTime());
                } catch (ParseException e) {
                    //do nothing
                }

                noteEdit.setText(entry.getNote());

            } else {

                // For a new entry, today's date and the default times go both to the buttons and
                // into the entry, so a save without touching the pickers still sends them.
                dateButton.setText(dateFormat.format(selectedDate.getTime()));
                entry.setEntryDate(dateFormat.format(selectedDate.getTime()));

                // A new entry defaults to the hour ending now. At 14:30 this gives 13:30 to 14:30,
                // one hour. Before 01:00 it starts at midnight, so the entry stays on today.
                fromCalendar.add(Calendar.HOUR_OF_DAY, -1);
                if (fromCalendar.before(selectedDate)) {
                    fromCalendar.setTimeInMillis(selectedDate.getTimeInMillis());
                }
                fromTimeButton.setText(timeFormat.format(fromCalendar.getTime()));
                entry.setStartTime(timeFormat.format(fromCalendar.getTime()));


                // The to time stays at the current minute.
                toTimeButton.setText(timeFormat.format(toCalendar.getTime()));
                entry.setEndTime(timeFormat.format(toCalendar.getTime()));
            }

            // The display text and the stored value come from two AppUtils helpers given the same
            // two millisecond instants.
            durationText.setText(AppUtils.formatDuration(fromCalendar.getTimeInMillis(), toCalendar.getTimeInMillis()));

            // The computed duration is stored through setDuration. It is recomputed whenever
            // either time changes.
            String diff = AppUtils.calculateDuration(fromCalendar.getTimeInMillis(), toCalendar.getTimeInMillis());
            entry.setDuration(diff);

            // The category load starts together with the form view, and the task is given the host
            // activity. The shared dialog stays up until onCategoriesLoaded dismisses it.
            progressDialog = ProgressDialog.show(getActivity(), "", "Initializing...", true);
            progressDialog.setCancelable(false);
            categoryLoadTask = new TaskCategoriesTask(getActivity());
            categoryLoadTask.execute();

            return rootView;
        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.current_activity_date:
                    // Each picker is its own dialog fragment that reads and writes the shared
                    // static calendars and buttons directly.
                    DialogFragment newFragment = new DatePickerFragment();
                    newFragment.show(getActivity().getSupportFragmentManager(), "date_picker");
                    break;
                case R.id.from_time:
                    DialogFragment startFragment = new TimePickerFragment();
                    Bundle fromArgs = new Bundle();
                    // The boolean argument tells the picker which calendar to edit.
                    fromArgs.putBoolean("is_from_time", true);
                    startFragment.setArguments(fromArgs);
                    startFragment.show(getActivity().getSupportFragmentManager(), "time_picker");
                    break;
                case R.id.to_time:
                    DialogFragment toFragment = new TimePickerFragment();
                    Bundle toArgs = new Bundle();
                    toArgs.putBoolean("is_from_time", false);
                    toFragment.setArguments(toArgs);
                    toFragment.show(getActivity().getSupportFragmentManager(), "time_picker");
                    break;
                default:
                    //do nothing
                    break;
            }

        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes categories directly because the spinner adapter was built from
            // that same list; position 0 stores the placeholder's id.
            TaskCategory category = categories.get(position);
            entry.setCategoryId(category.getId());
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // do nothing
        }

        /**
         * Date picker that starts on the current selection and rejects days after today, and today
         * while the entry's to time is still to come.
         */
        public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {


            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                // Use the selected date as the default date in the picker
                final int day = selectedDate.get(Calendar.DAY_OF_MONTH);
                final int month = selectedDate.get(Calendar.MONTH);
                final int year = selectedDate.get(Calendar.YEAR);

                // Create a new instance of DatePickerDialog and return it
                return new DatePickerDialog(getActivity(), this, year, month, day);
            }

            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {

                // Both calendars are truncated to midnight, so the first check compares days only.
                // Picking today passes, and picking tomorrow fails even a minute after midnight.
                Calendar current = Calendar.getInstance();
                current.set(Calendar.HOUR_OF_DAY, 0);
                current.set(Calendar.MINUTE, 0);
                current.set(Calendar.SECOND, 0);
                current.set(Calendar.MILLISECOND, 0);

                Calendar selected = Calendar.getInstance();
                selected.set(Calendar.HOUR_OF_DAY, 0);
                selected.set(Calendar.MINUTE, 0);
                selected.set(Calendar.SECOND, 0);
                selected.set(Calendar.MILLISECOND, 0);


                selected.set(year, month, day);
                // A copy of the to time, moved onto the picked day, checks the time part. At 10:00
                // with a to time of 11:00, picking today fails because 11:00 today has not yet
                // come, while yesterday passes.
                Calendar movedTo = (Calendar) toCalendar.clone();
                movedTo.set(year, month, day);

                if (selected.getTimeInMillis() > current.getTimeInMillis()) {
                    Toast.makeText(getActivity(), "Future date is not allow!", Toast.LENGTH_LONG).show();
                } else if (movedTo.getTimeInMillis() > System.currentTimeMillis()) {
                    Toast.makeText(getActivity(), "Future time is not allow!", Toast.LENGTH_LONG).show();
                } else {
                    // When the date is accepted, it is stored and both time calendars move to the
                    // new day, keeping their hours and minutes.
                    selectedDate.set(year, month, day);
                    dateButton.setText(dateFormat.format(selectedDate.getTime()));
                    entry.setEntryDate(dateFormat.format(selectedDate.getTime()));
                    fromCalendar.set(year, month, day);
                    toCalendar.set(year, month, day);
                }

            }
        }

        public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

            /**
             * Which calendar this dialog edits. It is read from the arguments in onCreateDialog
             * and defaults to the from time.
             */
            private boolean isFromTime;

            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {

                isFromTime = getArguments().getBoolean("is_from_time", true);

                // The dialog opens on the chosen calendar's hour and minute, in 24-hour mode to
                // match HH:mm.
                int hour, minute;
                if (isFromTime) {
                    hour = fromCalendar.get(Calendar.HOUR_OF_DAY);
                    minute = fromCalendar.get(Calendar.MINUTE);
                } else {
                    hour = toCalendar.get(Calendar.HOUR_OF_DAY);
                    minute = toCalendar.get(Calendar.MINUTE);
                }

                // Create a new instance of TimePickerDialog and return it
                return new TimePickerDialog(getActivity(), this, hour, minute, true);
            }

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                // The picked time is placed on selectedDate's day and compared with now truncated
                // to the minute, so the current minute is allowed: at 14:30, 14:30 passes and
                // 14:31 fails.
                Calendar selectedTime = Calendar.getInstance();
                selectedTime.set(Calendar.DAY_OF_MONTH, selectedDate.get(Calendar.DAY_OF_MONTH));
                selectedTime.set(Calendar.MONTH, selectedDate.get(Calendar.MONTH));
                selectedTime.set(Calendar.YEAR, selectedDate.get(Calendar.YEAR));
                selectedTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                selectedTime.set(Calendar.MINUTE, minute);
                selectedTime.set(Calendar.SECOND, 0);
                selectedTime.set(Calendar.MILLISECOND, 0);


                Calendar currentTime = Calendar.getInstance();
                currentTime.set(Calendar.SECOND, 0);
                currentTime.set(Calendar.MILLISECOND, 0);

                if (selectedTime.getTimeInMillis() > currentTime.getTimeInMillis()) {
                    Toast.makeText(getActivity(), "Future time is not allow!", Toast.LENGTH_LONG).show();
                } else {
                    if (isFromTime) {
                        // The candidate is tested on a copy so fromCalendar changes only when the
                        // from time is not after the to time. Equal times are accepted and give a
                        // zero duration.
                        Calendar tempCal = Calendar.getInstance();
                        tempCal.setTimeInMillis(fromCalendar.getTimeInMillis());
                        tempCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        tempCal.set(Calendar.MINUTE, minute);
                        tempCal.set(Calendar.SECOND, 0);
                        tempCal.set(Calendar.MILLISECOND, 0);
                        if (tempCal.getTimeInMillis() > toCalendar.getTimeInMillis()) {
                            Toast.makeText(getActivity(), "'From' time should be less the 'To' time!", Toast.LENGTH_LONG).show();
                        } else {
                            // When the time is accepted, the button, the entry's start time and
                            // both duration values are updated together.
                            fromCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            fromCalendar.set(Calendar.MINUTE, minute);
                            fromTimeButton.setText(timeFormat.format(fromCalendar.getTime()));
                            entry.setStartTime(timeFormat.format(fromCalendar.getTime()));
                            durationText.setText(AppUtils.formatDuration(fromCalendar.getTimeInMillis(), toCalendar.getTimeInMillis()));
                            String diff = AppUtils.calculateDuration(fromCalendar.getTimeInMillis(), toCalendar.getTimeInMillis());
                            entry.setDuration(diff);
                        }
                    } else {
                        Calendar tempCal = Calendar.getInstance();
                        tempCal.setTimeInMillis(toCalendar.getTimeInMillis());
                        tempCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        tempCal.set(Calendar.MINUTE, minute);
                        tempCal.set(Calendar.SECOND, 0);
                        tempCal.set(Calendar.MILLISECOND, 0);
                        // The to time follows the mirror rule: it may equal the from time but may
                        // not fall before it. With a from time of 13:30, picking 13:00 is
                        // rejected.
                        if (tempCal.getTimeInMillis() < fromCalendar.getTimeInMillis()) {
                            Toast.makeText(getActivity(), "'To' time should be greater the 'From' time!", Toast.LENGTH_LONG).show();
                        } else {
                            toCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            toCalendar.set(Calendar.MINUTE, minute);
                            toTimeButton.setText(timeFormat.format(toCalendar.getTime()));
                            entry.setEndTime(timeFormat.format(toCalendar.getTime()));
                            durationText.setText(AppUtils.formatDuration(fromCalendar.getTimeInMillis(), toCalendar.getTimeInMillis()));
                            String diff = AppUtils.calculateDuration(fromCalendar.getTimeInMillis(), toCalendar.getTimeInMillis());
                            entry.setDuration(diff);
                        }

                    }
                }
            }
        }

    }


    /**
     * The history tab. It lists earlier entries for the same matter, and a tap on the not-found
     * message reloads them.
     */
    public static class HistoryFragment extends Fragment implements View.OnClickListener {


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                      Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_matter_history, container, false);

            // Stored in the activity's static fields so onTimeEntriesLoaded can update this
            // fragment's views.
            historyRecyclerView = (RecyclerView) rootView.findViewById(R.id.matter_history_recyclerView);
            notFoundView = (TextView) rootView.findViewById(R.id.not_found);
            notFoundView.setOnClickListener(this);

            historyProgressBar = (ProgressBar) rootView.findViewById(R.id.history_progress);

            // use a linear layout manager
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            historyRecyclerView.setLayoutManager(mLayoutManager);

            // A load starts each time this view is created, filtered by the entry's matter id; its
            // results arrive in onTimeEntriesLoaded.
            historyTask = new TimeEntriesTask(getActivity(), "", "", entry.getMatterId());
            historyTask.execute();

            return rootView;
        }

        @Override
        public void onClick(View v) {

            // To retry, the list and the message are hidden and the progress bar is shown until
            // onTimeEntriesLoaded reports again.
            historyRecyclerView.setVisibility(View.GONE);
            notFoundView.setVisibility(View.GONE);
            historyProgressBar.setVisibility(View.VISIBLE);

            historyTask = new TimeEntriesTask(getActivity(), "", "", entry.getMatterId());
            historyTask.execute();

        }
    }
}
