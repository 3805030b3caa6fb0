// Stand-in for the DingTalk PaaS (dingpaas) SDK's DPSAuthToken (host SDK with native code, cannot run here): an access/refresh token pair.
package com.alibaba.dingpaas.base;

public final class DPSAuthToken {
    public String accessToken;
    public String refreshToken;

    public DPSAuthToken(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() { return accessToken; }
    public String getRefreshToken() { return refreshToken; }
}
