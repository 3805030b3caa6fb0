// Stand-in for the Aliyun player SDK's VidSts (host SDK, cannot run here): a VOD video id with STS credentials.
package com.aliyun.player.source;

public class VidSts {
    private String mVid;
    private String mRegion;
    private String mAccessKeyId;
    private String mAccessKeySecret;
    private String mSecurityToken;

    public String getVid() { return mVid; }
    public void setVid(String vid) { mVid = vid; }
    public String getRegion() { return mRegion; }
    public void setRegion(String region) { mRegion = region; }
    public String getAccessKeyId() { return mAccessKeyId; }
    public void setAccessKeyId(String id) { mAccessKeyId = id; }
    public String getAccessKeySecret() { return mAccessKeySecret; }
    public void setAccessKeySecret(String secret) { mAccessKeySecret = secret; }
    public String getSecurityToken() { return mSecurityToken; }
    public void setSecurityToken(String token) { mSecurityToken = token; }
}
