package com.norroza.online.edu.api.bean.response;

/**
 * A term of a student's study data.
 */
public class ResStuNum {
    private int semester;

    public int getSemester() {
        return semester;
    }

    public void setSemester(int semester) {
        this.semester = semester;
    }
}
