// Stand-in for the Aliyun player SDK's StsInfo (host SDK, cannot run here): refreshed STS credentials.
package com.aliyun.player.source;

public class StsInfo {
    private String mAccessKeyId;
    private String mAccessKeySecret;
    private String mSecurityToken;
    private String mRegion;

    public String getAccessKeyId() { return mAccessKeyId; }
    public void setAccessKeyId(String id) { mAccessKeyId = id; }
    public String getAccessKeySecret() { return mAccessKeySecret; }
    public void setAccessKeySecret(String secret) { mAccessKeySecret = secret; }
    public String getSecurityToken() { return mSecurityToken; }
    public void setSecurityToken(String token) { mSecurityToken = token; }
    public String getRegion() { return mRegion; }
    public void setRegion(String region) { mRegion = region; }
}
