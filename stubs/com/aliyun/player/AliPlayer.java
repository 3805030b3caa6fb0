// Stand-in for the Aliyun player SDK's AliPlayer (host SDK, cannot run here): the VOD player with its sources and credential refresh.
package com.aliyun.player;

import com.aliyun.player.source.LiveSts;
import com.aliyun.player.source.StsInfo;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidAuth;
import com.aliyun.player.source.VidMps;
import com.aliyun.player.source.VidSts;

public interface AliPlayer extends IPlayer {

    interface OnVerifyTimeExpireCallback {
        void onVerifySts(StsInfo info);

        void onVerifyAuth(VidAuth vidAuth);
    }

    void setDataSource(UrlSource source);
    void setDataSource(VidSts source);
    void setDataSource(VidAuth source);
    void setDataSource(VidMps source);
    void setDataSource(LiveSts source);
    void updateStsInfo(StsInfo info);
    void updateVidAuth(VidAuth vidAuth);
    void setOnVerifyTimeExpireCallback(OnVerifyTimeExpireCallback callback);
}
