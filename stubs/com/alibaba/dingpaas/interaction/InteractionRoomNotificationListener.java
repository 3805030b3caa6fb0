// Stand-in for the DingTalk PaaS (dingpaas) SDK's InteractionRoomNotificationListener (host SDK with native code, cannot run here): room notifications.
package com.alibaba.dingpaas.interaction;

import com.alibaba.dingpaas.base.DPSUserId;

public interface InteractionRoomNotificationListener {
    void onViewersCountNtf(DPSUserId userId, String longLinkUrl, InteractionRoomViewerCountNtf notification);

    void onRoomNoticeNtf(DPSUserId userId, String longLinkUrl, InteractionRoomNoticeNtf notification);
}
