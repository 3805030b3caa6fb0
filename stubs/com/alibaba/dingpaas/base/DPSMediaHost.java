// Stand-in for the DingTalk PaaS (dingpaas) SDK's DPSMediaHost (host SDK with native code, cannot run here): a media host address.
package com.alibaba.dingpaas.base;

public final class DPSMediaHost {
    public DPSMediaHostType type;
    public String host;

    public DPSMediaHost(DPSMediaHostType type, String host) {
        this.type = type;
        this.host = host;
    }
}
