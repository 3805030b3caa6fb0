package com.norroza.online.edu.api.bean.response;

/**
 * A leave record of the student.
 */
public class AttendanceRecord {
    private long id;
    private int type;
    private int leaveType;
    private String createTime;
    private String startTime;
    private long leaveTime;
    private String classesName;
    private int isConsent;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLeaveType() {
        return leaveType;
    }

    public void setLeaveType(int leaveType) {
        this.leaveType = leaveType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public long getLeaveTime() {
        return leaveTime;
    }

    public void setLeaveTime(long leaveTime) {
        this.leaveTime = leaveTime;
    }

    public String getClassesName() {
        return classesName;
    }

    public void setClassesName(String classesName) {
        this.classesName = classesName;
    }

    public int getIsConsent() {
        return isConsent;
    }

    public void setIsConsent(int isConsent) {
        this.isConsent = isConsent;
    }
}
