package com.norroza.online.edu.api.bean.response.work;

/**
 * A recorded audio answer or comment of a homework question.
 */
public class QuesAudios {
    private long workId;
    private long workQuestionId;
    private Long studentId;
    private String name;
    private long sequence;
    private int type;
    private String audioUrl;
    private String duration;

    public long getWorkId() {
        return workId;
    }

    public void setWorkId(long workId) {
        this.workId = workId;
    }

    public long getWorkQuestionId() {
        return workQuestionId;
    }

    public void setWorkQuestionId(long workQuestionId) {
        this.workQuestionId = workQuestionId;
    }

    public Long getStudentId() {
        return studentId;
    }

    public void setStudentId(Long studentId) {
        this.studentId = studentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSequence() {
        return sequence;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
