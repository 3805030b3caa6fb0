// Stand-in for the DingTalk PaaS (dingpaas) SDK's DPSPubAuthTokenCallback (host SDK with native code, cannot run here): asked for an auth token per user.
package com.alibaba.dingpaas.base;

public interface DPSPubAuthTokenCallback {
    void onCallback(String userId, DPSAuthTokenGotCallback onGot, DPSAuthTokenExpiredReason reason);
}
