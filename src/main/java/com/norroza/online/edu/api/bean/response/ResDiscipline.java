package com.norroza.online.edu.api.bean.response;

import java.util.ArrayList;

/**
 * A page of discipline records.
 */
public class ResDiscipline {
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
        private long id;
        private int type;
        private int state;
        private String createTime;
        private String course;
        private String reportName;
        private String studentName;
        private String descr;
        private String handlingOpinions;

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

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getCourse() {
            return course;
        }

        public void setCourse(String course) {
            this.course = course;
        }

        public String getReportName() {
            return reportName;
        }

        public void setReportName(String reportName) {
            this.reportName = reportName;
        }

        public String getStudentName() {
            return studentName;
        }

        public void setStudentName(String studentName) {
            this.studentName = studentName;
        }

        public String getDescr() {
            return descr;
        }

        public void setDescr(String descr) {
            this.descr = descr;
        }

        public String getHandlingOpinions() {
            return handlingOpinions;
        }

        public void setHandlingOpinions(String handlingOpinions) {
            this.handlingOpinions = handlingOpinions;
        }
    }
}
