/*
 * Holds the outcome of one student sign attempt: names, failure reasons as text, message and mode
 * codes, the photo rule, and two timestamps. getTime and getStudentSignTime each fill an unset
 * value (below 1) from the other and store it, so the first read fixes the pair. Most String
 * getters swap a stored null for an empty string, but getFacultyName and getSignDefeatType can
 * return null.
 */
package com.norroza.online.edu.api.bean.response.sign;

public class StuSignResultBean {
    private String className;
    private String courseName;
    private String errorType;// 失败原因 未签到，未开启位置权限，地点错误 多个之间逗号隔开
    private String facultyName;
    private int needPhoto;// 是否需要拍照 0-否 1 是
    private String studentName;
    private String signDefeatType;
    private int signMessageType;
    private int signMode;//签到类型 0 二维码；1 号码签到；2 人脸签到，4 GPS签到；5 wifi签到
    private String signErrorType;//签到错误原因  多个之间逗号隔开
    private long studentSignTime;//签到时间 保存公开课高级签到记录才有
    private long time;// 全在:签到错误添加的时间


    public String getErrorType() {
        if (errorType == null) errorType = "";
        return errorType;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public int getSignMode() {
        return signMode;
    }

    public void setSignMode(int signMode) {
        this.signMode = signMode;
    }

    public int getSignMessageType() {
        return signMessageType;
    }

    public void setSignMessageType(int signMessageType) {
        this.signMessageType = signMessageType;
    }

    public String getSignDefeatType() {
        return signDefeatType;
    }

    public void setSignDefeatType(String signDefeatType) {
        this.signDefeatType = signDefeatType;
    }

    public long getTime() {
        // If time is 0 or negative it takes studentSignTime; with time 0 and studentSignTime 5000
        // this returns 5000 and keeps it. When both are below 1 the result stays below 1, and once
        // time has been filled a later setStudentSignTime no longer changes it.
        if (time < 1) time = studentSignTime;
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getCourseName() {
        if (courseName == null) courseName = "";
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getStudentName() {
        if (studentName == null) studentName = "";
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getFacultyName() {
        return facultyName;
    }

    public void setFacultyName(String facultyName) {
        this.facultyName = facultyName;
    }

    public String getClassName() {
        if (className == null) className = "";
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getSignErrorType() {
        if (signErrorType == null) signErrorType = "";
        return signErrorType;
    }

    public long getStudentSignTime() {
        // Mirror of getTime: with studentSignTime 0 and time 5000 this returns and keeps 5000, so
        // a later setTime(7000) leaves studentSignTime at 5000.
        if (studentSignTime < 1) studentSignTime = time;
        return studentSignTime;
    }

    public void setStudentSignTime(long studentSignTime) {
        this.studentSignTime = studentSignTime;
    }

    public void setSignErrorType(String signErrorType) {
        this.signErrorType = signErrorType;
    }

    public int getNeedPhoto() {
        return needPhoto;
    }

    public void setNeedPhoto(int needPhoto) {
        this.needPhoto = needPhoto;
    }
}
