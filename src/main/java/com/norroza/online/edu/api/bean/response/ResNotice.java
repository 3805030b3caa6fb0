package com.norroza.online.edu.api.bean.response;

import java.util.ArrayList;

/**
 * A page of in-app notices.
 */
public class ResNotice {
    private ArrayList<Notice> list;
    private boolean hasNextPage;

    public ArrayList<Notice> getList() {
        return list;
    }

    public void setList(ArrayList<Notice> list) {
        this.list = list;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    /**
     * One notice; contentData holds the JSON of the thing it is about.
     */
    public static class Notice {
        private long id;
        private int type;
        private int tinyType;
        private int state;
        private String content;
        private String contentData;
        private String createUser;
        private long pushTime;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getTinyType() {
            return tinyType;
        }

        public void setTinyType(int tinyType) {
            this.tinyType = tinyType;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getContentData() {
            return contentData;
        }

        public void setContentData(String contentData) {
            this.contentData = contentData;
        }

        public String getCreateUser() {
            return createUser;
        }

        public void setCreateUser(String createUser) {
            this.createUser = createUser;
        }

        public long getPushTime() {
            return pushTime;
        }

        public void setPushTime(long pushTime) {
            this.pushTime = pushTime;
        }

        /**
         * The user who caused a sign-in notice.
         */
        public static class MessageUser {
        }
    }
}
