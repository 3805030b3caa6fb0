// Stand-in for the Aliyun player SDK's TrackInfo (host SDK, cannot run here): one stream (definition) of a video.
package com.aliyun.player.nativeclass;

public class TrackInfo {
    public enum Type { TYPE_VIDEO, TYPE_AUDIO, TYPE_SUBTITLE, TYPE_VOD }

    public int index;
    public Type mType = Type.TYPE_VOD;
    public String vodDefinition;

    public Type getType() { return mType; }
    public int getIndex() { return index; }
    public String getVodDefinition() { return vodDefinition; }
}
