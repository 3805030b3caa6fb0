/*
 * Extends BaseQuestion with one question's extra data: file and audio attachments, scores, rates,
 * explanation text and links, courseware references, timestamps, state codes and a ResQuesParse
 * analysis. Most members are plain fields with getters and setters, but a few getters substitute
 * defaults for missing values, and setResQuesParse copies the explanation text and correct rate
 * out of the analysis into this object's own fields. Because those copies overwrite earlier
 * values, a value given to setExplainText or setCorrectRate before setResQuesParse is lost, while
 * one given after it is kept.
 */
package com.norroza.online.edu.api.bean.response;

import com.norroza.online.edu.api.bean.response.work.QuesAudios;
import com.norroza.online.edu.base.BaseQuestion;

import java.util.ArrayList;

/**
 * 网络返回的题目和答案类
 */
public class SingleQues extends BaseQuestion {
    private ArrayList<QuesAudios> tworkQuestionAudioList;
    private String fileUrl;
    private String fileName;
    private String studentFileUrl;
    private String studentFileName;
    private String accuracy;
    /**
     * select and isAll default to false; isAll is exposed as the boolean property all through
     * isAll() and setAll().
     */
    private boolean select = false;
    private boolean isAll = false;
    private int categoryId;
    /**
     * score and questionScore are floats, unlike the double scores in ResReport, so values copied
     * from there may lose precision.
     */
    private float score;
    private float questionScore;
    private String optionUrl;
    private String answerUrl;
    private String correctRate;
    private String explainText;
    private String order;
    /**
     * Object-typed fields such as explainCourseId, point and paperId can hold any value type, so
     * readers must check the runtime type before casting.
     */
    private Object explainCourseId;
    private Object coursewareId;
    private int operater;
    private Object operaterName;
    private String createTime;
    private String updateTime;
    private String collectionId;
    private String videoParsing; //解析详情
    private String comment;
    private Object parseVideoName;
    private Object point;
    private Object paperId;
    private Object subjectName;
    private Object count;
    private Object coursewareName;
    private Object coursewareUrl;
    private int state;
    private int source; //来源
    /**
     * state, source and dlevel are ints whose allowed values are not checked here; an unset field
     * reads 0.
     */
    private int dlevel;
    /**
     * resQuesParse is the analysis object given to setResQuesParse; its explanation text and
     * correct rate are also copied into explainText and correctRate.
     */
    private ResQuesParse resQuesParse;
    private Object correctionId;
    private String explainUrl;
    private String titleUrl;
    private Long questionId; //题库中的题目id

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getStudentFileUrl() {
        return studentFileUrl;
    }

    public void setStudentFileUrl(String studentFileUrl) {
        this.studentFileUrl = studentFileUrl;
    }

    public String getStudentFileName() {
        return studentFileName;
    }

    public void setStudentFileName(String studentFileName) {
        this.studentFileName = studentFileName;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public boolean isAll() {
        return isAll;
    }

    public void setAll(boolean all) {
        isAll = all;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public float getQuestionScore() {
        return questionScore;
    }

    public void setQuestionScore(float questionScore) {
        this.questionScore = questionScore;
    }

    public String getOptionUrl() {
        return optionUrl;
    }

    public void setOptionUrl(String optionUrl) {
        this.optionUrl = optionUrl;
    }

    public String getAnswerUrl() {
        return answerUrl;
    }

    public void setAnswerUrl(String answerUrl) {
        this.answerUrl = answerUrl;
    }

    /**
     * Null, empty or the literal text "null" all become "0", written back into the field so later
     * reads and the field agree; any other text, such as "85%", is returned unchanged.
     */
    public String getCorrectRate() {
        if (correctRate == null || correctRate.isEmpty() || correctRate.equals("null")) {
            correctRate = "0";
        }
        return correctRate;
    }

    public void setCorrectRate(String correctRate) {
        this.correctRate = correctRate;
    }

    /**
     * A null explainText yields the placeholder "略" without storing it, so the field stays null;
     * an empty string is returned as is.
     */
    public String getExplainText() {
        if (explainText == null) {
            return "略";
        }
        return explainText;
    }

    public void setExplainText(String explainText) {
        this.explainText = explainText;
    }

    public Object getExplainCourseId() {
        return explainCourseId;
    }

    public void setExplainCourseId(Object explainCourseId) {
        this.explainCourseId = explainCourseId;
    }

    public Object getCoursewareId() {
        return coursewareId;
    }

    public void setCoursewareId(Object coursewareId) {
        this.coursewareId = coursewareId;
    }

    public int getOperater() {
        return operater;
    }

    public void setOperater(int operater) {
        this.operater = operater;
    }

    public Object getOperaterName() {
        return operaterName;
    }

    public void setOperaterName(Object operaterName) {
        this.operaterName = operaterName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public String getVideoParsing() {
        return videoParsing;
    }

    public void setVideoParsing(String videoParsing) {
        this.videoParsing = videoParsing;
    }

    public Object getParseVideoName() {
        return parseVideoName;
    }

    public void setParseVideoName(Object parseVideoName) {
        this.parseVideoName = parseVideoName;
    }

    public Object getPoint() {
        return point;
    }

    public void setPoint(Object point) {
        this.point = point;
    }

    public Object getPaperId() {
        return paperId;
    }

    public void setPaperId(Object paperId) {
        this.paperId = paperId;
    }

    public Object getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(Object subjectName) {
        this.subjectName = subjectName;
    }

    public Object getCount() {
        return count;
    }

    public void setCount(Object count) {
        this.count = count;
    }

    public Object getCoursewareName() {
        return coursewareName;
    }

    public void setCoursewareName(Object coursewareName) {
        this.coursewareName = coursewareName;
    }

    public Object getCoursewareUrl() {
        return coursewareUrl;
    }

    public void setCoursewareUrl(Object coursewareUrl) {
        this.coursewareUrl = coursewareUrl;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getDlevel() {
        return dlevel;
    }

    public void setDlevel(int dlevel) {
        this.dlevel = dlevel;
    }

    public Object getCorrectionId() {
        return correctionId;
    }

    public void setCorrectionId(Object correctionId) {
        this.correctionId = correctionId;
    }

    public ResQuesParse getResQuesParse() {
        return resQuesParse;
    }

    /**
     * The argument must not be null: its getters are called before any field is assigned, so null
     * throws NullPointerException and leaves this object unchanged. A null correct rate from the
     * analysis is later read as "0" through getCorrectRate, and a null explanation as the
     * placeholder through getExplainText.
     */
    public void setResQuesParse(ResQuesParse resQuesParse) {
        explainText = resQuesParse.getExplainText();
        correctRate = resQuesParse.getCorrectRate();
        this.resQuesParse = resQuesParse;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Replaces a null order with an empty string and keeps it, so callers can compare or
     * concatenate without a null check.
     */
    public String getOrder() {
        if (order == null) order = "";
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    /**
     * Creates and stores an empty list when none is set, so items added to the result stay
     * attached to this question.
     */
    public ArrayList<QuesAudios> getTworkQuestionAudioList() {
        if (tworkQuestionAudioList == null)
            tworkQuestionAudioList = new ArrayList<>();
        return tworkQuestionAudioList;
    }

    public void setTworkQuestionAudioList(ArrayList<QuesAudios> tworkQuestionAudioList) {
        this.tworkQuestionAudioList = tworkQuestionAudioList;
    }

    public String getExplainUrl() {
        return explainUrl;
    }

    public void setExplainUrl(String explainUrl) {
        this.explainUrl = explainUrl;
    }

    public String getTitleUrl() {
        return titleUrl;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    /**
     * Id of the question in the question bank; null when the server sends none.
     */
    public Long getQuestionId() {
        return questionId;
    }
}
