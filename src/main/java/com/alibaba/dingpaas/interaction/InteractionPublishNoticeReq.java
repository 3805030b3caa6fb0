/*
 * Bundles a room id and the notice text to publish, as two public strings that default to empty,
 * with getters and a toString.
 */
package com.alibaba.dingpaas.interaction;

// 设置群公告入参
public final class InteractionPublishNoticeReq {
    /**群id*/
    public String roomId;
    /**群公告*/
    public String notice;

    public InteractionPublishNoticeReq()
    {
        this.roomId = "";
        this.notice = "";
    }
    public InteractionPublishNoticeReq(String roomId,
                                       String notice)
    {
        this.roomId = roomId;
        this.notice = notice;
    }
    
    public String getRoomId()
    {
        return roomId;
    }
    public String getNotice()
    {
        return notice;
    }
    @Override
    public String toString()
    {
        // For example, roomId "r1" and notice "hello" print as
        // InteractionPublishNoticeReq{roomId=r1,notice=hello}.
        java.lang.StringBuilder sb = new java.lang.StringBuilder("InteractionPublishNoticeReq{");
        sb.append("roomId=");
        sb.append(roomId);
        sb.append(",notice=");
        sb.append(notice);
        sb.append("}");
        return sb.toString();
    }
}
