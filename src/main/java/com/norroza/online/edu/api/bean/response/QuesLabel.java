package com.norroza.online.edu.api.bean.response;

import java.util.ArrayList;
import java.io.Serializable;

/**
 * A question-bank category with its child categories.
 */
public class QuesLabel implements Serializable {
    private int id;
    private String name;
    private boolean isSelect;
    private ArrayList<QuesLabel> childCategoryList;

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

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public ArrayList<QuesLabel> getChildCategoryList() {
        return childCategoryList;
    }

    public void setChildCategoryList(ArrayList<QuesLabel> childCategoryList) {
        this.childCategoryList = childCategoryList;
    }
}
