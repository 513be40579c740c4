package startv.cld.tasks;

/**
 * Holds the error of the last timeline request. SoapService.getTimeline writes it and
 * TimelineTask resets and reports it.
 */
public class TimelineError {

    public static String errorMessage = "";
}
