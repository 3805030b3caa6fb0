// Stand-in for the DingTalk PaaS (dingpaas) SDK's DPSLogLevel (host SDK with native code, cannot run here): log levels.
package com.alibaba.dingpaas.base;

public enum DPSLogLevel {
    DPS_LOG_LEVEL_DEBUG, DPS_LOG_LEVEL_INFO, DPS_LOG_LEVEL_WARNING, DPS_LOG_LEVEL_ERROR, DPS_LOG_LEVEL_FATAL
}
