package com.norroza.online.edu.api.bean.request;

/**
 * Request body for extending a leave.
 */
public class ReqAttendanceContinue {
    private long leaveId;
    private Long userId;
    private String userName;
    private int type;
    private long startTime;
    private long endTime;
    private long continueTime;
    private int leaveSchool;
    private String emergencyContacts;
    private String emergencyPhone;
    private String continueCause;
    private String continueAccessory;
    private String promisePhotos;
    private String signatureForm;

    public long getLeaveId() {
        return leaveId;
    }

    public void setLeaveId(long leaveId) {
        this.leaveId = leaveId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getContinueTime() {
        return continueTime;
    }

    public void setContinueTime(long continueTime) {
        this.continueTime = continueTime;
    }

    public int getLeaveSchool() {
        return leaveSchool;
    }

    public void setLeaveSchool(int leaveSchool) {
        this.leaveSchool = leaveSchool;
    }

    public String getEmergencyContacts() {
        return emergencyContacts;
    }

    public void setEmergencyContacts(String emergencyContacts) {
        this.emergencyContacts = emergencyContacts;
    }

    public String getEmergencyPhone() {
        return emergencyPhone;
    }

    public void setEmergencyPhone(String emergencyPhone) {
        this.emergencyPhone = emergencyPhone;
    }

    public String getContinueCause() {
        return continueCause;
    }

    public void setContinueCause(String continueCause) {
        this.continueCause = continueCause;
    }

    public String getContinueAccessory() {
        return continueAccessory;
    }

    public void setContinueAccessory(String continueAccessory) {
        this.continueAccessory = continueAccessory;
    }

    public String getPromisePhotos() {
        return promisePhotos;
    }

    public void setPromisePhotos(String promisePhotos) {
        this.promisePhotos = promisePhotos;
    }

    public String getSignatureForm() {
        return signatureForm;
    }

    public void setSignatureForm(String signatureForm) {
        this.signatureForm = signatureForm;
    }
}
