package com.norroza.online.edu.api.bean.response.leave_school;

/**
 * A student's leave-school (or stay-at-school) record for a holiday.
 */
public class LeaveSchool {
    private long id;
    private String name;
    private String holidayStartTime;
    private String holidayEndTime;
    private String startTime;
    private String endTime;
    private String dormitory;
    private String phone;
    private String emergency;
    private String emergencyPhone;
    private String destination;
    private String destinationAddress;
    private String becareful;
    private int state;
    private int scanState;
    private int verifyingState;
    private int notifyState;
    private int studentReturnConfirmationState;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHolidayStartTime() {
        return holidayStartTime;
    }

    public void setHolidayStartTime(String holidayStartTime) {
        this.holidayStartTime = holidayStartTime;
    }

    public String getHolidayEndTime() {
        return holidayEndTime;
    }

    public void setHolidayEndTime(String holidayEndTime) {
        this.holidayEndTime = holidayEndTime;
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

    public String getBecareful() {
        return becareful;
    }

    public void setBecareful(String becareful) {
        this.becareful = becareful;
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

    public int getNotifyState() {
        return notifyState;
    }

    public void setNotifyState(int notifyState) {
        this.notifyState = notifyState;
    }

    public int getStudentReturnConfirmationState() {
        return studentReturnConfirmationState;
    }

    public void setStudentReturnConfirmationState(int studentReturnConfirmationState) {
        this.studentReturnConfirmationState = studentReturnConfirmationState;
    }
}
