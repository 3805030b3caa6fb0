// Stand-in for the DingTalk PaaS (dingpaas) SDK's DPSPushListener (host SDK with native code, cannot run here): listener for push topics.
package com.alibaba.dingpaas.base;

public abstract class DPSPushListener {
}
