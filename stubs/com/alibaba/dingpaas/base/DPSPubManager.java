// Stand-in for the DingTalk PaaS (dingpaas) SDK's DPSPubManager (host SDK with native code, cannot run here): the per-user manager.
package com.alibaba.dingpaas.base;

public abstract class DPSPubManager {
}
