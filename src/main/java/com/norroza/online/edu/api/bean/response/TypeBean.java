package com.norroza.online.edu.api.bean.response;

import java.util.ArrayList;

/**
 * A directory entry of the lesson pop-up with its sub items.
 */
public class TypeBean {
    private String name;
    private ArrayList<String> items;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<String> getItems() {
        return items;
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
    }
}
