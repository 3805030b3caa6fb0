package com.norroza.online.edu.api.bean.response.morality;

/**
 * A student's morality assessment result.
 */
public class MoralityInfo {
    private int assessLevel;
    private String score;
    private String userName;
    private String facultyName;
    private String majorName;
    private String className;
    private String instructorName;

    public int getAssessLevel() {
        return assessLevel;
    }

    public void setAssessLevel(int assessLevel) {
        this.assessLevel = assessLevel;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFacultyName() {
        return facultyName;
    }

    public void setFacultyName(String facultyName) {
        this.facultyName = facultyName;
    }

    public String getMajorName() {
        return majorName;
    }

    public void setMajorName(String majorName) {
        this.majorName = majorName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getInstructorName() {
        return instructorName;
    }

    public void setInstructorName(String instructorName) {
        this.instructorName = instructorName;
    }
}
