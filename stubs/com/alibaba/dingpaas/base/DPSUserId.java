// Stand-in for the DingTalk PaaS (dingpaas) SDK's DPSUserId (host SDK with native code, cannot run here): the id of a signed-in user.
package com.alibaba.dingpaas.base;

public final class DPSUserId {
    public String uid;
    public String domain;

    public DPSUserId(String uid, String domain) {
        this.uid = uid;
        this.domain = domain;
    }
}
