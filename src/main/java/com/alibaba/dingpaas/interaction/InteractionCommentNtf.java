/*
 * Holds a comment notification with the same seven fields as InteractionCommentModel: sender id,
 * nickname, integer type, content, a string-to-string extension map, creation time in milliseconds
 * and comment id. All fields are public and mutable, and each getter returns the field directly
 * with no copy.
 */
package com.alibaba.dingpaas.interaction;

public final class InteractionCommentNtf {
    
    /**
     * extension is the only field not initialised here, so it is null on a default instance while
     * the strings are empty and the numbers are zero.
     */
    public InteractionCommentNtf()
    {
        this.senderId = "";
        this.nick = "";
        this.type = 0;
        this.content = "";
        this.createTimeMillis = 0;
        this.commentId = "";
    }
    /**
     * Keeps the map reference passed in, so later changes the caller makes to that map show
     * through getExtension.
     */
    public InteractionCommentNtf(String senderId,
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
        // Built field by field with a comma between entries. For example, type 2 and content "hi"
        // with all other fields at their defaults print as
        // InteractionCommentNtf{senderId=,nick=,type=2,content=hi,extension=null,createTimeMillis=0,commentId=}.
        java.lang.StringBuilder sb = new java.lang.StringBuilder("InteractionCommentNtf{");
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
