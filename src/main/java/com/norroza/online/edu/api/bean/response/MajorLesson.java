package com.norroza.online.edu.api.bean.response;

/**
 * A course of a major's plan; the first course of each term carries the term number and size.
 */
public class MajorLesson {
    private String name;
    private String teacherName;
    private BaseCourse courseInfo;
    private int stuNum = -1;
    private int stuSize;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public BaseCourse getCourseInfo() {
        return courseInfo;
    }

    public void setCourseInfo(BaseCourse courseInfo) {
        this.courseInfo = courseInfo;
    }

    public int getStuNum() {
        return stuNum;
    }

    public void setStuNum(int stuNum) {
        this.stuNum = stuNum;
    }

    public int getStuSize() {
        return stuSize;
    }

    public void setStuSize(int stuSize) {
        this.stuSize = stuSize;
    }
}
