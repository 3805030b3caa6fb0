// Stand-in for the DingTalk PaaS (dingpaas) SDK's DPSEnvType (host SDK with native code, cannot run here): backend environments.
package com.alibaba.dingpaas.base;

public enum DPSEnvType {
    ENV_TYPE_ONLINE, ENV_TYPE_PRE_RELEASE, ENV_TYPE_DAILY
}
