// Stand-in for the DingTalk PaaS (dingpaas) SDK's DPSAuthTokenGotCallback (host SDK with native code, cannot run here): hands a fetched auth token back to the SDK.
package com.alibaba.dingpaas.base;

public abstract class DPSAuthTokenGotCallback {
    public abstract void onSuccess(DPSAuthToken authToken);

    public abstract void onFailure(int errorCode, String errorMsg);
}
