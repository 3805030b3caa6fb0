// Stand-in for the DingTalk PaaS (dingpaas) SDK's InteractionRoomNoticeNtf (host SDK with native code, cannot run here): a room notice.
package com.alibaba.dingpaas.interaction;

public final class InteractionRoomNoticeNtf {
    public String roomId = "";
    public String notice = "";

    public String getNotice() { return notice; }
}
