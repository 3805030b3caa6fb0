// Stand-in for the DingTalk PaaS (dingpaas) SDK's DPSSyncPlusBizEventListener (host SDK with native code, cannot run here): listener for sync business events.
package com.alibaba.dingpaas.base;

public abstract class DPSSyncPlusBizEventListener {
}
