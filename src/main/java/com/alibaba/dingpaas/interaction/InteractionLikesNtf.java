/*
 * Carries a room's total like count as one public long, with a getter and a toString.
 */
package com.alibaba.dingpaas.interaction;

// 点赞的通知
public final class InteractionLikesNtf {
    
    public InteractionLikesNtf()
    {
        this.likeCount = 0;
    }
    public InteractionLikesNtf(long likeCount)
    {
        this.likeCount = likeCount;
    }
    
    public long getLikeCount()
    {
        return likeCount;
    }
    /**群的点赞总数*/
    public long likeCount;
    @Override
    public String toString()
    {
        // For example, likeCount 12 prints InteractionLikesNtf{likeCount=12}.
        java.lang.StringBuilder sb = new java.lang.StringBuilder("InteractionLikesNtf{");
        sb.append("likeCount=");
        sb.append(likeCount);
        sb.append("}");
        return sb.toString();
    }
}
