/*
 * Holds one custom message notification: sender id, integer sub-type, body text, creation time in
 * milliseconds and message id, all as public mutable fields with plain getters.
 */
package com.alibaba.dingpaas.interaction;

public final class InteractionCustomMsgNtf {
    
    /**
     * All five fields get a value here, empty strings or zero numbers, so no field is null on a
     * default instance.
     */
    public InteractionCustomMsgNtf()
    {
        this.senderId = "";
        this.subType = 0;
        this.body = "";
        this.createTimeMillis = 0;
        this.messageId = "";
    }
    /**
     * Arguments are stored as given; body is kept as a string and is not parsed.
     */
    public InteractionCustomMsgNtf(String senderId,
                                   int subType,
                                   String body,
                                   long createTimeMillis,
                                   String messageId)
    {
        this.senderId = senderId;
        this.subType = subType;
        this.body = body;
        this.createTimeMillis = createTimeMillis;
        this.messageId = messageId;
    }
    
    public String getSenderId()
    {
        return senderId;
    }
    public int getSubType()
    {
        return subType;
    }
    public String getBody()
    {
        return body;
    }
    public long getCreateTimeMillis()
    {
        return createTimeMillis;
    }
    public String getMessageId()
    {
        return messageId;
    }
    /**消息发送者Id*/
    public String senderId;
    /**自定义消息的子类型*/
    public int subType;
    /**消息内容*/
    public String body;
    /**消息时间*/
    public long createTimeMillis;
    /**消息id*/
    public String messageId;
    @Override
    public String toString()
    {
        // For example, new InteractionCustomMsgNtf("u1", 3, "x", 10, "m1") prints
        // InteractionCustomMsgNtf{senderId=u1,subType=3,body=x,createTimeMillis=10,messageId=m1}.
        java.lang.StringBuilder sb = new java.lang.StringBuilder("InteractionCustomMsgNtf{");
        sb.append("senderId=");
        sb.append(senderId);
        sb.append(",subType=");
        sb.append(subType);
        sb.append(",body=");
        sb.append(body);
        sb.append(",createTimeMillis=");
        sb.append(createTimeMillis);
        sb.append(",messageId=");
        sb.append(messageId);
        sb.append("}");
        return sb.toString();
    }
}
