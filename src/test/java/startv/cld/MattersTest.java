/*
 * Tests the matter screen, AddEditCaseStatusActivity, against a SoapStandIn service signed in as
 * user 1. It covers finding a matter by search, its details, timeline and history pages, saving
 * new and edited activities with photo attachments, and downloading a history document. Before
 * each test the default time zone is moved so local time is near 15:00, and after it the zone is
 * restored together with the static MainActivity.needsReload flag that a save sets. The helpers
 * chain: search or a home-list tap yields an intent, open builds the screen from it and waits for
 * every load, updatePage switches tabs, and select and pickDate fill the form. After each of these
 * steps the main looper is run so posted callbacks finish before the next one. Dates are compared
 * as text through DATE.
 */
package startv.cld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import standin.SoapStandIn;
import startv.cld.tasks.CaseEntry;

@RunWith(RobolectricTestRunner.class)
public class MattersTest {

    /**
     * Formats a date as a two-digit day, a three-letter English month and a four-digit year, the
     * shape the screen shows and the service's date columns hold.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);

    private SoapStandIn service;
    /**
     * Default zone captured before the test and put back in stopService, so the moved offset does
     * not leak into later tests.
     */
    private TimeZone zone;

    @Before
    public void startService() {
        // Every test runs at about 15:00 local time, where Calendar.HOUR and HOUR_OF_DAY differ;
        // the zone is set before the service resolves its relative dates.
        zone = TimeZone.getDefault();
        ZonedDateTime utc = ZonedDateTime.now(ZoneOffset.UTC);
        // Offset in minutes that makes local time about 15:00, wrapped into -12:00..+11:59. At UTC
        // 10:30, 27*60-630 is 990, and minus 720 gives +270 minutes, so local time is 15:00. At
        // UTC 20:00 the result is 420-720 = -300, which is again 15:00 locally.
        int minutes = Math.floorMod(27 * 60 - utc.getHour() * 60 - utc.getMinute(), 24 * 60) - 12 * 60;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(minutes * 60)));
        MainActivity.needsReload = false;
        service = TestSupport.startService();
        TestSupport.signIn(service, "1");
    }

    @After
    public void stopService() {
        service.stop();
        TimeZone.setDefault(zone);
        // A save sets this flag, so it is cleared here to keep it from reaching the next test's
        // home screen.
        MainActivity.needsReload = false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static ViewGroup items(View parent, int listId) {
        return (ViewGroup) ((ViewGroup) parent.findViewById(listId)).getChildAt(0);
    }

    /** Returns the intent a tap on the single result starts, or null when none is found. */
    private static Intent search(String text) {
        SearchMatterActivity search = Robolectric.buildActivity(SearchMatterActivity.class).setup().get();
        EditText input = search.findViewById(R.id.search_edit_text);
        input.setText(text);
        // Pressing Done on the keyboard runs the search. The field is enabled again once results
        // arrive, and the wait below uses that as its signal.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestSupport.waitFor(input::isEnabled);
        View root = search.getWindow().getDecorView();
        ViewGroup rows = items(root, R.id.search_results_recyclerView);
        // An empty result list must come with the not-found message, and the helper then returns
        // null.
        if (rows.getChildCount() == 0) {
            assertEquals("No matter found !", text(root, R.id.not_found));
            return null;
        }
        // A search that finds something must give exactly one row, so the text passed has to match
        // a single matter.
        assertEquals(1, rows.getChildCount());
        rows.getChildAt(0).performClick();
        return shadowOf(search).getNextStartedActivity();
    }

    /** Starts the matter screen and waits until its details, timeline and history have loaded. */
    private static AddEditCaseStatusActivity open(Intent intent) {
        AddEditCaseStatusActivity screen = Robolectric.buildActivity(AddEditCaseStatusActivity.class, intent).setup().get();
        // page(screen, 3) is null until the pages are in the container. The other checks wait for
        // the timeline's first stage to fill and for both the details and history progress views
        // to go away.
        TestSupport.waitFor(() -> page(screen, 3) != null && text(page(screen, 1), R.id.stage1).length() > 0
                && page(screen, 0).findViewById(R.id.details_progress).getVisibility() == View.GONE
                && page(screen, 3).findViewById(R.id.history_progress).getVisibility() == View.GONE);
        return screen;
    }

    private static View page(AddEditCaseStatusActivity screen, int index) {
        // Pages sit in the container in tab order, as the tests use them: 0 details, 1 timeline, 2
        // update, 3 history.
        return ((ViewGroup) screen.findViewById(R.id.container)).getChildAt(index);
    }

    private static View updatePage(AddEditCaseStatusActivity screen) {
        ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(2).performClick();
        View page = page(screen, 2);
        // The stage spinner has items only after its stages have loaded, and positions can be
        // selected only then.
        TestSupport.waitFor(() -> ((Spinner) page.findViewById(R.id.stage_spinner)).getCount() > 0);
        return page;
    }

    private static void select(View page, int spinnerId, int position) {
        ((Spinner) page.findViewById(spinnerId)).setSelection(position);
        // Runs the main looper so the spinner's selection callback, which is posted rather than
        // run at once, has fired before the next step.
        idle();
    }

    private static void pickDate(View page, int buttonId, LocalDate date) {
        page.findViewById(buttonId).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0 and LocalDate months from 1, so a date in March is passed
        // as month 2.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Attach, then Take Photo; the camera writes a small JPEG to the file it is given. */
    private static void attachPhoto(AddEditCaseStatusActivity screen, View page) throws Exception {
        page.findViewById(R.id.button_attach_file).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Takes the capture intent off the started-for-result queue. The same intent goes back
        // with receiveResult so the result matches its request code.
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri is used as a plain file path, so the folder it points into must already
        // exist; the save test creates Pictures first.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK arrives with no data, so the screen must take the photo from the file it
        // named.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
    }

    @Test
    public void searchFindsAMatterByPartOfItsNameAndOpensIt() {
        // A search with no match returns null through the not-found branch, and a lowercase part
        // of the matter's name is enough to find it.
        assertNull(search("no such matter"));
        Intent open = search("nova");
        assertEquals(AddEditCaseStatusActivity.class.getName(), open.getComponent().getClassName());
        CaseEntry entry = (CaseEntry) open.getSerializableExtra("entry_data");
        assertEquals(3, entry.getStage());
    }

    @Test
    public void aMatterShowsItsDetailsTimelineAndHistory() {
        AddEditCaseStatusActivity screen = open(search("nova"));
        View details = page(screen, 0), timeline = page(screen, 1), history = page(screen, 3);
        assertEquals("Startv v. Nova Broadcast", screen.getTitle().toString());
        String lines = text(details, R.id.matter_details_view);
        // The whole details text is the failure message, so a miss shows what the screen actually
        // listed.
        assertTrue(lines, lines.contains("Matter No : M-103") && lines.contains("Opposite Party : Nova Broadcast"));
        assertEquals("Risk : High", text(details, R.id.matter_custom_fields_view));
        assertEquals("Hearing", text(timeline, R.id.stage1));
        assertEquals(DATE.format(LocalDate.now().minusDays(20)), text(timeline, R.id.stage1date));
        assertEquals("10 days", text(timeline, R.id.stage1details));
        ViewGroup rows = items(history, R.id.matter_history_recyclerView);
        assertEquals(2, rows.getChildCount());
        assertEquals("Stage - Hearing", text(rows.getChildAt(1), R.id.stage_name));
        assertEquals("adjournment.txt", text(rows.getChildAt(1), R.id.doc_name));
    }

    @Test
    public void savingANewActivityWithStagesDateAndPhotosStoresItAndItsAttachments() throws Exception {
        AddEditCaseStatusActivity screen = open(search("nova"));
        View page = updatePage(screen);
        // Saving before a stage is chosen is refused with a toast, and the screen stays open.
        shadowOf(screen).clickMenuItem(R.id.action_save);
        assertEquals("Select stage!", ShadowToast.getTextOfLatestToast());

        // Stage position 2 and next-stage position 3 reach the saved activity row as stage ids 5
        // and 6.
        select(page, R.id.stage_spinner, 2);
        select(page, R.id.next_stage_spinner, 3);
        LocalDate next = LocalDate.now().plusDays(7);
        pickDate(page, R.id.next_activity_date, next);
        ((EditText) page.findViewById(R.id.current_desc)).setText("Arguments heard");
        // Camera and storage are granted and a handler for ACTION_IMAGE_CAPTURE is registered, so
        // the capture intent resolves and the screen starts it.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Created ahead of the photos, which are written to the output files the screen names.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        for (int i = 0; i < 4; i++) {
            attachPhoto(screen, page);
        }
        // A fifth Attach is refused by toast and the container keeps four attachments, so four is
        // the limit.
        page.findViewById(R.id.button_attach_file).performClick();
        assertEquals("Attachment limit exceeds!", ShadowToast.getTextOfLatestToast());
        assertEquals(4, ((ViewGroup) page.findViewById(R.id.attachment_container)).getChildCount());

        // The new activity is expected under the next id after the current row count; with six
        // rows that id is 7.
        String id = String.valueOf(service.rows("activities").size() + 1);
        shadowOf(screen).clickMenuItem(R.id.action_save);
        // The screen finishes only once the save, attachments included, has returned.
        TestSupport.waitFor(screen::isFinishing);

        Map<String, String> added = service.row("activities", id);
        assertEquals("3", added.get("MatterID"));
        // StageDate is today, the day of the save, not a picked date.
        assertEquals(DATE.format(LocalDate.now()), added.get("StageDate"));
        assertEquals("5", added.get("StageID"));
        assertEquals("Arguments heard", added.get("ActDescription"));
        assertEquals(DATE.format(next), added.get("NextStageDate"));
        assertEquals("6", added.get("NextStageID"));
        List<Map<String, String>> docs = service.rows("documents");
        // Three documents existed before the save. Index 3 is the first of the four new ones, tied
        // to the new activity id and named CLD_ followed by digits and .jpg.
        assertEquals(3 + 4, docs.size());
        Map<String, String> doc = docs.get(3);
        assertEquals(id, doc.get("ActivityID"));
        assertTrue(doc.get("DocName"), doc.get("DocName").matches("CLD_\\d+\\.jpg"));
        // The save sets the flag, so the home screen reloads its list on its next resume.
        assertTrue(MainActivity.needsReload);
    }

    @Test
    public void editingAHomeListActivityUpdatesItAndRefusesANextDateOnItsOwnDate() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup rows = items(home.getWindow().getDecorView(), R.id.main_list);
        // Row 0 of the home list is the overdue activity 3, and the matter screen is built from
        // the intent its tap started.
        TestSupport.waitFor(() -> rows.getChildCount() > 0);
        rows.getChildAt(0).performClick();
        AddEditCaseStatusActivity screen = open(shadowOf(home).getNextStartedActivity());
        View page = updatePage(screen);
        LocalDate current = LocalDate.now().minusDays(3);
        // The update page opens on the activity's own current date, three days back.
        assertEquals(DATE.format(current), text(page, R.id.current_activity_date));

        // A next date equal to the current date is refused with a toast, and the date button
        // returns to its Select Date prompt.
        pickDate(page, R.id.next_activity_date, current);
        assertEquals("Next date should be greater than current date!", ShadowToast.getTextOfLatestToast());
        assertEquals("Select Date", text(page, R.id.next_activity_date));

        select(page, R.id.next_stage_spinner, 3);
        pickDate(page, R.id.next_activity_date, current.plusDays(8));
        shadowOf(screen).clickMenuItem(R.id.action_save);
        TestSupport.waitFor(screen::isFinishing);

        // Editing changes activity 3 in place, with a new next date and next stage and the old
        // description kept. The table still holds six rows, so no row was added.
        Map<String, String> edited = service.row("activities", "3");
        assertEquals(DATE.format(current.plusDays(8)), edited.get("NextStageDate"));
        assertEquals("6", edited.get("NextStageID"));
        assertEquals("Cross examination", edited.get("ActDescription"));
        assertEquals(6, service.rows("activities").size());
    }

    @Test
    public void tappingAHistoryDocumentEnqueuesItsDownload() {
        AddEditCaseStatusActivity screen = open(search("nova"));
        // Storage writing is granted so the download goes ahead without a permission request.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View history = page(screen, 3);
        history.findViewById(R.id.doc_name).performClick();
        idle();
        // Tapping the document name asks for confirmation, and the positive button starts the
        // download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        DownloadManager downloads = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        TestSupport.waitFor(() -> shadowOf(downloads).getRequestCount() == 1);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(0));
        // The document URL is the service URL with its Service.asmx part replaced by doc/3, the id
        // of the tapped document.
        assertEquals(service.url().replace("Service.asmx", "doc/3"), request.getUri().toString());
        assertEquals("adjournment.txt", request.getTitle().toString());
        assertEquals("Downloading...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDocumentTappedAfterTheLoginClosedSignsTheUserOutWithoutDownloading() {
        // Location granted, so that the only screen started is the sign-in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AddEditCaseStatusActivity screen = open(search("nova"));
        // The service knows no login 9999, so its login count for it is not zero.
        PreferenceManager.getDefaultSharedPreferences(screen).edit().putString("added_logged_in_gift", "9999").commit();
        page(screen, 3).findViewById(R.id.doc_name).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // That check runs off the main thread, so the test waits for a started screen before
        // checking that no download was queued.
        TestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(OktaLoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        DownloadManager downloads = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(downloads).getRequestCount());
    }
}
