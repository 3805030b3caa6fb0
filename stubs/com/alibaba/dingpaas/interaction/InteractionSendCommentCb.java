// Stand-in for the DingTalk PaaS (dingpaas) SDK's InteractionSendCommentCb (host SDK with native code, cannot run here): result of sending a comment.
package com.alibaba.dingpaas.interaction;

import com.alibaba.dingpaas.base.DPSError;

public interface InteractionSendCommentCb {
    void onSuccess(InteractionSendCommentRsp rsp);

    void onFailure(DPSError error);
}
