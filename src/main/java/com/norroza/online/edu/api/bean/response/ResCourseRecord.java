package com.norroza.online.edu.api.bean.response;

import java.util.ArrayList;

/**
 * A page of the user's course study records.
 */
public class ResCourseRecord {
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
        private BaseCourse courseDTO;
        private String totalSubject;
        private double progressRatio;

        public BaseCourse getCourseDTO() {
            return courseDTO;
        }

        public void setCourseDTO(BaseCourse courseDTO) {
            this.courseDTO = courseDTO;
        }

        public String getTotalSubject() {
            return totalSubject;
        }

        public void setTotalSubject(String totalSubject) {
            this.totalSubject = totalSubject;
        }

        public double getProgressRatio() {
            return progressRatio;
        }

        public void setProgressRatio(double progressRatio) {
            this.progressRatio = progressRatio;
        }
    }
}
