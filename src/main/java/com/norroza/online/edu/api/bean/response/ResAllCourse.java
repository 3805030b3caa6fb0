/*
 * Groups three separate lists of BaseCourse objects (excellent, selected and hot), each stored and
 * returned as given, with no sorting, merging or de-duplication between them.
 */
package com.norroza.online.edu.api.bean.response;

import java.util.ArrayList;

public class ResAllCourse {

    /**
     * None of the lists is initialised here, so each getter returns null until its setter runs,
     * and callers must check before iterating.
     */
    private ArrayList<BaseCourse> excellentCourseList;
    private ArrayList<BaseCourse> selectedCourseList;
    private ArrayList<BaseCourse> hotCourseList;

    public ArrayList<BaseCourse> getExcellentCourseList() {
        return excellentCourseList;
    }

    public void setExcellentCourseList(ArrayList<BaseCourse> excellentCourseList) {
        this.excellentCourseList = excellentCourseList;
    }

    public ArrayList<BaseCourse> getSelectedCourseList() {
        return selectedCourseList;
    }

    public void setSelectedCourseList(ArrayList<BaseCourse> selectedCourseList) {
        this.selectedCourseList = selectedCourseList;
    }

    public ArrayList<BaseCourse> getHotCourseList() {
        return hotCourseList;
    }

    public void setHotCourseList(ArrayList<BaseCourse> hotCourseList) {
        this.hotCourseList = hotCourseList;
    }
}
