package com.norroza.online.edu.api.bean.response.leave_school;

/**
 * A holiday the instructor created, with its leave statistics.
 */
public class THoliday {
    private int id;
    private String name;
    private String startTime;
    private String endTime;
    private long createTime;
    private int classCount;
    private int unprocessed;
    private int holidayRelease;
    private int scanState;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getClassCount() {
        return classCount;
    }

    public void setClassCount(int classCount) {
        this.classCount = classCount;
    }

    public int getUnprocessed() {
        return unprocessed;
    }

    public void setUnprocessed(int unprocessed) {
        this.unprocessed = unprocessed;
    }

    public int getHolidayRelease() {
        return holidayRelease;
    }

    public void setHolidayRelease(int holidayRelease) {
        this.holidayRelease = holidayRelease;
    }

    public int getScanState() {
        return scanState;
    }

    public void setScanState(int scanState) {
        this.scanState = scanState;
    }
}
