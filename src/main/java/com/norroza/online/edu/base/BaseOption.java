package com.norroza.online.edu.base;

/**
 * One option of a question, parsed from the question's options JSON: key is the option letter,
 * val its text (may hold HTML), img an optional picture URL; id is set to the option's index.
 */
public class BaseOption {
    private int id;
    private String key;
    private String val;
    private String img;

    public BaseOption() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
