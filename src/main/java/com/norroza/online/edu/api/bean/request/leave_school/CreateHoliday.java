package com.norroza.online.edu.api.bean.request.leave_school;

import java.util.List;
import java.util.ArrayList;

/**
 * Request body for creating a holiday for the instructor's classes.
 */
public class CreateHoliday {
    private List<Integer> classIdList = new ArrayList<>();
    private String startTime;
    private String endTime;
    private String name;
    private String becareful;
    private Long instructorId;

    public List<Integer> getClassIdList() {
        return classIdList;
    }

    public void setClassIdList(List<Integer> classIdList) {
        this.classIdList = classIdList;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBecareful() {
        return becareful;
    }

    public void setBecareful(String becareful) {
        this.becareful = becareful;
    }

    public Long getInstructorId() {
        return instructorId;
    }

    public void setInstructorId(Long instructorId) {
        this.instructorId = instructorId;
    }
}
