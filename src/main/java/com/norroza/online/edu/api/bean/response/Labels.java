package com.norroza.online.edu.api.bean.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A course label with its child labels.
 */
public class Labels implements Serializable {
    private int id;
    private String name;
    private boolean select;
    private ArrayList<Labels> childCategoryList;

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

    public boolean getSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public ArrayList<Labels> getChildCategoryList() {
        return childCategoryList;
    }

    public void setChildCategoryList(ArrayList<Labels> childCategoryList) {
        this.childCategoryList = childCategoryList;
    }
}
