package com.norroza.online.edu.api.bean.response;

import androidx.annotation.DrawableRes;

/**
 * A tab or menu entry with an id, a name and an icon.
 */
public class CheckTabBean {
    private int id;
    private String name;
    private int resId;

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

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public CheckTabBean(int id, String name, @DrawableRes int resId) {
        this.id = id;
        this.name = name;
        this.resId = resId;
    }

    public CheckTabBean() {
    }
}
