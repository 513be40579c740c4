/*
 * Mutable holder for status figures: label, description, remark, note and last-updated text, plus
 * total, pending, approved, rejected and overdue counts. Every field has a setter, but only total,
 * label, pending and description have getters. Values are stored without checks, so an unset text
 * reads as null and an unset count reads as 0.
 */
package startv.cld.tasks;

public class StatusCounts {

    private String label, description, remark, note, lastUpdated;
    private int total, pending, approved, rejected, overdue;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setOverdue(int overdue) {
        this.overdue = overdue;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getPending() {
        return pending;
    }

    public void setPending(int pending) {
        this.pending = pending;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getDescription() {
        return description;
    }

    public void setApproved(int approved) {
        this.approved = approved;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setRejected(int rejected) {
        this.rejected = rejected;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
