// Stand-in for the DingTalk PaaS (dingpaas) SDK's InteractionSendCustomMessageCb (host SDK with native code, cannot run here): result of sending a custom message.
package com.alibaba.dingpaas.interaction;

import com.alibaba.dingpaas.base.DPSError;

public interface InteractionSendCustomMessageCb {
    void onFailure(DPSError error);
}
