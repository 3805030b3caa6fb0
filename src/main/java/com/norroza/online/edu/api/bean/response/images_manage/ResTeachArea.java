package com.norroza.online.edu.api.bean.response.images_manage;

import java.util.ArrayList;

/**
 * A page of public areas the teacher looks after.
 */
public class ResTeachArea {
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
        private String areaNumber;
        private String campusName;
        private boolean checked;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAreaNumber() {
            return areaNumber;
        }

        public void setAreaNumber(String areaNumber) {
            this.areaNumber = areaNumber;
        }

        public String getCampusName() {
            return campusName;
        }

        public void setCampusName(String campusName) {
            this.campusName = campusName;
        }

        public boolean getChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
