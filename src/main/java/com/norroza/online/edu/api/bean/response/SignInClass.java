package com.norroza.online.edu.api.bean.response;

/**
 * A class that can be picked for a sign-in, exam or homework.
 */
public class SignInClass {
    private int id;
    private String name;
    private int universityId;
    private String schoolName;
    private int offlineCourseId;
    private int studentNumber;
    private boolean isChecked;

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

    public int getUniversityId() {
        return universityId;
    }

    public void setUniversityId(int universityId) {
        this.universityId = universityId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public int getOfflineCourseId() {
        return offlineCourseId;
    }

    public void setOfflineCourseId(int offlineCourseId) {
        this.offlineCourseId = offlineCourseId;
    }

    public int getStudentNumber() {
        return studentNumber;
    }

    public void setStudentNumber(int studentNumber) {
        this.studentNumber = studentNumber;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
