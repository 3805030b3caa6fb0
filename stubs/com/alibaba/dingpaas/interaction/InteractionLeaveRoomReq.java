// Stand-in for the DingTalk PaaS (dingpaas) SDK's InteractionLeaveRoomReq (host SDK with native code, cannot run here): request to leave a room.
package com.alibaba.dingpaas.interaction;

public final class InteractionLeaveRoomReq {
    public String roomId = "";

    public String getRoomId() { return roomId; }
}
