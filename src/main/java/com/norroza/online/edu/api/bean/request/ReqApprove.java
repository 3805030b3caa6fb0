/*
 * Holds the fields of a leave-approval request as a plain mutable bean: each private field has a
 * getter and setter that store and return the value unchanged, with no validation or derived
 * state.
 */
package com.norroza.online.edu.api.bean.request;

public class ReqApprove {

    /**
     * approvalLeaveId : 13
     * approvalLeaveType :
     * id : 3
     * isConsent :
     * nextApprovalUserId :
     * organizationId :
     * organizationName :
     * phone :
     * rejectCause : test
     */

    private long approvalLeaveId;
    /**
     * approvalLeaveType, isConsent and isContact are primitive ints, so they read 0 until set; a
     * caller cannot tell an unset value from an explicit 0, even though the sample block above
     * leaves the first two blank.
     */
    private int approvalLeaveType;
    private long id;
    private int isConsent;
    /**
     * The user id and organization fields are Strings, unlike the numeric approvalLeaveId and id,
     * and stay null until their setters are called.
     */
    private String nextApprovalUserId;
    private String organizationId;
    private String organizationName;
    private String phone;
    private String rejectCause;
    /**
     * isContact is not in the sample block above; it is read and written the same way as the other
     * fields.
     */
    private int isContact;


    public long getApprovalLeaveId() {
        return approvalLeaveId;
    }

    public void setApprovalLeaveId(long approvalLeaveId) {
        this.approvalLeaveId = approvalLeaveId;
    }

    public int getApprovalLeaveType() {
        return approvalLeaveType;
    }

    public void setApprovalLeaveType(int approvalLeaveType) {
        this.approvalLeaveType = approvalLeaveType;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getIsConsent() {
        return isConsent;
    }

    public void setIsConsent(int isConsent) {
        this.isConsent = isConsent;
    }

    public String getNextApprovalUserId() {
        return nextApprovalUserId;
    }

    public void setNextApprovalUserId(String nextApprovalUserId) {
        this.nextApprovalUserId = nextApprovalUserId;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRejectCause() {
        return rejectCause;
    }

    public void setRejectCause(String rejectCause) {
        this.rejectCause = rejectCause;
    }

    public int getIsContact() {
        return isContact;
    }

    public void setIsContact(int isContact) {
        this.isContact = isContact;
    }
}
