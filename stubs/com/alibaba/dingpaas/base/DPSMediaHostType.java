// Stand-in for the DingTalk PaaS (dingpaas) SDK's DPSMediaHostType (host SDK with native code, cannot run here): kinds of media hosts.
package com.alibaba.dingpaas.base;

public enum DPSMediaHostType {
    MEDIA_HOST_TYPE_AUTH, MEDIA_HOST_TYPE_NOT_AUTH
}
