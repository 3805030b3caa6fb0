// Stand-in for the DingTalk PaaS (dingpaas) SDK's InteractionSendLikesCb (host SDK with native code, cannot run here): result of sending likes.
package com.alibaba.dingpaas.interaction;

import com.alibaba.dingpaas.base.DPSError;

public interface InteractionSendLikesCb {
    void onFailure(DPSError error);
}
