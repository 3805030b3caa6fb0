package com.norroza.online.edu.api.bean.response;

/**
 * A name and value pair of the option lists kept as JSON in the app config.
 */
public class JsBaseData {
    private String name;
    private String value;
    private boolean isSelected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
