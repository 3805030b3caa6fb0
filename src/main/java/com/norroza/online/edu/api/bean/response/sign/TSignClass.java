package com.norroza.online.edu.api.bean.response.sign;

/**
 * A class of a sign-in.
 */
public class TSignClass {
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
