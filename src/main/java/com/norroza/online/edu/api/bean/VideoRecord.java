package com.norroza.online.edu.api.bean;

/**
 * Where the user stopped a video, kept in the local play-record table.
 */
public class VideoRecord {
    private String videoId;
    private String videoName;
    private long playTime;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public long getPlayTime() {
        return playTime;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }
}
