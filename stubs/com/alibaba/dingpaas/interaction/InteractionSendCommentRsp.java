// Stand-in for the DingTalk PaaS (dingpaas) SDK's InteractionSendCommentRsp (host SDK with native code, cannot run here): reply to a sent comment.
package com.alibaba.dingpaas.interaction;

public final class InteractionSendCommentRsp {
    public String commentId = "";

    @Override
    public String toString() {
        return "InteractionSendCommentRsp{commentId=" + commentId + "}";
    }
}
