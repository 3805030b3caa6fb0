/*
 * Carries one comment as a mutable value: sender id, nickname, integer type, text, a string map of
 * extra fields, creation time in milliseconds and comment id. Fields are public and each getter
 * returns the field itself, so a change made through either path is seen by both. toString lists
 * every field in declaration order.
 */
package com.alibaba.dingpaas.interaction;

public final class InteractionCommentModel {
    
    /**
     * Strings start empty and numbers start at 0, but extension is left null, so getExtension on a
     * default-built model returns null.
     */
    public InteractionCommentModel()
    {
        this.senderId = "";
        this.nick = "";
        this.type = 0;
        this.content = "";
        this.createTimeMillis = 0;
        this.commentId = "";
    }
    /**
     * Stores the arguments as given, including the extension map reference, without copying or
     * null checks.
     */
    public InteractionCommentModel(String senderId,
                                   String nick,
                                   int type,
                                   String content,
                                   java.util.HashMap<String,String> extension,
                                   long createTimeMillis,
                                   String commentId)
    {
        this.senderId = senderId;
        this.nick = nick;
        this.type = type;
        this.content = content;
        this.extension = extension;
        this.createTimeMillis = createTimeMillis;
        this.commentId = commentId;
    }
    
    public String getSenderId()
    {
        return senderId;
    }
    public String getNick()
    {
        return nick;
    }
    public int getType()
    {
        return type;
    }
    public String getContent()
    {
        return content;
    }
    /**
     * Returns the stored map itself, so entries put into it change this model.
     */
    public java.util.HashMap<String,String> getExtension()
    {
        return extension;
    }
    public long getCreateTimeMillis()
    {
        return createTimeMillis;
    }
    public String getCommentId()
    {
        return commentId;
    }
    /**评论发送者Id*/
    public String senderId;
    /**评论发送者信息*/
    public String nick;
    /**评论类型*/
    public int type;
    /**评论内容*/
    public String content;
    /**扩展字段*/
    public java.util.HashMap<String,String> extension;
    /**评论时间*/
    public long createTimeMillis;
    /**评论id*/
    public String commentId;
    @Override
    public String toString()
    {
        // Null fields print as "null". For example, a default model gives
        // InteractionCommentModel{senderId=,nick=,type=0,content=,extension=null,createTimeMillis=0,commentId=}.
        java.lang.StringBuilder sb = new java.lang.StringBuilder("InteractionCommentModel{");
        sb.append("senderId=");
        sb.append(senderId);
        sb.append(",nick=");
        sb.append(nick);
        sb.append(",type=");
        sb.append(type);
        sb.append(",content=");
        sb.append(content);
        sb.append(",extension=");
        sb.append(extension);
        sb.append(",createTimeMillis=");
        sb.append(createTimeMillis);
        sb.append(",commentId=");
        sb.append(commentId);
        sb.append("}");
        return sb.toString();
    }
}
