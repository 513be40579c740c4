/*
 * Tests the legal queue screen and its request screen, UpdateLegalQueueActivity, with Robolectric
 * against a SoapStandIn service signed in as user 1. openQueue reaches the queue from the home
 * menu and waits for its rows. openRequest and openUpdate tap a row or its Update button and build
 * the request screen from the intent the queue started, and loaded waits until that screen's
 * details and history have arrived. A saved update is checked in the service's tables and also on
 * screen. For the screen check the test hands RESULT_OK back to the queue itself with
 * receiveResult, because Robolectric does not carry results between activities by itself.
 */
package startv.cld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import standin.SoapStandIn;

@RunWith(RobolectricTestRunner.class)
public class LegalQueueTest {

    private SoapStandIn service;

    @Before
    public void startService() {
        service = TestSupport.startService();
        TestSupport.signIn(service, "1");
        // Granted, so that no screen asks for it and the queue's own request is the one started for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stopService() {
        service.stop();
    }

    @Test
    public void queueListsTheUsersRequestsWithMatterNumbersAndStatus() {
        LegalQueueActivity queue = openQueue();

        ViewGroup rows = rows(queue);
        String[][] expected = {{"Q-201", "Vendor dispute with Orbit Foods", "Pending"},
                {"Q-203", "Music licence review", "Approved"}, {"Q-204", "Archive rebroadcast rights", "Pending"}};
        assertEquals(expected.length, rows.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            View row = rows.getChildAt(i);
            assertEquals("Matter No. : " + expected[i][0], text(row, R.id.contract_number));
            assertEquals(expected[i][1], text(row, R.id.contract_title));
            assertEquals("Status : " + expected[i][2], text(row, R.id.status));
            // The Update button shows only on pending rows. Other rows hide it with INVISIBLE
            // rather than GONE, so the row keeps its layout.
            assertEquals(expected[i][2].equals("Pending") ? View.VISIBLE : View.INVISIBLE,
                    row.findViewById(R.id.update_contract).getVisibility());
        }

        // A row opens its request read-only: the details and the history, no save.
        UpdateLegalQueueActivity view = openRequest(queue, 1);
        assertTrue(text(view, R.id.matter_details).contains("Request No : Q-203"));
        assertEquals(View.GONE, view.findViewById(R.id.update_views_layout).getVisibility());
        assertTrue(text(history(view).getChildAt(0), R.id.action_view).startsWith("Approved By Asha Rao\n\n"));
    }

    @Test
    public void approvingARequestWithARemarkSavesItAndReloadsTheQueue() {
        LegalQueueActivity queue = openQueue();
        UpdateLegalQueueActivity update = openUpdate(queue, 2);
        // openUpdate only peeked, so this call takes the for-result intent off the queue. The same
        // intent is later passed to receiveResult so the result matches the queue's request.
        Intent request = shadowOf(queue).getNextStartedActivityForResult().intent;
        // Row 2 carries matter id 7, which the save below must change in the matters table.
        assertEquals(7, request.getLongExtra("matter_id", 0));
        assertTrue(text(update, R.id.matter_details).contains("Request No : Q-204"));

        ((RadioGroup) update.findViewById(R.id.status_group)).check(R.id.radio_approve);
        ((EditText) update.findViewById(R.id.remark_view)).setText("Rights cleared");
        // A RoboMenuItem with the save id is fed straight to onOptionsItemSelected, so no options
        // menu has to be inflated for the tap.
        update.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // Saving goes to the service off the main thread. The screen finishing marks that the call
        // returned and the result was set.
        TestSupport.waitFor(update::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
        assertEquals("Approved", service.row("matters", "7").get("Status"));
        // Hands the update's result back to the queue, which reloads. The wait holds until all
        // three rows are back and row 2 shows Approved.
        shadowOf(queue).receiveResult(request, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> rows(queue).getChildCount() == 3
                && text(rows(queue).getChildAt(2), R.id.status).equals("Status : Approved"));
        assertEquals(View.INVISIBLE, rows(queue).getChildAt(2).findViewById(R.id.update_contract).getVisibility());

        // Opened again from row 2, the request now has exactly one history entry, which carries
        // the approver line and the remark typed above.
        ViewGroup history = history(openRequest(queue, 2));
        assertEquals(1, history.getChildCount());
        assertTrue(text(history.getChildAt(0), R.id.action_view).startsWith("Approved By Asha Rao\n\n"));
        assertEquals("Remark: Rights cleared", text(history.getChildAt(0), R.id.remark_view));
    }

    @Test
    public void savingWithoutAnApproverOrAStatusIsRefused() {
        UpdateLegalQueueActivity update = openUpdate(openQueue(), 0);
        Spinner approvers = (Spinner) update.findViewById(R.id.spinner_approver);
        assertEquals(View.VISIBLE, approvers.getVisibility());
        ((EditText) update.findViewById(R.id.remark_view)).setText("Looks fine");
        // Number of history rows before the attempts, kept to show that neither refused save wrote
        // one.
        int historySize = service.rows("history").size();

        update.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // The approver is checked first, so with neither approver nor status set, the approver
        // message is the one shown.
        assertEquals("Select approver!", ShadowToast.getTextOfLatestToast());

        // Position 0, the default, counted as no approver above, and position 1 picks a named
        // approver.
        approvers.setSelection(1);
        assertEquals("Ravi Menon", approvers.getSelectedItem());
        update.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertEquals("Set status first!", ShadowToast.getTextOfLatestToast());

        // Both refusals leave the screen open, write no history and keep matter 4 pending.
        assertFalse(update.isFinishing());
        assertEquals(historySize, service.rows("history").size());
        assertEquals("Pending", service.row("matters", "4").get("Status"));
    }

    /** Opens the queue from the home screen's menu and waits for its rows. */
    private static LegalQueueActivity openQueue() {
        // The home screen is built and set up so its menu handler can run. The queue is then built
        // from the intent home started, so it receives the same extras it would get in the app.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_legal_queue));
        LegalQueueActivity queue = Robolectric.buildActivity(LegalQueueActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // rows(queue) re-reads the view on every check, so the wait sees rows added after the
        // load.
        TestSupport.waitFor(() -> rows(queue).getChildCount() > 0);
        return queue;
    }

    /** Taps a row and opens the request from the intent the queue started, once it has loaded. */
    private static UpdateLegalQueueActivity openRequest(LegalQueueActivity queue, int row) {
        rows(queue).getChildAt(row).performClick();
        return loaded(shadowOf(queue).getNextStartedActivity());
    }

    /** Taps a row's Update button; the intent stays in the queue's started list for the result. */
    private static UpdateLegalQueueActivity openUpdate(LegalQueueActivity queue, int row) {
        rows(queue).getChildAt(row).findViewById(R.id.update_contract).performClick();
        return loaded(shadowOf(queue).peekNextStartedActivityForResult().intent);
    }

    private static UpdateLegalQueueActivity loaded(Intent intent) {
        UpdateLegalQueueActivity activity = Robolectric.buildActivity(UpdateLegalQueueActivity.class, intent).setup().get();
        // The null check comes first because history_progress may not be in the hierarchy yet. The
        // wait ends only when the history load is done and the details text is filled.
        TestSupport.waitFor(() -> activity.findViewById(R.id.history_progress) != null
                && activity.findViewById(R.id.history_progress).getVisibility() == View.GONE
                && text(activity, R.id.matter_details).length() > 0);
        return activity;
    }

    private static ViewGroup rows(Activity activity) {
        // The row container is the view at child 0 of recyclerViewQueue, and row i is its child i.
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.recyclerViewQueue)).getChildAt(0);
    }

    private static ViewGroup history(Activity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.matter_history_recyclerView)).getChildAt(0);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
