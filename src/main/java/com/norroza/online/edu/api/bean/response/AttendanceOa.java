package com.norroza.online.edu.api.bean.response;

/**
 * One step of a leave's approval flow.
 */
public class AttendanceOa {
    private long id;
    private long userId;
    private String userName;
    private String phone;
    private String organizationName;
    private String approvalTime;
    private String rejectCause;
    private int isConsent;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public String getApprovalTime() {
        return approvalTime;
    }

    public void setApprovalTime(String approvalTime) {
        this.approvalTime = approvalTime;
    }

    public String getRejectCause() {
        return rejectCause;
    }

    public void setRejectCause(String rejectCause) {
        this.rejectCause = rejectCause;
    }

    public int getIsConsent() {
        return isConsent;
    }

    public void setIsConsent(int isConsent) {
        this.isConsent = isConsent;
    }
}
