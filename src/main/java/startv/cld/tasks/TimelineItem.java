package startv.cld.tasks;

/**
 * Immutable timeline step: a stage title, its date and its details (the day), set once in the
 * constructor.
 */
public class TimelineItem {

    private String title, date, details;

    public TimelineItem(String title, String date, String details) {

        this.title = title;
        this.date = date;
        this.details = details;

    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getDetails() {
        return details;
    }
}
