// Stand-in for the DingTalk PaaS (dingpaas) SDK's DPSEngineStartListener (host SDK with native code, cannot run here): result of starting the engine.
package com.alibaba.dingpaas.base;

public interface DPSEngineStartListener {
    void onSuccess();

    void onFailure(DPSError error);
}
