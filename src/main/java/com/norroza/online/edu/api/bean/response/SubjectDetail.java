package com.norroza.online.edu.api.bean.response;

import java.util.ArrayList;

/**
 * The chapters of a course with whether they must be learned in order.
 */
public class SubjectDetail {
    private ArrayList<Course> courseSectionDTOList;
    private int isOrder;

    public ArrayList<Course> getCourseSectionDTOList() {
        return courseSectionDTOList;
    }

    public void setCourseSectionDTOList(ArrayList<Course> courseSectionDTOList) {
        this.courseSectionDTOList = courseSectionDTOList;
    }

    public int getIsOrder() {
        return isOrder;
    }

    public void setIsOrder(int isOrder) {
        this.isOrder = isOrder;
    }
}
