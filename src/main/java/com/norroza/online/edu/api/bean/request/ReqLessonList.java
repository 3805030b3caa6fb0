/*
 * Collects the query parameters for a lesson library search; most setters store their value as
 * given, but the sort-order and type setters turn Chinese display labels into the keyword codes
 * kept in the fields.
 */
package com.norroza.online.edu.api.bean.request;

/**
 * 课程库查询
 */
public class ReqLessonList {
    private String name;

    /**
     * categoryId and orderType start as empty strings rather than null, while name and type start
     * null.
     */
    private String categoryId="";
    private int pageSize;
    private String orderType="";
    private String type;
    private int pageNum;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        // Checked as substrings in this order, so a label holding both "时间" and "好评率" maps to
        // "time"; an unmatched label sets "", and a null label throws NullPointerException from
        // contains.
        if (orderType.contains("时间")) {
            this.orderType = "time";
        } else if (orderType.contains("好评率")) {
            this.orderType = "query";
        } else if (orderType.contains("人气")) {
            this.orderType = "learn";
        }else {
            this.orderType = "";
        }

    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
//        selected  精选
//        hot 热门
//        excellent 精品
        if (type.contains("热门")) {
            this.type = "hot";
        }
        if (type.contains("精品")) {
            this.type = "excellent";
        }
        if (type.contains("精选")) {
            this.type = "selected";
        }

    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }
}
