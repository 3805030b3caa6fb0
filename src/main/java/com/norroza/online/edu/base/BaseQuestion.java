package com.norroza.online.edu.base;

import java.util.ArrayList;

/**
 * Fields every question shares. options is the options' JSON text; baseOptions holds them once
 * parsed (GsonUtil.parseList(options, BaseOption.class)). answer is the given answer, sanswer the
 * standard answer, des the type description shown above the question.
 */
public class BaseQuestion {
    private Long id;
    private int type;
    private String title;
    private String content;
    private String des;
    private String options;
    private ArrayList<BaseOption> baseOptions;
    private String answer;
    private String sanswer;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public ArrayList<BaseOption> getBaseOptions() {
        return baseOptions;
    }

    public void setBaseOptions(ArrayList<BaseOption> baseOptions) {
        this.baseOptions = baseOptions;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getSanswer() {
        return sanswer;
    }

    public void setSanswer(String sanswer) {
        this.sanswer = sanswer;
    }
}
