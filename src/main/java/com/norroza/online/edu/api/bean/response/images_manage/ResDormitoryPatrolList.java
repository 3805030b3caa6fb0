package com.norroza.online.edu.api.bean.response.images_manage;

import java.util.ArrayList;

/**
 * A page of dormitory patrol records.
 */
public class ResDormitoryPatrolList {
    private int total;
    private ArrayList<DormitoryPatrolBean> list;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public ArrayList<DormitoryPatrolBean> getList() {
        return list;
    }

    public void setList(ArrayList<DormitoryPatrolBean> list) {
        this.list = list;
    }

    public static class DormitoryPatrolBean {
        private int id;
        private int universityId;
        private String universityName;
        private long campusId;
        private int dormitoryId;
        private long dutyUserId;
        private String info;
        private String pictures;
        private String dormitoryName;
        private String campusName;
        private String dutyUserName;
        private String dutyUserCard;
        private String avatar;
        private long patrolDate;
        private int qualified;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getUniversityId() {
            return universityId;
        }

        public void setUniversityId(int universityId) {
            this.universityId = universityId;
        }

        public String getUniversityName() {
            return universityName;
        }

        public void setUniversityName(String universityName) {
            this.universityName = universityName;
        }

        public long getCampusId() {
            return campusId;
        }

        public void setCampusId(long campusId) {
            this.campusId = campusId;
        }

        public int getDormitoryId() {
            return dormitoryId;
        }

        public void setDormitoryId(int dormitoryId) {
            this.dormitoryId = dormitoryId;
        }

        public long getDutyUserId() {
            return dutyUserId;
        }

        public void setDutyUserId(long dutyUserId) {
            this.dutyUserId = dutyUserId;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public String getPictures() {
            return pictures;
        }

        public void setPictures(String pictures) {
            this.pictures = pictures;
        }

        public String getDormitoryName() {
            return dormitoryName;
        }

        public void setDormitoryName(String dormitoryName) {
            this.dormitoryName = dormitoryName;
        }

        public String getCampusName() {
            return campusName;
        }

        public void setCampusName(String campusName) {
            this.campusName = campusName;
        }

        public String getDutyUserName() {
            return dutyUserName;
        }

        public void setDutyUserName(String dutyUserName) {
            this.dutyUserName = dutyUserName;
        }

        public String getDutyUserCard() {
            return dutyUserCard;
        }

        public void setDutyUserCard(String dutyUserCard) {
            this.dutyUserCard = dutyUserCard;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public long getPatrolDate() {
            return patrolDate;
        }

        public void setPatrolDate(long patrolDate) {
            this.patrolDate = patrolDate;
        }

        public int getQualified() {
            return qualified;
        }

        public void setQualified(int qualified) {
            this.qualified = qualified;
        }
    }
}
