package com.norroza.online.edu.api.bean.response;

/**
 * A course the teacher teaches, for the study-data lesson picker.
 */
public class TeachLesson {
    private String courseName;
    private int courseId;
    private int teacherId;

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(int teacherId) {
        this.teacherId = teacherId;
    }
}
