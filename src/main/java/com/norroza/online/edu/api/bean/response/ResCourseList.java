package com.norroza.online.edu.api.bean.response;

import java.util.ArrayList;

/**
 * A page of courses.
 */
public class ResCourseList {
    private ArrayList<BaseCourse> list;
    private int total;
    private boolean hasNextPage;

    public ArrayList<BaseCourse> getList() {
        return list;
    }

    public void setList(ArrayList<BaseCourse> list) {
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
}
