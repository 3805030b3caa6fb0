// Stand-in for the DingTalk PaaS (dingpaas) SDK's DPSSyncPlusTopicEventListener (host SDK with native code, cannot run here): listener for sync topic events.
package com.alibaba.dingpaas.base;

public abstract class DPSSyncPlusTopicEventListener {
}
