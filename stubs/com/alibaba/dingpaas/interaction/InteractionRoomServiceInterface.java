// Stand-in for the DingTalk PaaS (dingpaas) SDK's InteractionRoomServiceInterface (host SDK with native code, cannot run here): the room service.
package com.alibaba.dingpaas.interaction;

public abstract class InteractionRoomServiceInterface {
    public abstract void setListener(InteractionRoomNotificationListener listener);

    public abstract void enterRoom(InteractionEnterRoomReq req, InteractionCommonCb callback);

    public abstract void leaveRoom(InteractionLeaveRoomReq req, InteractionCommonCb callback);
}
