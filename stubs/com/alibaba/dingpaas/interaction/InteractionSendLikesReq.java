// Stand-in for the DingTalk PaaS (dingpaas) SDK's InteractionSendLikesReq (host SDK with native code, cannot run here): request to send likes.
package com.alibaba.dingpaas.interaction;

public final class InteractionSendLikesReq {
    public String roomId = "";
}
