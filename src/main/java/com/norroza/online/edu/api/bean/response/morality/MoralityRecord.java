/*
 * Groups a list of score entries under one time string: the outer object pairs time with data, and
 * each DataBean entry carries class, operator, assessment item, term, score figures and operation
 * details. The one piece of logic is getScoreType, which fills in a missing score type from
 * operateType the first time it is read and then keeps that value.
 */
package com.norroza.online.edu.api.bean.response.morality;

import java.util.ArrayList;

public class MoralityRecord {

    private String time;
    /**
     * Null until setData is called, because the getter does not replace a missing list with an
     * empty one.
     */
    private ArrayList<DataBean> data;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public ArrayList<DataBean> getData() {
        return data;
    }

    public void setData(ArrayList<DataBean> data) {
        this.data = data;
    }

    /**
     * Static nested, so entries can be created without an enclosing MoralityRecord instance.
     */
    public static class DataBean {

        private String className;
        /**
         * A primitive long, so a missing operate time reads as 0.
         */
        private long operateTime;
        private int scoreType;
        private int disciplineManagement;
        /**
         * Declared as Object, so it holds whatever value is assigned, and callers must check its
         * type before using it as a number.
         */
        private Object operateScore;
        private int assessItemId;
        private int termId;
        private String name;
        /**
         * A float, so fractional single scores keep their decimals.
         */
        private float singleScore;
        private String unit;
        private int operateType;
        private int times;
        private String operator;
        private String assessTerm;
        private int userId;

        public String getClassName() {
            return className;
        }

        public void setClassName(String className) {
            this.className = className;
        }

        public String getOperator() {
            return operator;
        }

        public void setOperator(String operator) {
            this.operator = operator;
        }

        public int getDisciplineManagement() {
            return disciplineManagement;
        }

        public void setDisciplineManagement(int disciplineManagement) {
            this.disciplineManagement = disciplineManagement;
        }

        /**
         * Writes its result back into scoreType, so the derived value sticks. With scoreType 0 and
         * operateType 0, the first call stores and returns 1; with operateType 3 it stores 2, and
         * a later setOperateType no longer changes it. Only setScoreType(0) makes the next call
         * derive the type again.
         */
        public int getScoreType() {
            // When unset, derive the score type from the operate type
            if (scoreType == 0) {
                scoreType = operateType == 0? 1 : 2;
            }
            return scoreType;
        }

        public void setScoreType(int scoreType) {
            this.scoreType = scoreType;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public int getAssessItemId() {
            return assessItemId;
        }

        public void setAssessItemId(int assessItemId) {
            this.assessItemId = assessItemId;
        }

        public int getTermId() {
            return termId;
        }

        public void setTermId(int termId) {
            this.termId = termId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public float getSingleScore() {
            return singleScore;
        }

        public void setSingleScore(float singleScore) {
            this.singleScore = singleScore;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public int getOperateType() {
            return operateType;
        }

        public void setOperateType(int operateType) {
            this.operateType = operateType;
        }

        public int getTimes() {
            return times;
        }

        public void setTimes(int times) {
            this.times = times;
        }

        public Object getOperateScore() {
            return operateScore;
        }

        public void setOperateScore(Object operateScore) {
            this.operateScore = operateScore;
        }

        public long getOperateTime() {
            return operateTime;
        }

        public void setOperateTime(long operateTime) {
            this.operateTime = operateTime;
        }

        public String getAssessTerm() {
            return assessTerm;
        }

        public void setAssessTerm(String assessTerm) {
            this.assessTerm = assessTerm;
        }
    }
}
