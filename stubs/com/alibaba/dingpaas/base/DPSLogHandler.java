// Stand-in for the DingTalk PaaS (dingpaas) SDK's DPSLogHandler (host SDK with native code, cannot run here): receives the SDK's log lines.
package com.alibaba.dingpaas.base;

public interface DPSLogHandler {
    void onLog(DPSLogLevel logLevel, String logContent);
}
