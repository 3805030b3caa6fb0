package com.norroza.online.edu.api.bean.response;

/**
 * One search keyword.
 */
public class SearchLabel {
    private String keyword;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
