package com.norroza.online.edu.api.bean.response;

import java.util.ArrayList;

/**
 * A comment on a difficult point, with the answers to it.
 */
public class Comments {
    private int id;
    private String userName;
    private String avatar;
    private String content;
    private String createTime;
    private ArrayList<Comments> subjectAnswerDTOList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public ArrayList<Comments> getSubjectAnswerDTOList() {
        return subjectAnswerDTOList;
    }

    public void setSubjectAnswerDTOList(ArrayList<Comments> subjectAnswerDTOList) {
        this.subjectAnswerDTOList = subjectAnswerDTOList;
    }
}
