// Stand-in for the Aliyun player SDK's PlayerConfig (host SDK, cannot run here): buffering settings and the HTTP referrer.
package com.aliyun.player.nativeclass;

public class PlayerConfig {
    public int mMaxDelayTime = 5000;
    public int mHighBufferDuration = 3000;
    public int mStartBufferDuration = 500;
    public int mMaxBufferDuration = 50000;
    public String mReferrer;
    public String mUserAgent;
}
