package com.norroza.online.edu.api.bean.request.leave_school;

/**
 * Request body for leaving school over a holiday.
 */
public class ReqLeaveSchool {
    private String destination;
    private String destinationAddress;
    private String dormitory;
    private String phone;
    private String emergency;
    private String emergencyPhone;
    private String startTime;
    private String endTime;
    private int schoolLevalId;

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

    public int getSchoolLevalId() {
        return schoolLevalId;
    }

    public void setSchoolLevalId(int schoolLevalId) {
        this.schoolLevalId = schoolLevalId;
    }
}
