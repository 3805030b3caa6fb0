/*
 * Holds one user's practice statistics for a category: answer counts, rates, time spent, paired
 * aver and beat figures, and a list of per-paper results typed as ResPaper.ListBean. It is a plain
 * holder of fields with getters and setters; nothing is derived, so no rate is computed from the
 * counts and no count is checked against another.
 */
package com.norroza.online.edu.api.bean.response;

import java.util.List;

public class ResUserAssess {
    private String userId;
    private int categoryId;
    /**
     * correctCount, wrongCount and totalCount are independent ints; for example 7, 2 and 10 can
     * all be stored together.
     */
    private int correctCount;
    private int wrongCount;
    private int totalCount;
    /**
     * Rates and times are Strings, so any formatting such as a percent sign is fixed by the setter
     * and nothing here parses them back to numbers.
     */
    private String correctRate;
    private String costTime;
    private String averCorrectRate;
    private String beatCorrectRate;
    /**
     * averTotalCount is the only aver value kept as an int; averCorrectRate and averCostTime are
     * Strings, as are all beat values.
     */
    private int averTotalCount;
    private String beatTotalCount;
    private String averCostTime;
    private String beatCostTime;
    /**
     * practiceDay and answerSpeed are ints with no unit or range checked here; a negative value is
     * stored as given.
     */
    private int practiceDay;
    private String monthCostTime;
    private int answerSpeed;
    /**
     * subjectiveCount and objectiveCount are kept apart from totalCount and are not required to
     * add up to it.
     */
    private int subjectiveCount;
    private int objectiveCount;
    /**
     * paperResultDTOList starts null and stays null until set; the getter returns the stored list
     * reference, so changes through it affect this object.
     */
    private List<ResPaper.ListBean> paperResultDTOList;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getCorrectCount() {
        return correctCount;
    }

    public void setCorrectCount(int correctCount) {
        this.correctCount = correctCount;
    }

    public int getWrongCount() {
        return wrongCount;
    }

    public void setWrongCount(int wrongCount) {
        this.wrongCount = wrongCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public String getCorrectRate() {
        return correctRate;
    }

    public void setCorrectRate(String correctRate) {
        this.correctRate = correctRate;
    }

    public String getCostTime() {
        return costTime;
    }

    public void setCostTime(String costTime) {
        this.costTime = costTime;
    }

    public String getAverCorrectRate() {
        return averCorrectRate;
    }

    public void setAverCorrectRate(String averCorrectRate) {
        this.averCorrectRate = averCorrectRate;
    }

    public String getBeatCorrectRate() {
        return beatCorrectRate;
    }

    public void setBeatCorrectRate(String beatCorrectRate) {
        this.beatCorrectRate = beatCorrectRate;
    }

    public int getAverTotalCount() {
        return averTotalCount;
    }

    public void setAverTotalCount(int averTotalCount) {
        this.averTotalCount = averTotalCount;
    }

    public String getBeatTotalCount() {
        return beatTotalCount;
    }

    public void setBeatTotalCount(String beatTotalCount) {
        this.beatTotalCount = beatTotalCount;
    }

    public String getAverCostTime() {
        return averCostTime;
    }

    public void setAverCostTime(String averCostTime) {
        this.averCostTime = averCostTime;
    }

    public String getBeatCostTime() {
        return beatCostTime;
    }

    public void setBeatCostTime(String beatCostTime) {
        this.beatCostTime = beatCostTime;
    }

    public int getPracticeDay() {
        return practiceDay;
    }

    public void setPracticeDay(int practiceDay) {
        this.practiceDay = practiceDay;
    }

    public String getMonthCostTime() {
        return monthCostTime;
    }

    public void setMonthCostTime(String monthCostTime) {
        this.monthCostTime = monthCostTime;
    }

    public int getAnswerSpeed() {
        return answerSpeed;
    }

    public void setAnswerSpeed(int answerSpeed) {
        this.answerSpeed = answerSpeed;
    }

    public int getSubjectiveCount() {
        return subjectiveCount;
    }

    public void setSubjectiveCount(int subjectiveCount) {
        this.subjectiveCount = subjectiveCount;
    }

    public int getObjectiveCount() {
        return objectiveCount;
    }

    public void setObjectiveCount(int objectiveCount) {
        this.objectiveCount = objectiveCount;
    }

    public List<ResPaper.ListBean> getPaperResultDTOList() {
        return paperResultDTOList;
    }

    public void setPaperResultDTOList(List<ResPaper.ListBean> paperResultDTOList) {
        this.paperResultDTOList = paperResultDTOList;
    }
}
