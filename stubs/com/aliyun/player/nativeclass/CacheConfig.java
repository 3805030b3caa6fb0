// Stand-in for the Aliyun player SDK's CacheConfig (host SDK, cannot run here): local cache settings.
package com.aliyun.player.nativeclass;

public class CacheConfig {
    public boolean mEnable;
    public String mDir;
    public long mMaxDurationS;
    public int mMaxSizeMB;
}
