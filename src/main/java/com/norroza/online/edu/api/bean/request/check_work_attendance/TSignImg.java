package com.norroza.online.edu.api.bean.request.check_work_attendance;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * Photos of a teacher clock-in waiting to be uploaded, kept in the local database.
 */
@Entity
public class TSignImg {
    @Id(autoincrement = true)
    private Long id;
    private long signTeacherDetailId;
    private String url;
    private String dir;

    public TSignImg() {
    }

    public TSignImg(Long id, long signTeacherDetailId, String url, String dir) {
        this.id = id;
        this.signTeacherDetailId = signTeacherDetailId;
        this.url = url;
        this.dir = dir;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getSignTeacherDetailId() {
        return signTeacherDetailId;
    }

    public void setSignTeacherDetailId(long signTeacherDetailId) {
        this.signTeacherDetailId = signTeacherDetailId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }
}
