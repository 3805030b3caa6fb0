package com.norroza.online.edu.api.bean.response.images_manage;

import java.util.ArrayList;

/**
 * A page of public-area patrol records.
 */
public class ResAreaPatrolList {
    private int total;
    private ArrayList<AreaPatrolBean> list;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public ArrayList<AreaPatrolBean> getList() {
        return list;
    }

    public void setList(ArrayList<AreaPatrolBean> list) {
        this.list = list;
    }

    public static class AreaPatrolBean {
        private int id;
        private int universityId;
        private String universityName;
        private int areaId;
        private long dutyUserId;
        private String info;
        private String pictures;
        private String areaName;
        private String campusName;
        private String dutyUserName;
        private String dutyUserCard;
        private String avater;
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

        public int getAreaId() {
            return areaId;
        }

        public void setAreaId(int areaId) {
            this.areaId = areaId;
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

        public String getAreaName() {
            return areaName;
        }

        public void setAreaName(String areaName) {
            this.areaName = areaName;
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

        public String getAvater() {
            return avater;
        }

        public void setAvater(String avater) {
            this.avater = avater;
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
