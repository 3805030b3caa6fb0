package com.norroza.online.edu.api.bean.response.work;

/**
 * A student who has not handed in the homework.
 */
public class WorkNoCommitStu {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
