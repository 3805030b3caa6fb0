/*
 * Carries the room id and the participant nickname for entering a room, as two public string
 * fields with getters and a toString.
 */
package com.alibaba.dingpaas.interaction;

// 进群的入参
public final class InteractionEnterRoomReq {
    /**群id*/
    public String roomId;
    /**群参与者的昵称*/
    public String nick;

    public InteractionEnterRoomReq()
    {
        this.roomId = "";
        this.nick = "";
    }
    public InteractionEnterRoomReq(String roomId,
                                   String nick)
    {
        this.roomId = roomId;
        this.nick = nick;
    }
    
    public String getRoomId()
    {
        return roomId;
    }
    public String getNick()
    {
        return nick;
    }
    @Override
    public String toString()
    {
        // For example, roomId "r1" and nick "n" print as
        // InteractionEnterRoomReq{roomId=r1,nick=n}.
        java.lang.StringBuilder sb = new java.lang.StringBuilder("InteractionEnterRoomReq{");
        sb.append("roomId=");
        sb.append(roomId);
        sb.append(",nick=");
        sb.append(nick);
        sb.append("}");
        return sb.toString();
    }
}
