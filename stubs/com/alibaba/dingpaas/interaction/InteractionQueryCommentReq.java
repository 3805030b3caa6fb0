// Stand-in for the DingTalk PaaS (dingpaas) SDK's InteractionQueryCommentReq (host SDK with native code, cannot run here): request for a room's comment history.
package com.alibaba.dingpaas.interaction;

public final class InteractionQueryCommentReq {
    public String roomId = "";

    public String getRoomId() { return roomId; }
}
