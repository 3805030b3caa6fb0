package com.norroza.online.edu.api.bean.response.morality;

import java.util.ArrayList;

/**
 * The morality assessment items.
 */
public class ResMoralityItem {
    private ArrayList<ListBean> result;

    public ArrayList<ListBean> getResult() {
        return result;
    }

    public void setResult(ArrayList<ListBean> result) {
        this.result = result;
    }

    public static class ListBean {
        private int id;
        private String name;
        private int type;
        private int scoreType;
        private int assessSwitch;
        private double singleScore;
        private String unit;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getScoreType() {
            return scoreType;
        }

        public void setScoreType(int scoreType) {
            this.scoreType = scoreType;
        }

        public int getAssessSwitch() {
            return assessSwitch;
        }

        public void setAssessSwitch(int assessSwitch) {
            this.assessSwitch = assessSwitch;
        }

        public double getSingleScore() {
            return singleScore;
        }

        public void setSingleScore(double singleScore) {
            this.singleScore = singleScore;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }
    }
}
