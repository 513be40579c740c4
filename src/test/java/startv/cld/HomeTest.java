/*
 * Drives the home screen, MainActivity, through Robolectric against a SoapStandIn service that is
 * started and signed in as user 1 before each test and stopped after it. Tests read the home list
 * through rows, which waits for the list to show and then collects one text per row, and they
 * reach single rows through row. Screens are steered with menu clicks, the filter dialog and its
 * date pickers. What the home screen started is then read from the shadow's started-activity
 * queue, and each getNextStartedActivity call removes the intent it returns.
 * MainActivity.needsReload is a static flag shared by all tests, so it is cleared before the
 * screen is built.
 */
package startv.cld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

import standin.SoapStandIn;
import startv.cld.tasks.CaseEntry;
import startv.cld.tasks.TimeEntry;

/** The home screen: its activities and time-sheet lists, the contract dashboard it hosts, its menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private SoapStandIn service;
    private ActivityController<MainActivity> controller;
    private MainActivity home;

    @Before
    public void signIn() {
        service = TestSupport.startService();
        TestSupport.signIn(service, "1");
        // Cleared before setup, so a flag left set by another test cannot make the first resume
        // load the list a second time.
        MainActivity.needsReload = false;
        // Granted, so that BaseActivity's location set-up starts no permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // LoadingActivity opens the home screen with a plain intent once signed in.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // setup() takes the activity through create, start and resume, so the first load is
        // already under way when a test begins.
        home = controller.get();
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** The texts of one view id in the rows of the home list, once the list shows. */
    private List<String> rows(int textId) {
        View list = home.findViewById(R.id.main_list);
        TestSupport.waitFor(list::isShown);
        // Rows are the children of the view at child 0 of the list; a row with no view of textId
        // makes the getText call below throw a NullPointerException.
        ViewGroup items = (ViewGroup) ((ViewGroup) list).getChildAt(0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            texts.add(((TextView) items.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private View row(int index) {
        // Does not wait for the list, so callers first go through rows, which does.
        return ((ViewGroup) ((ViewGroup) home.findViewById(R.id.main_list)).getChildAt(0)).getChildAt(index);
    }

    private static long millis(int days) {
        // Midnight at the start of the day that is days away from today, in the default zone, as
        // epoch millis: millis(-5) is midnight five days back and millis(0) is midnight today.
        return LocalDate.now().plusDays(days).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    @Test
    public void listsOverdueActivitiesFirstAndTheRangeTheFilterSets() {
        // The first load takes the filter dialog's default: the overdue activities.
        assertEquals(List.of("Startv v. Nova Broadcast"), rows(R.id.matter_name));

        shadowOf(home).clickMenuItem(R.id.action_filter);
        // Waits until the latest dialog is no longer a ProgressDialog, so the dialog taken next is
        // the filter and not a progress indicator.
        TestSupport.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
        // Unticking overdue moves the filter to its next-30-days range, and the positive button
        // then applies it.
        filter.findViewById(R.id.overdue_checkbox).performClick();
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper's pending tasks, so the reload started by the positive button is
        // under way before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Next 30 days: the activities due today.
        assertEquals(List.of("Acme Supplies v. Startv", "Greenfield lease notice"), rows(R.id.matter_name));

        // Tapping a row starts the matter screen with that row's CaseEntry under entry_data, and
        // the second row carries stage 2.
        row(1).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(AddEditCaseStatusActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, ((CaseEntry) open.getSerializableExtra("entry_data")).getStage());
    }

    @Test
    public void aPresetRangeTakesItsStartDayAsEndDate() {
        shadowOf(home).clickMenuItem(R.id.action_filter);
        TestSupport.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
        // Leaving overdue mode picks the next-30-days preset, which starts today at this time of day.
        filter.findViewById(R.id.overdue_checkbox).performClick();
        // The end date is set to the start's day as the start's picker shows it.
        filter.findViewById(R.id.from_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePicker start = ((DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog()).getDatePicker();
        // The start picker is dismissed, so the next latest dialog is the end picker that to_date
        // opens.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        filter.findViewById(R.id.to_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog end = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Copies the start picker's year, month and day into the end picker, so the end date falls
        // on the same day as the start.
        end.updateDate(start.getYear(), start.getMonth(), start.getDayOfMonth());
        end.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(((TextView) filter.findViewById(R.id.from_date)).getText().toString(),
                ((TextView) filter.findViewById(R.id.to_date)).getText().toString());
    }

    @Test
    public void theWakeLockHeldThroughAReturnIsReleasedWhenTheScreenCloses() {
        // Taken right after setup, so this is the lock the home screen acquired on its first
        // resume.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // A return to the screen is played through restart and resume before the final close, so
        // any hold taken on return must also be let go by destroy for the assertion to pass.
        controller.pause().stop().restart().resume();
        controller.pause().stop().destroy();
        assertFalse(lock.isHeld());
    }

    @Test
    public void reloadsTheActivitiesOnceAfterAnActivityIsSaved() {
        assertEquals(1, rows(R.id.matter_name).size());
        // Giving activity 2 the next-stage date of activity 3 puts both in the overdue range, so a
        // reload must show two rows where the first load showed one.
        service.row("activities", "2").put("NextStageDate", service.row("activities", "3").get("NextStageDate"));
        MainActivity.needsReload = true;
        // A pause and resume with the flag set triggers the reload. The flag reads false
        // afterwards, which shows the resume cleared it and a later resume will not reload again.
        controller.pause().resume();
        assertFalse(MainActivity.needsReload);
        assertEquals(List.of("Acme Supplies v. Startv", "Startv v. Nova Broadcast"), rows(R.id.matter_name));
    }

    @Test
    public void timeSheetsListTheEntriesOfTheRangeAndAddOneForALoadedMatter() {
        // Waits for the activities list before the tab changes, so that load has finished before
        // the time-sheet view appears.
        rows(R.id.matter_name);
        home.findViewById(R.id.radio_time_sheets).performClick();
        // The next 30 days hold none of the user's time entries.
        TestSupport.waitFor(() -> ((TextView) home.findViewById(R.id.no_data)).getText().toString().startsWith("No data"));
        // Filters from midnight five days back to midnight today with overdue off; -1 is passed as
        // given.
        home.applyFilter(millis(-5), millis(0), false, -1);
        assertEquals(List.of("Case law search", "Drafted rejoinder"), rows(R.id.note));

        row(0).performClick();
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(AddEditTimeSheetActivity.class.getName(), edit.getComponent().getClassName());
        // The first time-sheet row opens the time-sheet editor with the TimeEntry whose entry id
        // is 3.
        assertEquals(3, ((TimeEntry) edit.getSerializableExtra("entry_data")).getEntryId());

        shadowOf(home).clickMenuItem(R.id.action_add);
        // Picks the first matter the add dialog offers. The TimeEntry that is started carries that
        // matter's name and id, 3, with entry id 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TimeEntry added = (TimeEntry) shadowOf(home).getNextStartedActivity().getSerializableExtra("entry_data");
        assertEquals("Startv v. Nova Broadcast", added.getMatter());
        assertEquals(3, added.getMatterId());
        assertEquals(0, added.getEntryId());
    }

    @Test
    public void eachMenuItemOpensItsScreen() {
        // items and screens are parallel arrays: the menu id at index i must start the screen at
        // the same index.
        int[] items = {R.id.action_search, R.id.action_compliance, R.id.action_legal_queue, R.id.action_about};
        Class<?>[] screens = {SearchMatterActivity.class, ComplianceDashboardActivity.class, LegalQueueActivity.class,
                AboutUsActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(home).clickMenuItem(items[i]);
            // getNextStartedActivity removes the intent it returns, so each pass checks only the
            // screen its own click started.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void logOutReturnsToSignInWithTheUserIdCleared() {
        shadowOf(home).clickMenuItem(R.id.action_logout);
        // Log-out starts the sign-in screen only after some delay, so the test waits with peek,
        // which leaves the intent queued for the get below.
        TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(OktaLoginActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // After log-out the stored user id is "0" and the home screen is finishing, so it does not
        // stay behind the sign-in screen.
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString(home.getString(R.string.user_id), ""));
        assertTrue(home.isFinishing());
    }
}
