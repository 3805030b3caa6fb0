package com.norroza.online.edu.api.bean.response.source_disk;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A file queued for upload to the cloud disk, kept in the local database.
 */
@Entity
public class DiskUploadFiles {
    @Id(autoincrement = true)
    private Long id;
    private String fileName;
    private String location;
    private String md5;
    private String url;
    private String folder;
    private int folderId;
    private long fileInfoId;
    private long fileLength;
    private long progressLength;
    private int state;
    private long updateTime;

    public DiskUploadFiles() {
    }

    public DiskUploadFiles(Long id, String fileName, String location, String md5, String url, String folder, int folderId, long fileInfoId, long fileLength, long progressLength, int state, long updateTime) {
        this.id = id;
        this.fileName = fileName;
        this.location = location;
        this.md5 = md5;
        this.url = url;
        this.folder = folder;
        this.folderId = folderId;
        this.fileInfoId = fileInfoId;
        this.fileLength = fileLength;
        this.progressLength = progressLength;
        this.state = state;
        this.updateTime = updateTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public long getFileInfoId() {
        return fileInfoId;
    }

    public void setFileInfoId(long fileInfoId) {
        this.fileInfoId = fileInfoId;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public long getProgressLength() {
        return progressLength;
    }

    public void setProgressLength(long progressLength) {
        this.progressLength = progressLength;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
