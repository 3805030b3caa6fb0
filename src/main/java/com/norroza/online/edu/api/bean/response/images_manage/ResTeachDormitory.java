package com.norroza.online.edu.api.bean.response.images_manage;

import java.util.ArrayList;

/**
 * A page of dormitories the teacher looks after.
 */
public class ResTeachDormitory {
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
        private int id;
        private int dormitoryId;
        private String name;
        private String dormitoryName;
        private String dormitoryNumber;
        private String campusName;
        private Long passableWriteTime;
        private boolean checked;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getDormitoryId() {
            return dormitoryId;
        }

        public void setDormitoryId(int dormitoryId) {
            this.dormitoryId = dormitoryId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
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

        public String getCampusName() {
            return campusName;
        }

        public void setCampusName(String campusName) {
            this.campusName = campusName;
        }

        public Long getPassableWriteTime() {
            return passableWriteTime;
        }

        public void setPassableWriteTime(Long passableWriteTime) {
            this.passableWriteTime = passableWriteTime;
        }

        public boolean getChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
