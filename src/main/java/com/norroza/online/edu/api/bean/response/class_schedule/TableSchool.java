package com.norroza.online.edu.api.bean.response.class_schedule;

/**
 * A school whose timetable can be shown.
 */
public class TableSchool {
    private int id;
    private String name;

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
}
