/*
 * Holds the result of one paper attempt: ids, start, end and cost times, score and count
 * breakdowns, status and mode codes, and a ListBean that groups the answered questions into four
 * SingleQues lists. Every member is a plain field with a getter and setter, so the class computes
 * nothing and checks nothing; values enter only through the setters and leave unchanged through
 * the getters. Counts such as rightNumbers, errorNumbers and notNumbers are never reconciled with
 * numbers, and score is never recomputed from objectiveScore and subjectiveScore, so whoever fills
 * the object must keep them consistent.
 */
package com.norroza.online.edu.api.bean.response;

import java.util.ArrayList;
import java.util.List;

public class ResReport {

    /**
     * 主键
     */
    private String id;
    /**
     * 试卷id
     */
    private int paperId;
    /**
     * userId is an int here, while ResUserAssess keeps its userId as a String, so copying between
     * the two needs a conversion.
     */
    private int userId;
    /**
     * 所属科目
     */
    private int categoryId;
    /**
     * numbers is stored as given; nothing checks it against objectiveNumbers plus
     * subjectiveNumbers, so counts of 8 and 2 may sit beside a numbers of 12.
     */
    private int numbers;
    /**
     * Start and end times are kept as strings in whatever format was set; nothing here parses them
     * or derives costTime from their difference.
     */
    private String startTime;
    private String endTime;
    /**
     * 考试用时
     */
    private String costTime;
    /**
     * totalTime, like the other Object fields, can hold a value of any type, so a reader must
     * check its runtime type before casting; it shares no type with the String costTime.
     */
    private Object totalTime;
    /**
     * 总分
     */
    private Object totalScore;
    /**
     * 客观题得分
     */
    private int objectiveScore;
    /**
     * 主观题得分
     */
    private Object subjectiveScore;
    /**
     * 客观题个数
     */
    private int objectiveNumbers;
    /**
     * 主观题个数
     */
    private int subjectiveNumbers;
    /**
     * 得分
     */
    private double score;
    /**
     * correctRate is a double with no scale fixed by this class; a fraction and a percentage both
     * fit, so the scale is decided by whoever fills it.
     */
    private double correctRate;
    /**
     * 错误题个数
     */
    private int errorNumbers;
    /**
     * 错误题分值
     */
    private double errorScore;
    /**
     * 正确题个数
     */
    private int rightNumbers;
    /**
     * notNumbers sits beside rightNumbers and errorNumbers as a separate int count; all three read
     * 0 when never set.
     */
    private int notNumbers;
    /**
     * 完成状态
     */
    private int status;
    /**
     * 练习模式
     */
    private int type;
    /**
     * paperName is a String while majorName, subjectName, errorCount and typeId below are Object,
     * so only paperName can be used as text without a type check.
     */
    private String paperName;
    private Object majorName;
    private Object subjectName;
    private Object errorCount;
    private Object typeId;
    /**
     * 练习，模拟，智能练习结果
     */
    private int resultType;

    /**
     * list stays null until setList is called; getList returns that null rather than an empty
     * ListBean.
     */
    private ListBean list;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getPaperId() {
        return paperId;
    }

    public void setPaperId(int paperId) {
        this.paperId = paperId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getNumbers() {
        return numbers;
    }

    public void setNumbers(int numbers) {
        this.numbers = numbers;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getCostTime() {
        return costTime;
    }

    public void setCostTime(String costTime) {
        this.costTime = costTime;
    }

    public Object getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(Object totalTime) {
        this.totalTime = totalTime;
    }

    public Object getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(Object totalScore) {
        this.totalScore = totalScore;
    }

    public int getObjectiveScore() {
        return objectiveScore;
    }

    public void setObjectiveScore(int objectiveScore) {
        this.objectiveScore = objectiveScore;
    }

    public Object getSubjectiveScore() {
        return subjectiveScore;
    }

    public void setSubjectiveScore(Object subjectiveScore) {
        this.subjectiveScore = subjectiveScore;
    }

    public int getObjectiveNumbers() {
        return objectiveNumbers;
    }

    public void setObjectiveNumbers(int objectiveNumbers) {
        this.objectiveNumbers = objectiveNumbers;
    }

    public int getSubjectiveNumbers() {
        return subjectiveNumbers;
    }

    public void setSubjectiveNumbers(int subjectiveNumbers) {
        this.subjectiveNumbers = subjectiveNumbers;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public double getCorrectRate() {
        return correctRate;
    }

    public void setCorrectRate(double correctRate) {
        this.correctRate = correctRate;
    }

    public int getErrorNumbers() {
        return errorNumbers;
    }

    public void setErrorNumbers(int errorNumbers) {
        this.errorNumbers = errorNumbers;
    }

    public double getErrorScore() {
        return errorScore;
    }

    public void setErrorScore(double errorScore) {
        this.errorScore = errorScore;
    }

    public int getRightNumbers() {
        return rightNumbers;
    }

    public void setRightNumbers(int rightNumbers) {
        this.rightNumbers = rightNumbers;
    }

    public int getNotNumbers() {
        return notNumbers;
    }

    public void setNotNumbers(int notNumbers) {
        this.notNumbers = notNumbers;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPaperName() {
        return paperName;
    }

    public void setPaperName(String paperName) {
        this.paperName = paperName;
    }

    public Object getMajorName() {
        return majorName;
    }

    public void setMajorName(Object majorName) {
        this.majorName = majorName;
    }

    public Object getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(Object subjectName) {
        this.subjectName = subjectName;
    }

    public Object getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(Object errorCount) {
        this.errorCount = errorCount;
    }

    public Object getTypeId() {
        return typeId;
    }

    public void setTypeId(Object typeId) {
        this.typeId = typeId;
    }

    public int getResultType() {
        return resultType;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    public ListBean getList() {
        return list;
    }

    public void setList(ListBean list) {
        this.list = list;
    }

    /**
     * Groups questions into four lists by kind; unlike the lazy list getters in SignRecordInfo,
     * each getter here returns null for a list that was never set.
     */
    public static class ListBean {
        private ArrayList<SingleQues> discriminate;
        private ArrayList<SingleQues> judgment;
        private ArrayList<SingleQues> single;
        private ArrayList<SingleQues> multiple;

        /**
         * Getters hand back the stored list itself, so adding or removing items through the result
         * changes this bean.
         */
        public ArrayList<SingleQues> getSingle() {
            return single;
        }

        public void setSingle(ArrayList<SingleQues> single) {
            this.single = single;
        }

        /**
         * getJudgment and getMultiple return the field as a List although the setters accept only
         * ArrayList; the object returned is still the stored ArrayList.
         */
        public List<SingleQues> getJudgment() {
            return judgment;
        }

        public void setJudgment(ArrayList<SingleQues> judgment) {
            this.judgment = judgment;
        }

        public List<SingleQues> getMultiple() {
            return multiple;
        }

        public void setMultiple(ArrayList<SingleQues> multiple) {
            this.multiple = multiple;
        }

        public ArrayList<SingleQues> getDiscriminate() {
            return discriminate;
        }

        public void setDiscriminate(ArrayList<SingleQues> discriminate) {
            this.discriminate = discriminate;
        }
    }
}
