/*
 * Holds one slot's swap state as plain ints for week, day, section and time, a room-collision
 * value and two direction statuses, plus a long id, with no logic beyond field access.
 */
package com.norroza.online.edu.api.bean.response.class_schedule;

/**
 * 调换课的课程
 */
public class TableStatus {

    private int dayWeek;
    //教室是否冲突
    private int schoolPlaceCollide;
    private int section;
    private int weekNumber;
    //别人和我的调整状态
    private int sourceToTarget;
    //我和别人的调整状态
    private int targetToSource;
    /**
     * timeDay is an int like the rest, and nothing here checks it against dayWeek or section.
     */
    private int timeDay;

    public int getTimeDay() {
        return timeDay;
    }

    public void setTimeDay(int timeDay) {
        this.timeDay = timeDay;
    }

    /**
     * Declared between methods, which Java allows; like the other fields it starts at 0, and it is
     * the only long here, so it can hold ids beyond the int range.
     */
    private long wrPeriodId;

    public long getWrPeriodId() {
        return wrPeriodId;
    }

    public void setWrPeriodId(long wrPeriodId) {
        this.wrPeriodId = wrPeriodId;
    }

    public int getDayWeek() {
        return dayWeek;
    }

    public void setDayWeek(int dayWeek) {
        this.dayWeek = dayWeek;
    }

    public int getSchoolPlaceCollide() {
        return schoolPlaceCollide;
    }

    public void setSchoolPlaceCollide(int schoolPlaceCollide) {
        this.schoolPlaceCollide = schoolPlaceCollide;
    }

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }

    public int getWeekNumber() {
        return weekNumber;
    }

    public void setWeekNumber(int weekNumber) {
        this.weekNumber = weekNumber;
    }

    public int getSourceToTarget() {
        return sourceToTarget;
    }

    public void setSourceToTarget(int sourceToTarget) {
        this.sourceToTarget = sourceToTarget;
    }

    public int getTargetToSource() {
        return targetToSource;
    }

    public void setTargetToSource(int targetToSource) {
        this.targetToSource = targetToSource;
    }
}
