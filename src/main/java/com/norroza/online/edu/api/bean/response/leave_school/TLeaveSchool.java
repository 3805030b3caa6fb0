package com.norroza.online.edu.api.bean.response.leave_school;

/**
 * A student's leave-school record as the instructor sees it.
 */
public class TLeaveSchool {
    private int id;
    private int studentId;
    private String studentName;
    private String studentCard;
    private String className;
    private String dormitory;
    private String phone;
    private String emergency;
    private String emergencyPhone;
    private String destination;
    private String destinationAddress;
    private String adddress;
    private String startTime;
    private String endTime;
    private String leaveSchoolTime;
    private String backSchoolTime;
    private String retentionPeriod;
    private String remark;
    private int state;
    private int scanState;
    private int verifyingState;
    private int studentReturnConfirmationState;
    private boolean isSelected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStudentId() {
        return studentId;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getStudentCard() {
        return studentCard;
    }

    public void setStudentCard(String studentCard) {
        this.studentCard = studentCard;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getDormitory() {
        return dormitory;
    }

    public void setDormitory(String dormitory) {
        this.dormitory = dormitory;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmergency() {
        return emergency;
    }

    public void setEmergency(String emergency) {
        this.emergency = emergency;
    }

    public String getEmergencyPhone() {
        return emergencyPhone;
    }

    public void setEmergencyPhone(String emergencyPhone) {
        this.emergencyPhone = emergencyPhone;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public String getAdddress() {
        return adddress;
    }

    public void setAdddress(String adddress) {
        this.adddress = adddress;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getLeaveSchoolTime() {
        return leaveSchoolTime;
    }

    public void setLeaveSchoolTime(String leaveSchoolTime) {
        this.leaveSchoolTime = leaveSchoolTime;
    }

    public String getBackSchoolTime() {
        return backSchoolTime;
    }

    public void setBackSchoolTime(String backSchoolTime) {
        this.backSchoolTime = backSchoolTime;
    }

    public String getRetentionPeriod() {
        return retentionPeriod;
    }

    public void setRetentionPeriod(String retentionPeriod) {
        this.retentionPeriod = retentionPeriod;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getScanState() {
        return scanState;
    }

    public void setScanState(int scanState) {
        this.scanState = scanState;
    }

    public int getVerifyingState() {
        return verifyingState;
    }

    public void setVerifyingState(int verifyingState) {
        this.verifyingState = verifyingState;
    }

    public int getStudentReturnConfirmationState() {
        return studentReturnConfirmationState;
    }

    public void setStudentReturnConfirmationState(int studentReturnConfirmationState) {
        this.studentReturnConfirmationState = studentReturnConfirmationState;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
