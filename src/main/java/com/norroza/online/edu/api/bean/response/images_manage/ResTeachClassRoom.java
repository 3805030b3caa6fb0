package com.norroza.online.edu.api.bean.response.images_manage;

import java.util.ArrayList;

/**
 * A page of classrooms the teacher looks after.
 */
public class ResTeachClassRoom {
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
        private String number;
        private String placeNumber;
        private String teachingBuilding;
        private String campusName;
        private Long passableWriteTime;
        private boolean checked;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getPlaceNumber() {
            return placeNumber;
        }

        public void setPlaceNumber(String placeNumber) {
            this.placeNumber = placeNumber;
        }

        public String getTeachingBuilding() {
            return teachingBuilding;
        }

        public void setTeachingBuilding(String teachingBuilding) {
            this.teachingBuilding = teachingBuilding;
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
