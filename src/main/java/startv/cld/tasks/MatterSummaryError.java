package startv.cld.tasks;

/**
 * Holds the error of the last matter summary request, written by
 * SoapService.getMatterSummaryDashboard.
 */
public class MatterSummaryError {

    public static String errorMessage = "";
}
