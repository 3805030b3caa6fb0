// Stand-in for the DingTalk PaaS (dingpaas) SDK's DPSPubManagerCreateListener (host SDK with native code, cannot run here): result of creating a user's manager.
package com.alibaba.dingpaas.base;

public interface DPSPubManagerCreateListener {
    void onSuccess(DPSPubManager manager);

    void onFailure(DPSError error);
}
