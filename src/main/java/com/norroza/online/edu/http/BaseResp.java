package com.norroza.online.edu.http;

/**
 * Response envelope of every OkHttpUtil request. data holds the payload as JSON text, which
 * callers parse with GsonUtil; list/total/pageSize/pageNum are the top-level paging fields.
 */
public class BaseResp {
    private int code;
    private String msg;
    private String data;
    private String list;
    private int total;
    private int pageSize;
    private int pageNum;

    public BaseResp() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getList() {
        return list;
    }

    public void setList(String list) {
        this.list = list;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }
}
