/*
 * Plain holder for the fields of one contract, filled in one field at a time through setters;
 * ContractDetailsTask and ContractDetailsReloadTask hand lists of it to their listeners. Every
 * field except contractId is a String, so dates, value and contact details are kept exactly as
 * given, with no parsing, formatting or checks. Unlike CaseEntry it does not implement
 * Serializable, so Java object serialization of it throws NotSerializableException.
 */
package startv.cld.tasks;

public class ContractDetails {

    /**
     * A long that reads 0 until setContractId is called.
     */
    private long contractId;

    private String clientName;

    private String notes;

    /**
     * startDate, endDate and signedDate are raw strings; compared as text, they fall in date order
     * only if their format happens to sort that way.
     */
    private String startDate;

    private String endDate;

    private String department;

    private String ownerName;

    private String phone;

    private String address;

    private String email;

    private String signedDate;

    private String title;

    private String website;

    private String state;

    private String reference;

    private String code;

    private String region;

    /**
     * Held as a String, not a number, so no arithmetic or currency handling takes place here.
     */
    private String value;

    private String terms;

    private String label;

    /**
     * Returns null until setLabel is called, as every String getter here does before its setter
     * runs.
     */
    public String getLabel() {
        return label;
    }

    public void setContractId(long contractId) {
        this.contractId = contractId;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public long getContractId() {
        return contractId;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getClientName() {
        return clientName;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getAddress() {
        return address;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getPhone() {
        return phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTitle() {
        return title;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSignedDate() {
        return signedDate;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getState() {
        return state;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCode() {
        return code;
    }

    public void setSignedDate(String signedDate) {
        this.signedDate = signedDate;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Replaces code with no checks, and a null is accepted.
     */
    public void setCode(String code) {
        this.code = code;
    }
}
