package com.norroza.online.edu.api.bean.response.student_careful;

/**
 * A student with how often the teacher has talked with them.
 */
public class CommunicationRecord {
    private int studentId;
    private String studentName;
    private String studentPhone;
    private int times;
    private int communicationFlag;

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

    public String getStudentPhone() {
        return studentPhone;
    }

    public void setStudentPhone(String studentPhone) {
        this.studentPhone = studentPhone;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public int getCommunicationFlag() {
        return communicationFlag;
    }

    public void setCommunicationFlag(int communicationFlag) {
        this.communicationFlag = communicationFlag;
    }
}
