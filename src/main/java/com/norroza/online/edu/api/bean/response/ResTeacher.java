package com.norroza.online.edu.api.bean.response;

/**
 * A class of the student with its instructor, who approves the leave; also an entry of a leave request.
 */
public class ResTeacher {
    private long userId;
    private long instructorId;
    private String instructorName;
    private int classesId;
    private String classesName;
    private int universityId;
    private String universityName;
    private int studentStatusInformation;
    private String signatureForm;
    private boolean isSelected;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getInstructorId() {
        return instructorId;
    }

    public void setInstructorId(long instructorId) {
        this.instructorId = instructorId;
    }

    public String getInstructorName() {
        return instructorName;
    }

    public void setInstructorName(String instructorName) {
        this.instructorName = instructorName;
    }

    public int getClassesId() {
        return classesId;
    }

    public void setClassesId(int classesId) {
        this.classesId = classesId;
    }

    public String getClassesName() {
        return classesName;
    }

    public void setClassesName(String classesName) {
        this.classesName = classesName;
    }

    public int getUniversityId() {
        return universityId;
    }

    public void setUniversityId(int universityId) {
        this.universityId = universityId;
    }

    public String getUniversityName() {
        return universityName;
    }

    public void setUniversityName(String universityName) {
        this.universityName = universityName;
    }

    public int getStudentStatusInformation() {
        return studentStatusInformation;
    }

    public void setStudentStatusInformation(int studentStatusInformation) {
        this.studentStatusInformation = studentStatusInformation;
    }

    public String getSignatureForm() {
        return signatureForm;
    }

    public void setSignatureForm(String signatureForm) {
        this.signatureForm = signatureForm;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
