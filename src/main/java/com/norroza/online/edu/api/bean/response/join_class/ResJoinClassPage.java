package com.norroza.online.edu.api.bean.response.join_class;

import java.util.ArrayList;

/**
 * A page of join-class applications.
 */
public class ResJoinClassPage {
    private ArrayList<JoinClassBean> list;
    private boolean hasNextPage;

    public ArrayList<JoinClassBean> getList() {
        return list;
    }

    public void setList(ArrayList<JoinClassBean> list) {
        this.list = list;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }
}
