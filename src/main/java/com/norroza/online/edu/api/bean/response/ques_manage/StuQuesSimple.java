package com.norroza.online.edu.api.bean.response.ques_manage;

import java.util.ArrayList;

/**
 * A question of the student, as passed on for a follow-up question.
 */
public class StuQuesSimple {
    private int id;
    private int isAnonymity;
    private QuesType issueTypeDTO;
    private ArrayList<StuQuesDetail.IssueContentInfoDTOListBean> issueContentInfoDTOList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int isAnonymity() {
        return isAnonymity;
    }

    public void setIsAnonymity(int isAnonymity) {
        this.isAnonymity = isAnonymity;
    }

    public QuesType getIssueTypeDTO() {
        return issueTypeDTO;
    }

    public void setIssueTypeDTO(QuesType issueTypeDTO) {
        this.issueTypeDTO = issueTypeDTO;
    }

    public ArrayList<StuQuesDetail.IssueContentInfoDTOListBean> getIssueContentInfoDTOList() {
        return issueContentInfoDTOList;
    }

    public void setIssueContentInfoDTOList(ArrayList<StuQuesDetail.IssueContentInfoDTOListBean> issueContentInfoDTOList) {
        this.issueContentInfoDTOList = issueContentInfoDTOList;
    }
}
