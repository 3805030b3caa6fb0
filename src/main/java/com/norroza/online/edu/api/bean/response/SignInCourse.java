package com.norroza.online.edu.api.bean.response;

/**
 * A lesson the teacher can start a sign-in for.
 */
public class SignInCourse {
    private int courseOfflineId;
    private String courseName;
    private String classIds;
    private String room;
    private long startTime;
    private long endTime;
    private int timeDay;
    private int dayOfWeek;
    private String timesStr;
    private int canSign;

    public int getCourseOfflineId() {
        return courseOfflineId;
    }

    public void setCourseOfflineId(int courseOfflineId) {
        this.courseOfflineId = courseOfflineId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getClassIds() {
        return classIds;
    }

    public void setClassIds(String classIds) {
        this.classIds = classIds;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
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

    public int getTimeDay() {
        return timeDay;
    }

    public void setTimeDay(int timeDay) {
        this.timeDay = timeDay;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public String getTimesStr() {
        return timesStr;
    }

    public void setTimesStr(String timesStr) {
        this.timesStr = timesStr;
    }

    public int getCanSign() {
        return canSign;
    }

    public void setCanSign(int canSign) {
        this.canSign = canSign;
    }
}
