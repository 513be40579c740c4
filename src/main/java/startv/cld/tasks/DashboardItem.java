package startv.cld.tasks;

/**
 * Immutable dashboard tile: every field is set once in the constructor, and there are no setters.
 */
public class DashboardItem {

    private String iconUrl, label, category;
    private int id, count;

    /**
     * No argument is checked; null strings and negative counts are stored as given.
     */
    public DashboardItem(int id, String label, int count, String category, String iconUrl) {

        this.id = id;
        this.label = label;
        this.count = count;
        this.category = category;
        this.iconUrl = iconUrl;

    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public int getCount() {
        return count;
    }

    public String getCategory() {
        return category;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
