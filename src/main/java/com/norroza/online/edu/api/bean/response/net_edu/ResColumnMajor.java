package com.norroza.online.edu.api.bean.response.net_edu;

import java.util.ArrayList;

/**
 * A page of majors in a column, with the total count.
 */
public class ResColumnMajor {
    private ArrayList<ColumnMajor> result;
    private int totalCount;

    public ArrayList<ColumnMajor> getResult() {
        return result;
    }

    public void setResult(ArrayList<ColumnMajor> result) {
        this.result = result;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
