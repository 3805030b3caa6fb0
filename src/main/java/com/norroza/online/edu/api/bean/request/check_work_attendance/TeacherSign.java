package com.norroza.online.edu.api.bean.request.check_work_attendance;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A teacher clock-in waiting to be sent, kept in the local database.
 */
@Entity
public class TeacherSign {
    @Id(autoincrement = true)
    private Long id;
    private long signTeacherId;
    private int type;
    private double latitude;
    private double longitude;
    private String location;
    private String photoUrl;
    private String dir;
    private long updateTime;

    public TeacherSign() {
    }

    public TeacherSign(Long id, long signTeacherId, int type, double latitude, double longitude, String location, String photoUrl, String dir, long updateTime) {
        this.id = id;
        this.signTeacherId = signTeacherId;
        this.type = type;
        this.latitude = latitude;
        this.longitude = longitude;
        this.location = location;
        this.photoUrl = photoUrl;
        this.dir = dir;
        this.updateTime = updateTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getSignTeacherId() {
        return signTeacherId;
    }

    public void setSignTeacherId(long signTeacherId) {
        this.signTeacherId = signTeacherId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
