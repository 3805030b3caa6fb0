package com.norroza.online.edu.api.bean.response.sign;

import java.util.ArrayList;

/**
 * A page of re-sign (retroactive sign-in) applications.
 */
public class ResTReSignList {
    private ArrayList<ListBean> list;
    private boolean hasNextPage;

    public ArrayList<ListBean> getList() {
        return list;
    }

    public void setList(ArrayList<ListBean> list) {
        this.list = list;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public static class ListBean {
        private int id;
        private String username;
        private String avatar;
        private String teacherName;
        private String signName;
        private String signClass;
        private String signContent;
        private String description;
        private String photoUrl;
        private int checkStatus;
        private int retroactiveStatus;
        private long createTime;
        private long updateTime;
        private String room;
        private String times;
        private String weekNumber;
        private int dayWeek;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getTeacherName() {
            return teacherName;
        }

        public void setTeacherName(String teacherName) {
            this.teacherName = teacherName;
        }

        public String getSignName() {
            return signName;
        }

        public void setSignName(String signName) {
            this.signName = signName;
        }

        public String getSignClass() {
            return signClass;
        }

        public void setSignClass(String signClass) {
            this.signClass = signClass;
        }

        public String getSignContent() {
            return signContent;
        }

        public void setSignContent(String signContent) {
            this.signContent = signContent;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getPhotoUrl() {
            return photoUrl;
        }

        public void setPhotoUrl(String photoUrl) {
            this.photoUrl = photoUrl;
        }

        public int getCheckStatus() {
            return checkStatus;
        }

        public void setCheckStatus(int checkStatus) {
            this.checkStatus = checkStatus;
        }

        public int getRetroactiveStatus() {
            return retroactiveStatus;
        }

        public void setRetroactiveStatus(int retroactiveStatus) {
            this.retroactiveStatus = retroactiveStatus;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        public String getRoom() {
            return room;
        }

        public void setRoom(String room) {
            this.room = room;
        }

        public String getTimes() {
            return times;
        }

        public void setTimes(String times) {
            this.times = times;
        }

        public String getWeekNumber() {
            return weekNumber;
        }

        public void setWeekNumber(String weekNumber) {
            this.weekNumber = weekNumber;
        }

        public int getDayWeek() {
            return dayWeek;
        }

        public void setDayWeek(int dayWeek) {
            this.dayWeek = dayWeek;
        }
    }
}
