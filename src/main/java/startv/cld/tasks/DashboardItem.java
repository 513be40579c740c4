/*
 * Immutable data for one dashboard tile: a count, a label, a background resource id, a category
 * and a source. The constructor fixes all five values and getters expose them. The constructor
 * takes its arguments in a different order from the field declarations.
 */
package startv.cld.tasks;

public class DashboardItem {

    private String source, label, category;
    private int count, backgroundResId;

    public DashboardItem(int count, String label, int backgroundResId, String category, String source) {

        this.count = count;
        this.label = label;
        this.backgroundResId = backgroundResId;
        this.category = category;
        this.source = source;

    }

    public int getCount() {
        return count;
    }

    public String getLabel() {
        return label;
    }

    public int getBackgroundResId() {
        return backgroundResId;
    }

    public String getCategory() {
        return category;
    }

    public String getSource() {
        return source;
    }
}
