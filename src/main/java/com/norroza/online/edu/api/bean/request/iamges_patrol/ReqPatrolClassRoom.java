/*
 * Holds one classroom patrol record, tying a classroom, campus and duty user to the patrol result,
 * pictures and date; every accessor stores or returns its field unchanged.
 */
package com.norroza.online.edu.api.bean.request.iamges_patrol;

public class ReqPatrolClassRoom {
    /**
     * campusId : 3
     * classroomPatrolId : 1
     * classroomId : 2
     * dutyUserId : 5
     * info : test
     * patrolDate : 34345
     * pictures :
     * qualified : 1
     * universityId : 1
     */

    private Long campusId;
    /**
     * classroomPatrolId is a boxed Integer and campusId above a boxed Long, so both may be null,
     * while classroomId below is a primitive int that reads 0 until set.
     */
    private Integer classroomPatrolId;
    private int classroomId;
    /**
     * dutyUserId is boxed like campusId and can likewise be left null.
     */
    private Long dutyUserId;
    private String info;
    /**
     * qualified takes any int; the sample uses 1, and an unset value reads 0.
     */
    private int qualified;
    /**
     * patrolDate is a long with no range or format check.
     */
    private long patrolDate;
    /**
     * pictures is one String, which the sample leaves blank; it stays null until set.
     */
    private String pictures;
    /**
     * universityId is a primitive int, so unlike the boxed ids it can never be null.
     */
    private int universityId;

    public Long getCampusId() {
        return campusId;
    }

    public void setCampusId(Long campusId) {
        this.campusId = campusId;
    }

    public Integer getClassroomPatrolId() {
        return classroomPatrolId;
    }

    public void setClassroomPatrolId(Integer classroomPatrolId) {
        this.classroomPatrolId = classroomPatrolId;
    }

    public int getClassroomId() {
        return classroomId;
    }

    public void setClassroomId(int classroomId) {
        this.classroomId = classroomId;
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

    public int getQualified() {
        return qualified;
    }

    public void setQualified(int qualified) {
        this.qualified = qualified;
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

    public int getUniversityId() {
        return universityId;
    }

    public void setUniversityId(int universityId) {
        this.universityId = universityId;
    }
}
