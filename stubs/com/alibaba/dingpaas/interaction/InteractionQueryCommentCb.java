// Stand-in for the DingTalk PaaS (dingpaas) SDK's InteractionQueryCommentCb (host SDK with native code, cannot run here): result of a history query.
package com.alibaba.dingpaas.interaction;

import com.alibaba.dingpaas.base.DPSError;

public interface InteractionQueryCommentCb {
    void onSuccess(InteractionQueryCommentRsp rsp);

    void onFailure(DPSError error);
}
