package com.norroza.online.edu.api.bean.response;

/**
 * An id and name entry of tabs and lists.
 */
public class DataDir {
    private int id;
    private String name;
    private boolean isSelect;

    public DataDir() {
    }

    public DataDir(int id, String name) {
        this.id = id;
        this.name = name;
    }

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
}
