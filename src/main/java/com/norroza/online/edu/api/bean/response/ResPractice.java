package com.norroza.online.edu.api.bean.response;

import java.util.ArrayList;

/**
 * A practice paper with its questions grouped by kind.
 */
public class ResPractice {
    private int id;
    private int type;
    private String name;
    private QuesList list;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public QuesList getList() {
        return list;
    }

    public void setList(QuesList list) {
        this.list = list;
    }

    public static class QuesList {
        private ArrayList<SingleQues> single;
        private ArrayList<SingleQues> multiple;
        private ArrayList<SingleQues> judgment;
        private ArrayList<SingleQues> discriminate;

        public ArrayList<SingleQues> getSingle() {
            return single;
        }

        public void setSingle(ArrayList<SingleQues> single) {
            this.single = single;
        }

        public ArrayList<SingleQues> getMultiple() {
            return multiple;
        }

        public void setMultiple(ArrayList<SingleQues> multiple) {
            this.multiple = multiple;
        }

        public ArrayList<SingleQues> getJudgment() {
            return judgment;
        }

        public void setJudgment(ArrayList<SingleQues> judgment) {
            this.judgment = judgment;
        }

        public ArrayList<SingleQues> getDiscriminate() {
            return discriminate;
        }

        public void setDiscriminate(ArrayList<SingleQues> discriminate) {
            this.discriminate = discriminate;
        }
    }
}
