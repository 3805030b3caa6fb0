package com.norroza.online.edu.api.bean.request;

import java.util.ArrayList;
import com.norroza.online.edu.api.bean.response.ResTeacher;

/**
 * Request body for applying for a leave.
 */
public class ReqAttendance {
    private Long userId;
    private String userName;
    private String phone;
    private int type;
    private long startTime;
    private long endTime;
    private long leaveTime;
    private int leaveSchool;
    private String leaveCause;
    private String emergencyContacts;
    private String emergencyPhone;
    private String leaveAccessory;
    private String promisePhotos;
    private String signatureForm;
    private ArrayList<ResTeacher> leaveClassesDTOS = new ArrayList<>();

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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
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

    public long getLeaveTime() {
        return leaveTime;
    }

    public void setLeaveTime(long leaveTime) {
        this.leaveTime = leaveTime;
    }

    public int getLeaveSchool() {
        return leaveSchool;
    }

    public void setLeaveSchool(int leaveSchool) {
        this.leaveSchool = leaveSchool;
    }

    public String getLeaveCause() {
        return leaveCause;
    }

    public void setLeaveCause(String leaveCause) {
        this.leaveCause = leaveCause;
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

    public String getLeaveAccessory() {
        return leaveAccessory;
    }

    public void setLeaveAccessory(String leaveAccessory) {
        this.leaveAccessory = leaveAccessory;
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

    public ArrayList<ResTeacher> getLeaveClassesDTOS() {
        return leaveClassesDTOS;
    }

    public void setLeaveClassesDTOS(ArrayList<ResTeacher> leaveClassesDTOS) {
        this.leaveClassesDTOS = leaveClassesDTOS;
    }
}
