package com.norroza.online.edu.api.bean.response.class_schedule;

/**
 * The current school term.
 */
public class TSchoolTerm {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
