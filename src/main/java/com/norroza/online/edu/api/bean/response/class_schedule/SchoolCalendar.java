package com.norroza.online.edu.api.bean.response.class_schedule;

import com.norroza.online.edu.api.bean.response.class_schedule_v2.CourseTableDTO;

/**
 * A day of the school calendar with its timetable entry.
 */
public class SchoolCalendar {
    private String fullDate = "";
    private boolean isSelect;
    private CourseTableDTO courseTableDTO;

    public String getFullDate() {
        return fullDate;
    }

    public void setFullDate(String fullDate) {
        this.fullDate = fullDate;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public CourseTableDTO getCourseTableDTO() {
        return courseTableDTO;
    }

    public void setCourseTableDTO(CourseTableDTO courseTableDTO) {
        this.courseTableDTO = courseTableDTO;
    }
}
