/*
 * Describes a sign-in session to create for an offline course: location data for location sign-in,
 * timing, teacher and mode settings, and the list of class-to-course pairings the session covers.
 * All accessors pass values through unchanged except the list getter, which creates an empty list
 * on demand, so callers can add pairings without first calling the setter.
 */
package com.norroza.online.edu.api.bean.request.sign;

import java.util.ArrayList;
import java.util.List;

public class ApplySign {

    /**
     * location :
     * needPhoto : 2
     * dayWeek : 1
     * deadline :
     * deadlineMillisecond : 884
     * endTime : 1554707519000
     * latitude :
     * longitude :
     * offlineCourseId : 1
     * offlineCourseName : null
     * radius :
     * refreshTime :
     * room :
     * signMode : 2
     * startTime : 1554707459000
     * teacherId : 3
     * timeDay : 29
     * timeStr : 第一课时
     * type : 2
     * classCourseRelationDTOList : [{"classId":1,"offlineCourseId":1},{"classId":1,"offlineCourseId":1}]
     */

    //位置签到必填信息
    private String location;
    /**
     * needPhoto is an int flag; the sample uses 2, and nothing here limits its range.
     */
    private int needPhoto;
    private int dayWeek;
    private String deadline;
    /**
     * The deadline is held twice, as a String and as a long, and nothing keeps the two in step.
     */
    private long deadlineMillisecond;
    private long endTime;
    /**
     * latitude and longitude are primitive doubles, so they read 0.0 rather than null when a
     * non-location sign-in leaves them unset.
     */
    private double latitude;
    private double longitude;
    //通用
    private int offlineCourseId;
    /**
     * offlineCourseName is the only course field that can be null; offlineCourseId above is a
     * primitive int.
     */
    private String offlineCourseName;
    /**
     * radius is a whole-number int, and refreshTime below is a long; neither is checked here.
     */
    private int radius;
    private long refreshTime;
    private String room;//课室信息
    /**
     * signMode and type are plain ints with no range check; the sample gives 2 for both.
     */
    private int signMode;
    private long startTime;
    /**
     * teacherId is a long while offlineCourseId is an int, so the two ids are not interchangeable
     * in arithmetic without a cast.
     */
    private long teacherId;
    /**
     * timeDay and timeStr carry the same lesson slot in number and label form, e.g. 29 and 第一课时 in
     * the sample, and are set independently.
     */
    private int timeDay;
    private String timeStr;
    private int type;
    /**
     * classId : 1
     * offlineCourseId : 1
     */
    private List<ClassCourseRelationDTOListBean> classCourseRelationDTOList;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getNeedPhoto() {
        return needPhoto;
    }

    public void setNeedPhoto(int needPhoto) {
        this.needPhoto = needPhoto;
    }

    public int getDayWeek() {
        return dayWeek;
    }

    public void setDayWeek(int dayWeek) {
        this.dayWeek = dayWeek;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public long getDeadlineMillisecond() {
        return deadlineMillisecond;
    }

    public void setDeadlineMillisecond(long deadlineMillisecond) {
        this.deadlineMillisecond = deadlineMillisecond;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getOfflineCourseId() {
        return offlineCourseId;
    }

    public void setOfflineCourseId(int offlineCourseId) {
        this.offlineCourseId = offlineCourseId;
    }

    public String getOfflineCourseName() {
        return offlineCourseName;
    }

    public void setOfflineCourseName(String offlineCourseName) {
        this.offlineCourseName = offlineCourseName;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public long getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(long refreshTime) {
        this.refreshTime = refreshTime;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public int getSignMode() {
        return signMode;
    }

    public void setSignMode(int signMode) {
        this.signMode = signMode;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(long teacherId) {
        this.teacherId = teacherId;
    }

    public int getTimeDay() {
        return timeDay;
    }

    public void setTimeDay(int timeDay) {
        this.timeDay = timeDay;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * On the first call with a null field, an empty ArrayList is created and stored, so later
     * calls return that same list and items added through it stay in this object.
     */
    public List<ClassCourseRelationDTOListBean> getClassCourseRelationDTOList() {
        if (classCourseRelationDTOList == null) {
            classCourseRelationDTOList = new ArrayList<>();
        }
        return classCourseRelationDTOList;
    }

    public void setClassCourseRelationDTOList(List<ClassCourseRelationDTOListBean> classCourseRelationDTOList) {
        // Stores the given reference as is; passing null makes the next getter call create a fresh
        // empty list.
        this.classCourseRelationDTOList = classCourseRelationDTOList;
    }

    /**
     * One class-to-course pairing; its offlineCourseId is a separate field from the outer one, and
     * nothing here keeps them equal.
     */
    public static class ClassCourseRelationDTOListBean {
        private int classId;
        private int offlineCourseId;

        public int getClassId() {
            return classId;
        }

        public void setClassId(int classId) {
            this.classId = classId;
        }

        public int getOfflineCourseId() {
            return offlineCourseId;
        }

        public void setOfflineCourseId(int offlineCourseId) {
            this.offlineCourseId = offlineCourseId;
        }
    }
}
