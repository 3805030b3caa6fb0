package com.norroza.online.edu.api.bean.response;

import java.util.ArrayList;

/**
 * A homework with its questions.
 */
public class ResWorkInfo {
    private long id;
    private String name;
    private int workType;
    private int explainState;
    private int checked;
    private String deadline;
    private ArrayList<SingleQues> datas;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWorkType() {
        return workType;
    }

    public void setWorkType(int workType) {
        this.workType = workType;
    }

    public int getExplainState() {
        return explainState;
    }

    public void setExplainState(int explainState) {
        this.explainState = explainState;
    }

    public int getChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public ArrayList<SingleQues> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<SingleQues> datas) {
        this.datas = datas;
    }
}
