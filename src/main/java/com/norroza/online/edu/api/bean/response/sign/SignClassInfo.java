/*
 * Holds one class's summary for a sign event: class and course names, course time and room, the
 * sign's ids with its mode and type codes, a finished flag, and student counts beside an
 * attendance figure. Every accessor only reads or writes its own field, so no value here is
 * derived from another. Primitive fields start at 0, 0.0f or false, and an unset value cannot be
 * told apart from a real one.
 */
package com.norroza.online.edu.api.bean.response.sign;

public class SignClassInfo {

    private int classId;
    private String className;
    private String courseName;
    private String courseTime;
    private boolean finished;
    private int offlineCourseId;
    private String room;
    private int signId;
    private int signMode;
    private String signName;
    private int signType;
    /**
     * Stored as given, not computed from studentSignNumber and studentNumber, so nothing here
     * keeps it consistent with those counts; 30 signed out of 40 could sit beside any attendance
     * value.
     */
    private float studentAttendance;
    /**
     * studentNumber, studentSignNumber, leave and shouldSignNumber are independent ints with no
     * checks, so a negative value, or a signed count above the total, is kept as is.
     */
    private int studentNumber;
    private int studentSignNumber;
    private int leave;
    private int shouldSignNumber;

    public int getShouldSignNumber() {
        return shouldSignNumber;
    }

    public void setShouldSignNumber(int shouldSignNumber) {
        this.shouldSignNumber = shouldSignNumber;
    }

    public int getLeave() {
        return leave;
    }

    public void setLeave(int leave) {
        this.leave = leave;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCourseTime() {
        return courseTime;
    }

    public void setCourseTime(String courseTime) {
        this.courseTime = courseTime;
    }

    /**
     * The is-prefix makes the bean property name finished, matching the field.
     */
    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public int getOfflineCourseId() {
        return offlineCourseId;
    }

    public void setOfflineCourseId(int offlineCourseId) {
        this.offlineCourseId = offlineCourseId;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public int getSignId() {
        return signId;
    }

    public void setSignId(int signId) {
        this.signId = signId;
    }

    public int getSignMode() {
        return signMode;
    }

    public void setSignMode(int signMode) {
        this.signMode = signMode;
    }

    public String getSignName() {
        return signName;
    }

    public void setSignName(String signName) {
        this.signName = signName;
    }

    public int getSignType() {
        return signType;
    }

    public void setSignType(int signType) {
        this.signType = signType;
    }

    public float getStudentAttendance() {
        return studentAttendance;
    }

    public void setStudentAttendance(float studentAttendance) {
        this.studentAttendance = studentAttendance;
    }

    public int getStudentNumber() {
        return studentNumber;
    }

    public void setStudentNumber(int studentNumber) {
        this.studentNumber = studentNumber;
    }

    public int getStudentSignNumber() {
        return studentSignNumber;
    }

    public void setStudentSignNumber(int studentSignNumber) {
        this.studentSignNumber = studentSignNumber;
    }
}
