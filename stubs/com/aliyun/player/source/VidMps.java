// Stand-in for the Aliyun player SDK's VidMps (host SDK, cannot run here): an MPS media id with credentials.
package com.aliyun.player.source;

public class VidMps {
    private String mMediaId;

    public String getMediaId() { return mMediaId; }
    public void setMediaId(String mediaId) { mMediaId = mediaId; }
}
