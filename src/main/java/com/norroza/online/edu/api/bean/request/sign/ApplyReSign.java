package com.norroza.online.edu.api.bean.request.sign;

/**
 * Request body for starting a repeated sign-in of a sign batch.
 */
public class ApplyReSign {
    private int signId;
    private int signMode;
    private int needPhoto;
    private int refreshTime;
    private long deadlineMillisecond;
    private double latitude;
    private double longitude;
    private String location;

    public int getSignId() {
        return signId;
    }

    public void setSignId(int signId) {
        this.signId = signId;
    }

    public int getSignMode() {
        return signMode;
    }

    public void setSignMode(int signMode) {
        this.signMode = signMode;
    }

    public int getNeedPhoto() {
        return needPhoto;
    }

    public void setNeedPhoto(int needPhoto) {
        this.needPhoto = needPhoto;
    }

    public int getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(int refreshTime) {
        this.refreshTime = refreshTime;
    }

    public long getDeadlineMillisecond() {
        return deadlineMillisecond;
    }

    public void setDeadlineMillisecond(long deadlineMillisecond) {
        this.deadlineMillisecond = deadlineMillisecond;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
