/*
 * Robolectric tests for the contract section of the home screen, its per-status lists and the
 * contract view and approval screen, run against a SoapStandIn service. The service is started and
 * signed in as user "1" before each test and stopped after it. Helpers find tiles by their
 * two-line labels, open each next screen from the intent the previous one recorded, and poll with
 * TestSupport.waitFor until asynchronous loads show. The approval test checks server-side effects
 * by reading the service's contracts and history tables. The last test drives ContractAdapter
 * directly to check how it rebinds a row.
 */
package startv.cld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Year;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.SoapStandIn;
import startv.cld.tasks.ContractItem;
import startv.cld.ui.ContractAdapter;

@RunWith(RobolectricTestRunner.class)
public class ContractsTest {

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

    /** The home screen with its contract section open, once the first year's tiles show. */
    private ActivityController<MainActivity> dashboard() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((RadioGroup) controller.get().findViewById(R.id.main_sections)).check(R.id.radio_contracts);
        // Labels hold a line break, so tile lookups must include the "\n".
        TestSupport.waitFor(() -> tile(controller.get(), "Pending\nRequests") != null);
        return controller;
    }

    /** The dashboard tile with this label, or null. */
    private static View tile(Activity main, String label) {
        // Returns null rather than failing when no tile matches, which lets dashboard() poll until
        // the tiles appear; count() assumes the tile exists.
        ViewGroup rows = (ViewGroup) ((ViewGroup) main.findViewById(R.id.recyclerViewDashboard)).getChildAt(0);
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                TextView text = row.getChildAt(c).findViewById(R.id.group_label);
                if (text != null && text.getText().toString().equals(label)) {
                    return row.getChildAt(c);
                }
            }
        }
        return null;
    }

    private static String count(Activity main, String label) {
        return ((TextView) tile(main, label).findViewById(R.id.contract_count)).getText().toString();
    }

    /** Taps the tile and opens the list from the intent the home screen starts. */
    private static ContractListActivity openTile(Activity main, String label) {
        tile(main, label).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ContractListActivity list = Robolectric.buildActivity(ContractListActivity.class, intent).setup().get();
        // Returns as soon as either rows or the no-data view show, so an empty list does not make
        // the wait poll in vain.
        TestSupport.waitFor(() -> rows(list).getChildCount() > 0 || list.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        return list;
    }

    private static ViewGroup rows(Activity activity) {
        return (ViewGroup) ((RecyclerView) activity.findViewById(R.id.recyclerViewContracts)).getChildAt(0);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // Looks up from the decor view, so both overloads share the same view search.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Opens the contract screen from the intent the list starts; its first page is loaded. */
    private static UpdateContractActivity openContract(Activity list) {
        Intent intent = shadowOf(list).getNextStartedActivity();
        UpdateContractActivity contract = Robolectric.buildActivity(UpdateContractActivity.class, intent).setup().get();
        // The title gains its prefix only when the first page's contract has loaded.
        TestSupport.waitFor(() -> contract.findViewById(R.id.contract_title) != null
                && text(contract, R.id.contract_title).startsWith("Contract Title : "));
        return contract;
    }

    @Test
    public void dashboardShowsTheFirstYearsCountsAndTheYearFilterSwitchesToAnother() {
        MainActivity main = dashboard().get();
        TextView filter = main.findViewById(R.id.mFilterView);
        String lastYear = String.valueOf(Year.now().getValue() - 1);
        // The filter starts on the previous calendar year.
        assertEquals(lastYear, filter.getText().toString());
        assertEquals("1", count(main, "Pending\nRequests"));
        assertEquals("1", count(main, "Active\nContracts"));
        assertEquals("0", count(main, "Expired\nContracts"));

        filter.performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.spnYear) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spnYear)).setSelection(1);
        dialog.findViewById(R.id.btnSearch).performClick();
        TestSupport.waitFor(() -> count(main, "Active\nContracts").equals("2"));
        assertEquals(String.valueOf(Year.now().getValue()), filter.getText().toString());
        assertEquals("1", count(main, "Expired\nContracts"));
        // In the current year the expected counts are 2 active, 1 expired and 1 new.
        assertEquals("1", count(main, "New\nRequests"));

        // A tile lists that status's contracts of the chosen year, with no Update for settled ones.
        ContractListActivity list = openTile(main, "Active\nContracts");
        assertEquals("Active Contracts", text(list, R.id.title));
        assertEquals(2, rows(list).getChildCount());
        View row = rows(list).getChildAt(1);
        assertEquals("Contract No. : C-306", text(row, R.id.contract_number));
        assertEquals("News feed licence", text(row, R.id.contract_title));
        // An active contract is settled, so its row hides the Update button but still reserves its
        // space.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.update_contract).getVisibility());
    }

    @Test
    public void aPendingRowShowsItsContractsDetailsAndHistory() {
        ContractListActivity list = openTile(dashboard().get(), "Pending\nRequests");
        View row = rows(list).getChildAt(0);
        assertEquals("Contract No. : C-203", text(row, R.id.contract_number));
        assertEquals("Status : Pending", text(row, R.id.status));
        assertEquals(View.VISIBLE, row.findViewById(R.id.update_contract).getVisibility());

        row.performClick();
        UpdateContractActivity contract = openContract(list);
        assertEquals("Contract Title : Archive digitisation", text(contract, R.id.contract_title));
        String details = text(contract, R.id.contract_details);
        assertTrue(details, details.startsWith("Details : Digitising the tape archive\n\nRequest Date : "));
        assertTrue(details, details.endsWith("Created By : Ravi Menon"));
        // A row tap opens the contract without the update flag, so the approve/reject choice stays
        // hidden.
        assertEquals(View.GONE, contract.findViewById(R.id.status_group).getVisibility());

        ViewPager pager = contract.findViewById(R.id.container);
        // Waits until the history page has created its rows.
        TestSupport.waitFor(() -> contract.findViewById(R.id.action_view) != null);
        // Pager child 1 is the history page; its list's first child holds the history lines.
        ViewGroup history = (ViewGroup) ((ViewGroup) pager.getChildAt(1).findViewById(R.id.matter_history_recyclerView)).getChildAt(0);
        assertEquals(1, history.getChildCount());
        assertTrue(text(history.getChildAt(0), R.id.action_view).startsWith("Submitted By Ravi Menon\n\n"));
    }

    @Test
    public void approvingAPendingRequestNeedsARemarkThenForwardsItUntilTheLastApproverApproves() {
        ActivityController<MainActivity> home = dashboard();
        ContractListActivity list = openTile(home.get(), "Pending\nRequests");
        // Tapping Update, unlike a row tap, opens the contract in edit mode with the approver
        // spinner and status group shown.
        rows(list).getChildAt(0).findViewById(R.id.update_contract).performClick();
        UpdateContractActivity contract = openContract(list);
        Spinner approver = contract.findViewById(R.id.spinner_approver);
        assertEquals(View.VISIBLE, approver.getVisibility());
        // Position 0 is not an approver; Ravi Menon is at position 1.
        assertEquals("Ravi Menon", approver.getItemAtPosition(1));
        approver.setSelection(1);
        ((RadioGroup) contract.findViewById(R.id.status_group)).check(R.id.radio_approve);

        contract.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertEquals("Enter remark!", ShadowToast.getTextOfLatestToast());
        assertFalse(contract.isFinishing());
        // The refused save leaves contract 10 still waiting on approver "1".
        assertEquals("1", service.row("contracts", "10").get("Approver"));

        ((EditText) contract.findViewById(R.id.remark_view)).setText("Budget cleared");
        contract.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        TestSupport.waitFor(contract::isFinishing);
        // Approving with an approver selected forwards the request to that user instead of
        // approving it; "2" is Ravi Menon's id.
        assertEquals("2", service.row("contracts", "10").get("Approver"));
        Map<String, String> line = service.rows("history").get(service.rows("history").size() - 1);
        assertEquals("10 Forwarded to Ravi Menon Budget cleared", line.get("RefId") + " " + line.get("Action") + " " + line.get("Remark"));
        assertEquals(Activity.RESULT_OK, shadowOf(contract).getResultCode());

        // The result reloads the list, where the request no longer waits for this user.
        shadowOf(list).receiveResult(contract.getIntent(), Activity.RESULT_OK, null);
        // After the reload no pending request waits for user 1, so the list shows its empty
        // message.
        TestSupport.waitFor(() -> text(list, R.id.no_data).equals("No data found, try again later!"));
        home.pause().resume();
        // Resuming the home screen reloads its counts, and Pending drops from 1 to 0.
        TestSupport.waitFor(() -> count(home.get(), "Pending\nRequests").equals("0"));

        // The last approver has no one to forward to: approving now approves the request.
        TestSupport.signIn(service, "2");
        // Builds by hand the intent that the list's Update button would send to user 2, carrying
        // the same three extras.
        Intent update = new Intent(list, UpdateContractActivity.class).putExtra("contract_id", 10L)
                .putExtra("contract_status", "Pending").putExtra("update_contract", true);
        UpdateContractActivity last = Robolectric.buildActivity(UpdateContractActivity.class, update).setup().get();
        TestSupport.waitFor(() -> last.findViewById(R.id.contract_title) != null
                && text(last, R.id.contract_title).startsWith("Contract Title : "));
        // The last approver has no one to forward to, so the approver spinner is hidden.
        assertEquals(View.GONE, last.findViewById(R.id.spinner_approver).getVisibility());
        ((RadioGroup) last.findViewById(R.id.status_group)).check(R.id.radio_approve);
        ((EditText) last.findViewById(R.id.remark_view)).setText("Approved in full");
        last.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        TestSupport.waitFor(last::isFinishing);
        // With no one left to forward to, approving sets the contract's status itself.
        assertEquals("Approved", service.row("contracts", "10").get("Status"));
    }

    @Test
    public void aRecycledRowThatShowedARequestDateHidesItForAnItemWithout() {
        // This item has values set, so binding it shows its request-date and status views.
        ContractItem pending = new ContractItem();
        pending.setDescription("01/03/2024");
        pending.setStartDate("Pending");
        // The second item is a fresh ContractItem with nothing set.
        ContractAdapter adapter = new ContractAdapter(new ArrayList<>(Arrays.asList(pending, new ContractItem())),
                Robolectric.buildActivity(ContractListActivity.class).get());
        // Creates one holder of view type 0 under a throwaway parent.
        ContractAdapter.ContractViewHolder holder = adapter.inflateViewHolder(new LinearLayout(RuntimeEnvironment.getApplication()), 0);
        // The stand-in list never recycles, so one holder is bound twice, as a recycling list does.
        adapter.bindViewHolder(holder, 0);
        // The second bind must undo what the first one set; both assertions below check it did.
        adapter.bindViewHolder(holder, 1);
        // The holder's itemView field is read reflectively to reach the bound row.
        View row = ReflectionHelpers.getField(holder, "itemView");
        assertEquals(View.GONE, row.findViewById(R.id.request_date).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.status).getVisibility());
    }
}
