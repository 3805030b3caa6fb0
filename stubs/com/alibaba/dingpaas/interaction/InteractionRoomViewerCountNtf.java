// Stand-in for the DingTalk PaaS (dingpaas) SDK's InteractionRoomViewerCountNtf (host SDK with native code, cannot run here): viewer count of a room.
package com.alibaba.dingpaas.interaction;

public final class InteractionRoomViewerCountNtf {
    public String roomId = "";
    public int onlineCount;
    public int pv;
    public int uv;

    public int getOnlineCount() { return onlineCount; }
}
