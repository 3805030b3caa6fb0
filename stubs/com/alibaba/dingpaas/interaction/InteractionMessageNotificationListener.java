// Stand-in for the DingTalk PaaS (dingpaas) SDK's InteractionMessageNotificationListener (host SDK with native code, cannot run here): message notifications.
package com.alibaba.dingpaas.interaction;

import com.alibaba.dingpaas.base.DPSUserId;

public interface InteractionMessageNotificationListener {
    void onCommentNtf(DPSUserId userId, String longLinkUrl, InteractionCommentNtf notification);

    void onLikesCountNtf(DPSUserId userId, String longLinkUrl, InteractionLikesNtf notification);

    void onCustomMessageNtf(DPSUserId userId, String longLinkUrl, InteractionCustomMsgNtf notification);
}
