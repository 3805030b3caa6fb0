// Stand-in for the DingTalk PaaS (dingpaas) SDK's DPSAuthTokenExpiredReason (host SDK with native code, cannot run here): why a token is asked for.
package com.alibaba.dingpaas.base;

public enum DPSAuthTokenExpiredReason {
    DPS_AUTH_TOKEN_EXPIRED_REASON_UNKNOWN, DPS_AUTH_TOKEN_EXPIRED_REASON_TOKEN_EXPIRED
}
