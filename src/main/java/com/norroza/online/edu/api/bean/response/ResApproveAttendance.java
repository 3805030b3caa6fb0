package com.norroza.online.edu.api.bean.response;

import java.util.ArrayList;

/**
 * A page of leaves for the teacher to approve.
 */
public class ResApproveAttendance {
    private ArrayList<ListBean> list;
    private int total;
    private boolean hasNextPage;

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

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public static class ListBean {
        private long id;
        private int leaveType;
        private int type;
        private String userName;
        private String startTime;
        private long leaveTime;
        private String classesName;
        private int isDone;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public int getLeaveType() {
            return leaveType;
        }

        public void setLeaveType(int leaveType) {
            this.leaveType = leaveType;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public long getLeaveTime() {
            return leaveTime;
        }

        public void setLeaveTime(long leaveTime) {
            this.leaveTime = leaveTime;
        }

        public String getClassesName() {
            return classesName;
        }

        public void setClassesName(String classesName) {
            this.classesName = classesName;
        }

        public int getIsDone() {
            return isDone;
        }

        public void setIsDone(int isDone) {
            this.isDone = isDone;
        }
    }
}
