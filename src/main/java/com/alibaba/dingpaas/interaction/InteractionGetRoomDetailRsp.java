/*
 * Holds a room's details: title, owner nickname, notice, uv, online count and total likes, as
 * public mutable fields with getters and a toString.
 */
package com.alibaba.dingpaas.interaction;

// 直播群详情
public final class InteractionGetRoomDetailRsp {
    
    /**
     * Every field starts as an empty string or zero, so a default instance has no null fields.
     */
    public InteractionGetRoomDetailRsp()
    {
        this.title = "";
        this.ownerNick = "";
        this.notice = "";
        this.uv = 0;
        this.onlineCount = 0;
        this.likesCount = 0;
    }
    /**
     * likesCount is a long while uv and onlineCount are ints, so only the likes total can go
     * beyond Integer.MAX_VALUE.
     */
    public InteractionGetRoomDetailRsp(String title,
                                       String ownerNick,
                                       String notice,
                                       int uv,
                                       int onlineCount,
                                       long likesCount)
    {
        this.title = title;
        this.ownerNick = ownerNick;
        this.notice = notice;
        this.uv = uv;
        this.onlineCount = onlineCount;
        this.likesCount = likesCount;
    }
    
    public String getTitle()
    {
        return title;
    }
    public String getOwnerNick()
    {
        return ownerNick;
    }
    public String getNotice()
    {
        return notice;
    }
    public int getUv()
    {
        return uv;
    }
    public int getOnlineCount()
    {
        return onlineCount;
    }
    public long getLikesCount()
    {
        return likesCount;
    }
    /**直播群标题*/
    public String title;
    /**主播nick*/
    public String ownerNick;
    /**公告*/
    public String notice;
    /**uv*/
    public int uv;
    /**在线人数*/
    public int onlineCount;
    /**点赞总数*/
    public long likesCount;
    @Override
    public String toString()
    {
        // For example, title "t" with uv 5 and every other field at its default prints
        // InteractionGetRoomDetailRsp{title=t,ownerNick=,notice=,uv=5,onlineCount=0,likesCount=0}.
        java.lang.StringBuilder sb = new java.lang.StringBuilder("InteractionGetRoomDetailRsp{");
        sb.append("title=");
        sb.append(title);
        sb.append(",ownerNick=");
        sb.append(ownerNick);
        sb.append(",notice=");
        sb.append(notice);
        sb.append(",uv=");
        sb.append(uv);
        sb.append(",onlineCount=");
        sb.append(onlineCount);
        sb.append(",likesCount=");
        sb.append(likesCount);
        sb.append("}");
        return sb.toString();
    }
}
