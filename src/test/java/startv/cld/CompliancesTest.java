/*
 * Robolectric tests for the compliance dashboard, its tile lists and the task update screen, run
 * against a SoapStandIn service. The service is started and signed in as user "1" before each test
 * and stopped after it. Screens are opened by simulating a tap and then building the next activity
 * from the intent the previous screen recorded, because Robolectric only records started
 * activities. Loads run asynchronously, so each check polls with TestSupport.waitFor.
 * openDashboard and openTask store the dashboard controller and list activity in fields that the
 * completion test later reuses.
 */
package startv.cld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.SoapStandIn;
import startv.cld.tasks.DashboardTask;

@RunWith(RobolectricTestRunner.class)
public class CompliancesTest {

    private SoapStandIn service;
    /**
     * Set by openDashboard; the completion test pauses and resumes it to force the tile counts to
     * reload.
     */
    private ActivityController<ComplianceDashboardActivity> dashboard;
    /**
     * Set by openTask, so the completion test can hand the update screen's result back to this
     * list.
     */
    private CompliancesListActivity list;

    @Before
    public void startService() {
        service = TestSupport.startService();
        TestSupport.signIn(service, "1");
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** Seeded tasks (status, due day, responsible): A +40 [1], I -2 [1,2], A +120 [2], Y -30 [1], I today [2]. */
    @Test
    public void dashboardsCountTheSeededTasksAndTheRadioSwitchesThem() {
        ComplianceDashboardActivity screen = openDashboard();
        assertEquals("5", text(screen, R.id.contract_count));
        assertEquals(List.of("1 Completed", "2 Assigned", "2 In Progress", "1 Overdue", "1 Due this month",
                "2 Due next 3 months", "3 Due next 6 months"), tiles(screen));

        screen.findViewById(R.id.radio_task).performClick();
        TestSupport.waitFor(() -> text(screen, R.id.contract_count).equals("3"));
        assertEquals(List.of("1 Completed", "1 Assigned", "1 In Progress", "1 Overdue", "0 Due this month",
                "1 Due next 3 months", "1 Due next 6 months"), tiles(screen));
    }

    /** The first load waits behind a held task queue while the user switches to Task. */
    @Test
    public void switchingTheTypeDuringALoadDropsThatLoadAndItsFragment() {
        CountDownLatch hold = new CountDownLatch(1);
        // Occupies AsyncTask's serial executor until the latch opens, so the dashboard's first
        // load, queued behind it, cannot start.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so an interrupted wait does not silently swallow the
                // signal.
                Thread.currentThread().interrupt();
            }
        });
        ComplianceDashboardActivity screen = Robolectric.buildActivity(ComplianceDashboardActivity.class).setup().get();
        // Captured before the switch, so the test can later check that this exact fragment was
        // removed and its dialog dismissed.
        ComplianceDashboardFragment first = (ComplianceDashboardFragment) screen.getFragmentManager()
                .findFragmentByTag("compliance_dashboard");

        screen.findViewById(R.id.radio_task).performClick();
        // Runs the switch's main-thread work while both loads are still held; only then is the
        // queue released.
        shadowOf(Looper.getMainLooper()).idle();
        hold.countDown();
        TestSupport.waitFor(() -> text(screen, R.id.contract_count).equals("3"));

        assertFalse(first.progressDialog.isShowing());
        assertFalse(first.isAdded());
        // Index 1 is the Assigned tile, and 1 is its Task-view count; a stale Compliance result
        // would show 2.
        assertEquals("1 Assigned", tiles(screen).get(1));
    }

    /** A load that fails keeps its error although another load is set up before it reports. */
    @Test
    public void aFailedLoadShowsItsErrorWhenAnotherLoadIsSetUp() throws Exception {
        ComplianceDashboardActivity screen = openDashboard();
        // With the service stopped, the next load fails.
        service.stop();
        DashboardTask failed = new DashboardTask(screen, "Compliance");
        // get() waits only for the background work; its result reaches the screen when the main
        // looper is idled below.
        failed.execute().get();
        // This second task is only constructed and never executed, so any effect of the
        // constructor on the screen happens before the failed result is delivered.
        new DashboardTask(screen, "Task");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(screen.getString(R.string.error_internet), text(screen, R.id.no_data));
    }

    @Test
    public void aTileListsItsCompliances() {
        ComplianceDashboardActivity screen = openDashboard();
        // Index 2 is the In Progress tile, in the tile order asserted in the first test.
        cells(screen).get(2).performClick();
        CompliancesListActivity tileList = Robolectric.buildActivity(CompliancesListActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        TestSupport.waitFor(() -> rows(tileList).size() > 0);

        assertEquals("In Progress", text(tileList, R.id.title));
        // Two seeded tasks have status I, so the list holds exactly two rows.
        assertEquals(2, rows(tileList).size());
        View row = rows(tileList).get(0);
        assertEquals("Task Name : Pay GST", text(row, R.id.task_name));
        assertEquals("Compliance Name : GST return filing", text(row, R.id.compliance_title));
        assertEquals("Startv Media", text(row, R.id.company_name));
        assertEquals("In Progress", text(row, R.id.status));
        assertEquals("Task Name : Fire safety audit", text(rows(tileList).get(1), R.id.task_name));
    }

    @Test
    public void completingATaskUpdatesTheServiceAndAddsAHistoryLine() {
        // "File GSTR-3B" is the task stored under id "1" in the service's tasks table, which is
        // checked at the end of this test.
        UpdateComplianceActivity update = openTask("File GSTR-3B");
        TestSupport.waitFor(() -> text(update, R.id.contract_details).contains("Authority : GST Council"));
        assertEquals("Compliance Name : GST return filing", text(update, R.id.contract_title));
        TestSupport.waitFor(() -> text(update, R.id.not_found).equals("No History Found !"));

        // The field starts with a newline, and each added person is appended after another
        // newline.
        assertEquals("\nAsha Rao", text(update, R.id.edtResponsiblePerson));
        // add Ravi Menon to the responsible persons once the users have loaded
        TestSupport.waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing() && dialog.getListView() != null) {
                return true;
            }
            // Until the users list has loaded, a tap may show nothing, so each poll taps again;
            // polling stops as soon as a dialog with a list is showing.
            update.findViewById(R.id.btnAddUser).performClick();
            return false;
        });
        AlertDialog users = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 is Ravi Menon, who becomes user 2 in ResponsibleIDs below.
        shadowOf(users).clickOnItem(1);
        users.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("\nAsha Rao\nRavi Menon", text(update, R.id.edtResponsiblePerson));

        update.findViewById(R.id.rdCompleted).performClick();
        // Choosing Completed reveals the completion-date section; the date button used next lives
        // in it.
        assertEquals(View.VISIBLE, update.findViewById(R.id.withExeptionLayout).getVisibility());
        update.findViewById(R.id.btnCompletedDate).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String today = AppController.getInstance().getDateFormat().format(new Date());
        assertEquals(today, text(update, R.id.btnCompletedDate));
        ((TextView) update.findViewById(R.id.edtRemark)).setText("Return filed");

        update.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // The screen finishes only after a successful save, so waiting for isFinishing also waits
        // for the service call.
        TestSupport.waitFor(update::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
        // Delivers the result by hand, as Robolectric does not return it to the list; the list
        // then reloads.
        shadowOf(list).receiveResult(update.getIntent(), Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> rows(list).size() == 1);
        // Only File AOC-4 still has status A, because the completed task left the Assigned list.
        assertEquals("Task Name : File AOC-4", text(rows(list).get(0), R.id.task_name));
        // Pausing and resuming the dashboard makes it reload. Completed rises from 1 to 2 and
        // Assigned falls from 2 to 1.
        dashboard.pause().resume();
        TestSupport.waitFor(() -> tiles(dashboard.get()).contains("2 Completed"));
        assertEquals("1 Assigned", tiles(dashboard.get()).get(1));
        assertEquals("Y", service.row("tasks", "1").get("Status"));
        assertEquals(today, service.row("tasks", "1").get("CompletedDate"));
        assertEquals("1,2", service.row("tasks", "1").get("ResponsibleIDs"));
        List<Map<String, String>> lines = service.rows("chistory");
        // The history line appended by the save is the last row of chistory.
        Map<String, String> last = lines.get(lines.size() - 1);
        assertEquals(List.of("1", "Completed", "Return filed", "1"),
                List.of(last.get("TaskId"), last.get("strStatus"), last.get("strRemark"), last.get("UserId")));
    }

    @Test
    public void savingWithoutARemarkIsRefused() {
        UpdateComplianceActivity update = openTask("File GSTR-3B");
        // Recorded first so the test can prove that the refused save appended no history line.
        int historyLines = service.rows("chistory").size();

        update.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // Runs the queued main-thread work so the toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Enter Remark", ShadowToast.getTextOfLatestToast());
        assertFalse(update.isFinishing());
        assertEquals("A", service.row("tasks", "1").get("Status"));
        assertEquals(historyLines, service.rows("chistory").size());
    }

    private ComplianceDashboardActivity openDashboard() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_compliance);
        // Stores the controller, not just the activity, so tests can drive its lifecycle later.
        dashboard = Robolectric.buildActivity(ComplianceDashboardActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // The count text is empty until the first load completes.
        TestSupport.waitFor(() -> text(dashboard.get(), R.id.contract_count).length() > 0);
        return dashboard.get();
    }

    /** Opens the Assigned tile's list from the dashboard, then the row of the named task. */
    private UpdateComplianceActivity openTask(String taskName) {
        // Index 1 is the Assigned tile, whose list contains the task named in the argument.
        cells(openDashboard()).get(1).performClick();
        list = Robolectric.buildActivity(CompliancesListActivity.class,
                shadowOf(dashboard.get()).getNextStartedActivity()).setup().get();
        TestSupport.waitFor(() -> rows(list).size() > 0);
        for (View row : rows(list)) {
            // Names must match exactly after the "Task Name : " prefix; every matching row is
            // tapped.
            if (text(row, R.id.task_name).equals("Task Name : " + taskName)) {
                row.performClick();
            }
        }
        UpdateComplianceActivity update = Robolectric.buildActivity(UpdateComplianceActivity.class,
                shadowOf(list).peekNextStartedActivityForResult().intent).setup().get();
        // The view may not exist before the task's details load, hence the null check before
        // reading its text.
        TestSupport.waitFor(() -> update.findViewById(R.id.txtTaskName) != null && text(update, R.id.txtTaskName).equals(taskName));
        return update;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static List<View> cells(Activity dashboard) {
        // The dashboard's first child is treated as a grid of row groups. Only children with id
        // parent_view count as tiles, collected row by row, left to right. Tile indexes in the
        // tests depend on this order.
        ViewGroup grid = (ViewGroup) ((ViewGroup) dashboard.findViewById(R.id.recyclerViewDashboard)).getChildAt(0);
        List<View> cells = new ArrayList<>();
        for (int r = 0; r < grid.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) grid.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                if (row.getChildAt(c).getId() == R.id.parent_view) {
                    cells.add(row.getChildAt(c));
                }
            }
        }
        return cells;
    }

    private static List<String> tiles(Activity dashboard) {
        List<String> tiles = new ArrayList<>();
        for (View cell : cells(dashboard)) {
            // Produces entries such as "2 Assigned" from each tile's count and label.
            tiles.add(text(cell, R.id.contract_count) + " " + text(cell, R.id.group_label));
        }
        return tiles;
    }

    private static List<View> rows(Activity list) {
        ViewGroup items = (ViewGroup) ((ViewGroup) list.findViewById(R.id.recyclerViewCompliances)).getChildAt(0);
        List<View> rows = new ArrayList<>();
        // Before the list view has a child, items is null and an empty list is returned, so
        // rows(...).size() can be polled safely.
        for (int i = 0; items != null && i < items.getChildCount(); i++) {
            rows.add(items.getChildAt(i));
        }
        return rows;
    }
}
