package com.norroza.online.edu.base;

import java.util.ArrayList;
import java.util.List;

/**
 * A list with its total count, as GsonUtil.parseSimpleList reads it.
 */
public class BaseSimpleList<T> {
    private List<T> list = new ArrayList<>();
    private int total;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
