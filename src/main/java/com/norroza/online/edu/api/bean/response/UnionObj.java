package com.norroza.online.edu.api.bean.response;

/**
 * WeChat identity returned for the login code.
 */
public class UnionObj {
    private String unionid;
    private String openid;
    private String access_token;

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }
}
