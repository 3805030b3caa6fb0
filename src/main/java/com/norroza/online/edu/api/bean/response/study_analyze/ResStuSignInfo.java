package com.norroza.online.edu.api.bean.response.study_analyze;

import java.util.ArrayList;

/**
 * A page of a student's sign-ins for study analysis.
 */
public class ResStuSignInfo {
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
        private String courseName;
        private String teacherName;
        private String signTime;
        private int countTeacherSponsor;
        private int countStudentSign;

        public String getCourseName() {
            return courseName;
        }

        public void setCourseName(String courseName) {
            this.courseName = courseName;
        }

        public String getTeacherName() {
            return teacherName;
        }

        public void setTeacherName(String teacherName) {
            this.teacherName = teacherName;
        }

        public String getSignTime() {
            return signTime;
        }

        public void setSignTime(String signTime) {
            this.signTime = signTime;
        }

        public int getCountTeacherSponsor() {
            return countTeacherSponsor;
        }

        public void setCountTeacherSponsor(int countTeacherSponsor) {
            this.countTeacherSponsor = countTeacherSponsor;
        }

        public int getCountStudentSign() {
            return countStudentSign;
        }

        public void setCountStudentSign(int countStudentSign) {
            this.countStudentSign = countStudentSign;
        }
    }
}
