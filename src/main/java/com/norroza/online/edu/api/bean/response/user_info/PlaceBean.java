package com.norroza.online.edu.api.bean.response.user_info;

import java.util.ArrayList;

/**
 * A place (province, city or district) with the places under it.
 */
public class PlaceBean {
    private String value;
    private ArrayList<PlaceBean> children;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ArrayList<PlaceBean> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<PlaceBean> children) {
        this.children = children;
    }
}
