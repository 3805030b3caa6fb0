package com.norroza.online.edu.api.bean.response;

/**
 * A student's sign-in record for a class on one day.
 */
public class StuClassSignRecord {
    private String date;
    private String className;
    private String errorType;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getErrorType() {
        return errorType;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }
}
