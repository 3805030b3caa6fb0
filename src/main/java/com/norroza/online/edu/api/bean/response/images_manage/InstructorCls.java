package com.norroza.online.edu.api.bean.response.images_manage;

/**
 * A class the instructor looks after, for the patrol place filter.
 */
public class InstructorCls {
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
