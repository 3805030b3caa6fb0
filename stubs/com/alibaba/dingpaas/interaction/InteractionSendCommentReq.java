// Stand-in for the DingTalk PaaS (dingpaas) SDK's InteractionSendCommentReq (host SDK with native code, cannot run here): request to send a comment.
package com.alibaba.dingpaas.interaction;

import java.util.HashMap;

public final class InteractionSendCommentReq {
    public String roomId = "";
    public String content = "";
    public HashMap<String, String> extension;

    public String getRoomId() { return roomId; }
    public String getContent() { return content; }
    public HashMap<String, String> getExtension() { return extension; }
}
