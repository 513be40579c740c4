/*
 * Holds one user's profile as plain mutable fields with no validation. Each value is written
 * through its setter and, except for userId and moduleAccess, read back through a matching getter.
 */
package startv.cld.utilities;

/**
 * Profile of the signed-in user, filled by SoapService.getUserDetails. Strings stay null and
 * moduleAccess 0 until set.
 */
public class UserDetails {

    private String userId, firstName, lastName, emailId, firmName, roleName;
    /**
     * Set through setModuleAccess but never read by any method of this class; userId is likewise
     * write-only here.
     */
    private int moduleAccess;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getFirmName() {
        return firmName;
    }

    public void setFirmName(String firmName) {
        this.firmName = firmName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setModuleAccess(int moduleAccess) {
        this.moduleAccess = moduleAccess;
    }
}
