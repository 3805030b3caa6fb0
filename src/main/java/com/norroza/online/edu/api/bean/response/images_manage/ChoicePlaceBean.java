package com.norroza.online.edu.api.bean.response.images_manage;

import java.util.ArrayList;

/**
 * A page of places (classrooms, dormitories, areas) to pick from.
 */
public class ChoicePlaceBean {
    private ArrayList<TeachPlace> list;
    private int total;

    public ArrayList<TeachPlace> getList() {
        return list;
    }

    public void setList(ArrayList<TeachPlace> list) {
        this.list = list;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public static class TeachPlace {
        private String name;
        private String number;
        private Long campusId;
        private String campusName;
        private String teachingBuilding;
        private String placeNumber;
        private int classroomId;
        private int dormitoryId;
        private String dormitoryName;
        private String dormitoryNumber;
        private int areaId;
        private String areaNumber;
        private long dutyUserId;
        private String username;
        private Long passableWriteTime;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public Long getCampusId() {
            return campusId;
        }

        public void setCampusId(Long campusId) {
            this.campusId = campusId;
        }

        public String getCampusName() {
            return campusName;
        }

        public void setCampusName(String campusName) {
            this.campusName = campusName;
        }

        public String getTeachingBuilding() {
            return teachingBuilding;
        }

        public void setTeachingBuilding(String teachingBuilding) {
            this.teachingBuilding = teachingBuilding;
        }

        public String getPlaceNumber() {
            return placeNumber;
        }

        public void setPlaceNumber(String placeNumber) {
            this.placeNumber = placeNumber;
        }

        public int getClassroomId() {
            return classroomId;
        }

        public void setClassroomId(int classroomId) {
            this.classroomId = classroomId;
        }

        public int getDormitoryId() {
            return dormitoryId;
        }

        public void setDormitoryId(int dormitoryId) {
            this.dormitoryId = dormitoryId;
        }

        public String getDormitoryName() {
            return dormitoryName;
        }

        public void setDormitoryName(String dormitoryName) {
            this.dormitoryName = dormitoryName;
        }

        public String getDormitoryNumber() {
            return dormitoryNumber;
        }

        public void setDormitoryNumber(String dormitoryNumber) {
            this.dormitoryNumber = dormitoryNumber;
        }

        public int getAreaId() {
            return areaId;
        }

        public void setAreaId(int areaId) {
            this.areaId = areaId;
        }

        public String getAreaNumber() {
            return areaNumber;
        }

        public void setAreaNumber(String areaNumber) {
            this.areaNumber = areaNumber;
        }

        public long getDutyUserId() {
            return dutyUserId;
        }

        public void setDutyUserId(long dutyUserId) {
            this.dutyUserId = dutyUserId;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public Long getPassableWriteTime() {
            return passableWriteTime;
        }

        public void setPassableWriteTime(Long passableWriteTime) {
            this.passableWriteTime = passableWriteTime;
        }
    }
}
