// Stand-in for the DingTalk PaaS (dingpaas) SDK's InteractionSendCustomMessageReq (host SDK with native code, cannot run here): request to send a custom message.
package com.alibaba.dingpaas.interaction;

public final class InteractionSendCustomMessageReq {
    public String roomId = "";
}
