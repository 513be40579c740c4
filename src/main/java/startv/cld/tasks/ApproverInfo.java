/*
 * Holds one entry of the list ApproverListTask passes to its listener: a long recordId, 0 until
 * set, and a label string.
 */
package startv.cld.tasks;

public class ApproverInfo {

    private long recordId;

    private String label;

    public long getRecordId() {
        return recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
