/*
 * Holds one dormitory patrol record, tying a dormitory, campus and duty user to the patrol result,
 * pictures and date; every accessor stores or returns its field unchanged.
 */
package com.norroza.online.edu.api.bean.request.iamges_patrol;

public class ReqPatrolDormitory {

    /**
     * campusId : 3
     * dormitoryPatrolId : 1
     * dormitoryId : 5
     * dutyUserId : 5
     * info : test
     * patrolDate : 453454
     * pictures :
     * qualified : 2
     * universityId : 1
     */

    private Long campusId;
    /**
     * dormitoryPatrolId is a boxed Integer and campusId above a boxed Long, so both may be null,
     * while dormitoryId below is a primitive int that reads 0 until set.
     */
    private Integer dormitoryPatrolId;
    private int dormitoryId;
    /**
     * dutyUserId is boxed like campusId and can likewise be left null.
     */
    private Long dutyUserId;
    private String info;
    /**
     * patrolDate is a long with no range or format check.
     */
    private long patrolDate;
    /**
     * pictures is one String, blank in the sample above; it stays null until set.
     */
    private String pictures;
    /**
     * qualified takes any int; the sample uses 2 where the other patrol beans show 1, and no range
     * is enforced.
     */
    private int qualified;
    /**
     * universityId is a primitive int, so it can never be null, unlike the boxed ids.
     */
    private int universityId;

    public Long getCampusId() {
        return campusId;
    }

    public void setCampusId(Long campusId) {
        this.campusId = campusId;
    }

    public Integer getDormitoryPatrolId() {
        return dormitoryPatrolId;
    }

    public void setDormitoryPatrolId(Integer dormitoryPatrolId) {
        this.dormitoryPatrolId = dormitoryPatrolId;
    }

    public int getDormitoryId() {
        return dormitoryId;
    }

    public void setDormitoryId(int dormitoryId) {
        this.dormitoryId = dormitoryId;
    }

    public Long getDutyUserId() {
        return dutyUserId;
    }

    public void setDutyUserId(Long dutyUserId) {
        this.dutyUserId = dutyUserId;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public long getPatrolDate() {
        return patrolDate;
    }

    public void setPatrolDate(long patrolDate) {
        this.patrolDate = patrolDate;
    }

    public String getPictures() {
        return pictures;
    }

    public void setPictures(String pictures) {
        this.pictures = pictures;
    }

    public int getQualified() {
        return qualified;
    }

    public void setQualified(int qualified) {
        this.qualified = qualified;
    }

    public int getUniversityId() {
        return universityId;
    }

    public void setUniversityId(int universityId) {
        this.universityId = universityId;
    }
}
