package com.norroza.online.edu.api.bean.response;

import java.util.ArrayList;

/**
 * A page of collected courses.
 */
public class ResCollectCourse {
    private ArrayList<BaseCourse> list;
    private boolean hasNextPage;

    public ArrayList<BaseCourse> getList() {
        return list;
    }

    public void setList(ArrayList<BaseCourse> list) {
        this.list = list;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }
}
