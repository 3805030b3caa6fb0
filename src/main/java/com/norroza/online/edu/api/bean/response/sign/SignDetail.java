/*
 * Describes one sign batch: which offline course and classes it covers, its sign and batch ids,
 * type, mode and photo rule, the sign code with its creation time and deadline, an overall
 * deadline and refresh interval, head counts, and a location centre with a radius. Accessors read
 * and write single fields; only getClassIds changes state on read, and finished is the one field
 * given an explicit start value. No ranges are checked, so codes, counts and coordinates are kept
 * exactly as set.
 */
package com.norroza.online.edu.api.bean.response.sign;

public class SignDetail {
    private int     offlineCourseId;
    /**
     * A single String despite the plural name; nothing here splits it into separate ids.
     */
    private String  classIds;
    private int     signId;
    private int     signBatchId;
    private int     type;
    private int     signMode;
    private int     needPhoto;//是否需要拍照 0-否 1 是
    private String  signCode;
    /**
     * signCodeCreateTime, signCodeDeadline and deadline are longs with no unit fixed here; they
     * start at 0 and are never compared with each other, so a deadline before the creation time is
     * kept.
     */
    private long    signCodeCreateTime;
    private long    signCodeDeadline;
    private long    deadline;//签到截至时间
    private int     refreshTime;
    //此签到批次班级人数
    private int     totalStudentCount;
    //此签到批次已签到人数
    private int     signStudentCount;
    /**
     * Latitude and longitude start at 0.0 when unset, which is a real point, so a missing location
     * cannot be told from one at zero.
     */
    private double  latitude;
    private double  longitude;
    private float   radius;


    /**
     * An explicit false equals the field default, so the initializer changes no behaviour.
     */
    private boolean finished = false;//号码签到结束  默认未结束


    public int getOfflineCourseId() {
        return offlineCourseId;
    }

    public void setOfflineCourseId(int offlineCourseId) {
        this.offlineCourseId = offlineCourseId;
    }

    public String getClassIds() {
        // Replaces null with an empty string and writes it back, so this getter never returns null
        // and a setClassIds(null) is undone on the next read.
        if (classIds == null) classIds = "";
        return classIds;
    }

    public void setClassIds(String classIds) {
        this.classIds = classIds;
    }

    public int getSignId() {
        return signId;
    }

    public void setSignId(int signId) {
        this.signId = signId;
    }

    public int getSignBatchId() {
        return signBatchId;
    }

    public void setSignBatchId(int signBatchId) {
        this.signBatchId = signBatchId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSignMode() {
        return signMode;
    }

    public void setSignMode(int signMode) {
        this.signMode = signMode;
    }

    public int getNeedPhoto() {
        return needPhoto;
    }

    public void setNeedPhoto(int needPhoto) {
        this.needPhoto = needPhoto;
    }

    public String getSignCode() {
        return signCode;
    }

    public void setSignCode(String signCode) {
        this.signCode = signCode;
    }

    public long getSignCodeCreateTime() {
        return signCodeCreateTime;
    }

    public void setSignCodeCreateTime(long signCodeCreateTime) {
        this.signCodeCreateTime = signCodeCreateTime;
    }

    public long getSignCodeDeadline() {
        return signCodeDeadline;
    }

    public void setSignCodeDeadline(long signCodeDeadline) {
        this.signCodeDeadline = signCodeDeadline;
    }

    public long getDeadline() {
        return deadline;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public int getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(int refreshTime) {
        this.refreshTime = refreshTime;
    }

    public int getTotalStudentCount() {
        return totalStudentCount;
    }

    public void setTotalStudentCount(int totalStudentCount) {
        this.totalStudentCount = totalStudentCount;
    }

    public int getSignStudentCount() {
        return signStudentCount;
    }

    public void setSignStudentCount(int signStudentCount) {
        this.signStudentCount = signStudentCount;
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

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
