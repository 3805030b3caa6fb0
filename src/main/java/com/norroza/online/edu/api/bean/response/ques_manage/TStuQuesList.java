package com.norroza.online.edu.api.bean.response.ques_manage;

import java.util.ArrayList;
import com.norroza.online.edu.api.bean.response.ques_manage.QuesHistory;

/**
 * A page of student questions seen by the teacher, with the total count.
 */
public class TStuQuesList {
    private int total;
    private ArrayList<QuesHistory.ListBean> list;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public ArrayList<QuesHistory.ListBean> getList() {
        return list;
    }

    public void setList(ArrayList<QuesHistory.ListBean> list) {
        this.list = list;
    }
}
