package com.norroza.online.edu.api.bean.response;

/**
 * A class sign-in the teacher started.
 */
public class TeachClassSignRecord {
    private String className;
    private String classNumber;
    private long deadline;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassNumber() {
        return classNumber;
    }

    public void setClassNumber(String classNumber) {
        this.classNumber = classNumber;
    }

    public long getDeadline() {
        return deadline;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }
}
