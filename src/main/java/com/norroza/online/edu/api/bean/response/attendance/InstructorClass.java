package com.norroza.online.edu.api.bean.response.attendance;

/**
 * A class the instructor looks after, offered in the not-cancelled leave filter.
 */
public class InstructorClass {
    private int classId;
    private String className;

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
