package com.norroza.online.edu.api.bean.response;

import java.util.ArrayList;

/**
 * Search keywords (hot or history) returned for the search screens.
 */
public class SearchLabelResp {
    private ArrayList<SearchLabel> list;

    public ArrayList<SearchLabel> getList() {
        return list;
    }

    public void setList(ArrayList<SearchLabel> list) {
        this.list = list;
    }
}
