package com.norroza.online.edu.api.bean.response;

import java.util.ArrayList;

/**
 * One level of the school / faculty / major / class tree shown in pickers.
 */
public class SpinnerSchoolBean {
    private String label;
    private int value;
    private boolean selected;
    private ArrayList<SpinnerSchoolBean> children;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ArrayList<SpinnerSchoolBean> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<SpinnerSchoolBean> children) {
        this.children = children;
    }
}
