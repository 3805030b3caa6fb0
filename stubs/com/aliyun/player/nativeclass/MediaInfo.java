// Stand-in for the Aliyun player SDK's MediaInfo (host SDK, cannot run here): the streams of the prepared video.
package com.aliyun.player.nativeclass;

import java.util.ArrayList;
import java.util.List;

public class MediaInfo {
    private final List<TrackInfo> mTrackInfos = new ArrayList<>();

    public List<TrackInfo> getTrackInfos() { return mTrackInfos; }
}
