package com.norroza.online.edu.api.bean.response;

/**
 * A lesson video with its check-point question.
 */
public class VideoDetail {
    private String fileUrl;
    private String checkPoint;
    private SingleQues questionDTO;
    private boolean isLearning;

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getCheckPoint() {
        return checkPoint;
    }

    public void setCheckPoint(String checkPoint) {
        this.checkPoint = checkPoint;
    }

    public SingleQues getQuestionDTO() {
        return questionDTO;
    }

    public void setQuestionDTO(SingleQues questionDTO) {
        this.questionDTO = questionDTO;
    }

    public boolean isIsLearning() {
        return isLearning;
    }

    public void setIsLearning(boolean isLearning) {
        this.isLearning = isLearning;
    }
}
