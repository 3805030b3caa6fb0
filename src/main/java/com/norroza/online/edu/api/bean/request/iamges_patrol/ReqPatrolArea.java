/*
 * Holds one area patrol record, pairing the area and duty user with the patrol result, pictures
 * and date; every accessor stores or returns its field unchanged.
 */
package com.norroza.online.edu.api.bean.request.iamges_patrol;

public class ReqPatrolArea {
    /**
     * areaId : 1
     * areaPatrolId : 1
     * dutyUserId : 3
     * info : test
     * patrolDate : 1554999098000
     * pictures : img
     * qualified : 1
     * universityId : 1
     */

    private Integer areaPatrolId;
    /**
     * areaPatrolId above is a boxed Integer and can stay null, while this primitive areaId reads 0
     * until set.
     */
    private int areaId;
    /**
     * dutyUserId is a boxed Long, so it may also be null when no setter call supplies it.
     */
    private Long dutyUserId;
    private String info;
    /**
     * The sample patrolDate above has 13 digits, which fits in this long but would overflow an
     * int.
     */
    private long patrolDate;
    /**
     * pictures is one String rather than a list, so several pictures would have to share it.
     */
    private String pictures;
    /**
     * qualified is stored as given with no range check; unset it reads 0.
     */
    private int qualified;
    private int universityId;

    public Integer getAreaPatrolId() {
        return areaPatrolId;
    }

    public void setAreaPatrolId(Integer areaPatrolId) {
        this.areaPatrolId = areaPatrolId;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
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
