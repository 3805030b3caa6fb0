package com.norroza.online.edu.api.bean.response;

import java.util.ArrayList;

/**
 * Questions and answers of a category.
 */
public class ResQAContent {
    private ArrayList<QAContentBean> list;

    public ArrayList<QAContentBean> getList() {
        return list;
    }

    public void setList(ArrayList<QAContentBean> list) {
        this.list = list;
    }

    public static class QAContentBean {
        private String title;
        private String answer;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }
    }
}
