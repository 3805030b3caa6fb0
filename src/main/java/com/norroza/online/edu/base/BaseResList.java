package com.norroza.online.edu.base;

import java.util.ArrayList;

/**
 * One page of a paged list, as GsonUtil.parseResList reads it.
 */
public class BaseResList<T> {
    private ArrayList<T> list = new ArrayList<>();
    private int total;
    private int pages;
    private boolean hasNextPage;

    public ArrayList<T> getList() {
        return list;
    }

    public void setList(ArrayList<T> list) {
        this.list = list;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }
}
