package startv.cld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SoapStandIn;
import startv.cld.tasks.ContractItem;
import startv.cld.utilities.SoapService;

@RunWith(RobolectricTestRunner.class)
public class SoapServiceTest {

    private SoapStandIn service;

    @Before
    public void startService() {
        service = TestSupport.startService();
    }

    @After
    public void stopService() {
        service.stop();
    }

    @Test
    public void approvingAPendingContractRequestMovesItToItsHistory() {
        SoapService soap = new SoapService();
        ArrayList<ContractItem> pending = soap.getContractPendingRequest("", "", "1", "key", service.url(), "2");
        assertEquals(1, pending.size());
        assertEquals("C-302", pending.get(0).getTitle());
        assertEquals("Pending", pending.get(0).getStartDate());

        assertEquals("2", soap.approveRequest("", "", "1", service.url(), "key", "2", 1, "0", "Terms agreed"));

        assertEquals("Approved", service.row("contracts", "2").get("Status"));
        assertTrue(soap.getContractPendingRequest("", "", "1", "key", service.url(), "2").isEmpty());
        ArrayList<ContractItem> history = soap.getApproveHistory("", "", "2", "key", service.url());
        ContractItem last = history.get(history.size() - 1);
        assertTrue(last.getEndDate(), last.getEndDate().startsWith("Approved By Asha Rao\n\n"));
        assertEquals("Terms agreed", last.getOwner());
    }
}
