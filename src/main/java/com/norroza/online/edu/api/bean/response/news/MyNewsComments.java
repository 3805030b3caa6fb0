package com.norroza.online.edu.api.bean.response.news;

import java.util.ArrayList;

/**
 * A page of the user's comments on news.
 */
public class MyNewsComments {
    private ArrayList<ListBean> list;
    private int total;

    public ArrayList<ListBean> getList() {
        return list;
    }

    public void setList(ArrayList<ListBean> list) {
        this.list = list;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public static class ListBean {
        private long publishInformationId;
        private String title;
        private String content;
        private long createTime;

        public long getPublishInformationId() {
            return publishInformationId;
        }

        public void setPublishInformationId(long publishInformationId) {
            this.publishInformationId = publishInformationId;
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

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }
    }
}
