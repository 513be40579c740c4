package startv.cld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.SoapStandIn;

@RunWith(RobolectricTestRunner.class)
public class TimeSheetsTest {

    private SoapStandIn service;

    @Before
    public void startService() {
        service = TestSupport.startService();
        TestSupport.signIn(service, "1");
    }

    @After
    public void stopService() {
        service.stop();
    }

    /**
     * Today shifted by a number of days and formatted with the app's own date format, so the
     * expected value matches what the app renders. For example, -3 gives the date three days back.
     */
    private static String date(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        return AppController.getInstance().getDateFormat().format(day.getTime());
    }

    /** Waits until the home list, or its message, shows a result. */
    private static void load(MainActivity home) {
        TextView empty = home.findViewById(R.id.no_data);
        // The message reads "Please wait..." while loading. Any other text means a result without
        // rows, so this returns on an empty or failed load as well as when the list shows.
        TestSupport.waitFor(() -> home.findViewById(R.id.main_list).isShown() || !"Please wait...".contentEquals(empty.getText()));
    }

    private static MainActivity home() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        load(home);
        return home;
    }

    private static ViewGroup rows(View list) {
        return (ViewGroup) ((ViewGroup) list).getChildAt(0);
    }

    /** The home time-sheet section's list, after it has loaded. */
    private static ViewGroup timeSheets(MainActivity home) {
        // Choosing the section reloads the list, so the helper waits again before it reads the
        // rows.
        home.findViewById(R.id.radio_time_sheets).performClick();
        load(home);
        return rows(home.findViewById(R.id.main_list));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A time-sheet row's date, from its day, month and year. */
    private static String day(View row) {
        return text(row, R.id.day) + " " + text(row, R.id.month) + " " + text(row, R.id.year);
    }

    /** Opens the screen that the home screen started, with its categories loaded. */
    private static AddEditTimeSheetActivity form(MainActivity home) {
        // Consumes the home screen's next started intent and requires it to be the form.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(AddEditTimeSheetActivity.class.getName(), intent.getComponent().getClassName());
        AddEditTimeSheetActivity form = Robolectric.buildActivity(AddEditTimeSheetActivity.class, intent).setup().get();
        Spinner category = form.findViewById(R.id.task_category_spinner);
        // The category spinner gets its adapter only once the categories arrive from the service.
        TestSupport.waitFor(() -> category.getAdapter() != null);
        return form;
    }

    private static void pick(Spinner spinner, int position) {
        spinner.setSelection(position);
        // Selection listeners run through the main looper, so idling lets the form react before
        // the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void accept(AlertDialog picker) {
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Idling delivers the picker's result to the form before the test reads its fields.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void save(AddEditTimeSheetActivity form) {
        // Calls the menu handler directly with a fake item, as if the save action had been tapped.
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
    }

    @Test
    public void newEntryIsSavedAndListedInTheHomeSectionAndTheMatterHistory() {
        MainActivity home = home();
        // The add action shows a list dialog of matters. Its first item is seeded matter 3, which
        // the saved row must carry.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        AlertDialog matters = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Startv v. Nova Broadcast", shadowOf(matters).getItems()[0].toString());
        shadowOf(matters).clickOnItem(0);
        AddEditTimeSheetActivity form = form(home);
        assertEquals("Startv v. Nova Broadcast", text(form.findViewById(android.R.id.content), R.id.matter_name));

        // Position 3 is "Research", saved as category id 3.
        pick(form.findViewById(R.id.task_category_spinner), 3);
        form.findViewById(R.id.from_time).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The start time is set to 00:00. The end time is then read from the form rather than set
        // by the test, and the saved row and the list must echo it.
        picker.updateTime(0, 0);
        accept(picker);
        String to = text(form.findViewById(android.R.id.content), R.id.to_time);
        ((EditText) form.findViewById(R.id.note)).setText("  Read the reply  ");
        save(form);
        TestSupport.waitFor(form::isFinishing);

        // The table holds four seeded rows, so the new entry gets id 5.
        Map<String, String> saved = service.row("times", "5");
        assertEquals("1", saved.get("UserId"));
        assertEquals("3", saved.get("intMatterId"));
        assertEquals("3", saved.get("intCategoryId"));
        assertEquals(date(0), saved.get("dtTimeDate"));
        assertEquals("00:00", saved.get("FromTime"));
        assertEquals(to, saved.get("ToTime"));
        assertEquals("Read the reply", saved.get("strNote"));
        // Robolectric's Geocoder finds no address, so the placeholder goes out.
        assertEquals("Geo-location address is unavailable!", saved.get("GPSLocation"));

        ViewGroup list = timeSheets(home);
        // The section lists exactly one row: the new entry.
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals(date(0), day(row));
        assertEquals("00:00 to " + to, text(row, R.id.time));
        assertEquals("Research", text(row, R.id.task_name));
        assertEquals("Read the reply", text(row, R.id.note));

        // Tapping a row opens the form for that entry.
        row.performClick();
        AddEditTimeSheetActivity update = form(home);
        ((ViewGroup) ((ViewGroup) update.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1).performClick();
        // The pager container's second child is the history page.
        View history = ((ViewGroup) update.findViewById(R.id.container)).getChildAt(1);
        // The history is loaded once its page shows and its progress view is gone.
        TestSupport.waitFor(() -> history.isShown() && history.findViewById(R.id.history_progress).getVisibility() == View.GONE);
        ViewGroup entries = rows(history.findViewById(R.id.matter_history_recyclerView));
        // The matter's entries of this user, newest first: the new one and the seeded one of yesterday.
        assertEquals(2, entries.getChildCount());
        assertEquals(date(0), day(entries.getChildAt(0)));
        assertEquals("00:00 to " + to, text(entries.getChildAt(0), R.id.time));
        assertEquals("Research", text(entries.getChildAt(0), R.id.task_name));
        assertEquals("09:00 to 11:00", text(entries.getChildAt(1), R.id.time));

        // Back on the home screen the section reloads, and its rows open their entries again.
        home.onResume();
        load(home);
        rows(home.findViewById(R.id.main_list)).getChildAt(0).performClick();
        assertEquals(AddEditTimeSheetActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updatingAnEntryChangesItOnTheService() {
        MainActivity home = home();
        timeSheets(home);
        // The seeded entry of a month ago: matter 1, "Court appearance", 10:00 to 12:30.
        Calendar month = Calendar.getInstance();
        // Both ends of the filter are the day 30 days back, where the seeded entry lies, so it is
        // the only row listed.
        month.add(Calendar.DATE, -30);
        home.applyFilter(month.getTimeInMillis(), month.getTimeInMillis(), false, R.id.next_30_days);
        load(home);
        ViewGroup list = rows(home.findViewById(R.id.main_list));
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).performClick();
        AddEditTimeSheetActivity form = form(home);
        View content = form.findViewById(android.R.id.content);
        // The form opens with the seeded entry's date, note and category filled in.
        assertEquals(date(-30), text(content, R.id.current_activity_date));
        assertEquals("Argued on issues", text(content, R.id.note));
        Spinner category = form.findViewById(R.id.task_category_spinner);
        assertEquals("Court appearance", category.getSelectedItem());

        pick(category, 3);
        form.findViewById(R.id.current_activity_date).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -3);
        // Calendar.MONTH counts from zero, as the picker does, so the values pass straight
        // through.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        accept(picker);
        ((EditText) form.findViewById(R.id.note)).setText("Argued on interim relief");
        save(form);
        TestSupport.waitFor(form::isFinishing);

        // Still four rows: an update changes the entry in place and adds none.
        assertEquals(4, service.rows("times").size());
        Map<String, String> saved = service.row("times", "1");
        assertEquals("1", saved.get("intMatterId"));
        assertEquals("3", saved.get("intCategoryId"));
        assertEquals(date(-3), saved.get("dtTimeDate"));
        assertEquals("10:00", saved.get("FromTime"));
        assertEquals("12:30", saved.get("ToTime"));
        // The times are kept, and 10:00 to 12:30 gives a duration of 2.5 hours.
        assertEquals("2.5", saved.get("floatDuration"));
        assertEquals("Argued on interim relief", saved.get("strNote"));
        // The stored location is kept on update, unlike a new entry, which gets the geocoder
        // placeholder.
        assertEquals("City Civil Court", saved.get("GPSLocation"));
    }

    @Test
    public void saveIsRefusedWithoutCategoryOrNote() {
        MainActivity home = home();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AddEditTimeSheetActivity form = form(home);
        ((EditText) form.findViewById(R.id.note)).setText("Read the reply");

        // With no category chosen, save is refused first, whatever the note holds.
        save(form);
        assertEquals("Select task category!", ShadowToast.getTextOfLatestToast());

        pick(form.findViewById(R.id.task_category_spinner), 2);
        ((EditText) form.findViewById(R.id.note)).setText("   ");
        save(form);
        assertEquals("Add note!", ShadowToast.getTextOfLatestToast());

        // Idling runs any finish the save might have posted before the screen is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(form.isFinishing());
        // The refused saves left the table at its four seeded rows.
        assertEquals(4, service.rows("times").size());
    }
}
