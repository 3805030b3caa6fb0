package com.norroza.online.edu.api.bean.response.work;

/**
 * A class a piece of homework can be published to.
 */
public class WorkPublishClass {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
