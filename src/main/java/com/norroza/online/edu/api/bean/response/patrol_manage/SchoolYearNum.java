package com.norroza.online.edu.api.bean.response.patrol_manage;

/**
 * A school year (grade) of the patrol filters.
 */
public class SchoolYearNum {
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
