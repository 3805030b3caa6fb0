// Stand-in for the DingTalk PaaS (dingpaas) SDK's InteractionQueryCommentRsp (host SDK with native code, cannot run here): a room's comment history.
package com.alibaba.dingpaas.interaction;

import java.util.ArrayList;

public final class InteractionQueryCommentRsp {
    public ArrayList<InteractionCommentModel> msgList = new ArrayList<>();

    public ArrayList<InteractionCommentModel> getMsgList() { return msgList; }
}
