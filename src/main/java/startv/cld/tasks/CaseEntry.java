/*
 * Serializable bean that carries one case status entry; CaseStatusEntriesTask receives a list of
 * these from the service. It holds text fields, several int codes and a list of DocumentInfo
 * attachments. Plain accessors set and read them, with no validation and no derived values.
 */
package startv.cld.tasks;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so the runtime computes one from the class shape, and adding or
 * removing fields changes it.
 */
public class CaseEntry implements Serializable {

    /**
     * Int fields read as 0 until their setter runs.
     */
    private int typeId;

    private String title;

    private String description;

    private String subject;

    /**
     * Dates are kept as the strings passed to the setter, with no parsing or format check.
     */
    private String createdDate;

    private String updatedDate;

    private String owner;

    private int ownerId;

    private int flag;

    private String reference;

    private String category;

    private String assignee;

    /**
     * stage, statusId, flag and priority are plain ints, and this class gives them no range or
     * meaning.
     */
    private int stage;

    private int statusId;

    private String region;

    private String department;

    private int priority;

    private String remarks;

    private String note;

    /**
     * Holds the very list passed to setItems, and getItems returns that same reference, so a
     * caller's later changes to the list show up here.
     */
    private ArrayList<DocumentInfo> items;

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setItems(ArrayList<DocumentInfo> items) {
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getOwner() {
        return owner;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setAssignee(String assignee) {
        this.assignee = assignee;
    }

    public String getAssignee() {
        return assignee;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    public int getStage() {
        return stage;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public int getStatusId() {
        return statusId;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public int getFlag() {
        return flag;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getPriority() {
        return priority;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getReference() {
        return reference;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getRegion() {
        return region;
    }

    public String getSubject() {
        return subject;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getDepartment() {
        return department;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Returns null if setItems was never called.
     */
    public ArrayList<DocumentInfo> getItems() {
        return items;
    }
}
