/*
 * Holds one banner entry as plain mutable state: an int id, separate image and address strings for
 * PC and app, an int index and an int appType. Each field has a matching getter and setter, with
 * no checks or derived values.
 */
package com.norroza.online.edu.api.bean.response;

public class Banner {

    /**
     * The ints default to 0 and the strings to null until their setters run, and no getter
     * substitutes a fallback.
     */
    private int id;
    private String pcImage;
    private String appImage;
    private String pcAddress;
    private String appAddress;
    private int index;
    private int appType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPcImage() {
        return pcImage;
    }

    public void setPcImage(String pcImage) {
        this.pcImage = pcImage;
    }

    public String getAppImage() {
        return appImage;
    }

    public void setAppImage(String appImage) {
        this.appImage = appImage;
    }

    public String getPcAddress() {
        return pcAddress;
    }

    public void setPcAddress(String pcAddress) {
        this.pcAddress = pcAddress;
    }

    public String getAppAddress() {
        return appAddress;
    }

    public void setAppAddress(String appAddress) {
        this.appAddress = appAddress;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }
}
