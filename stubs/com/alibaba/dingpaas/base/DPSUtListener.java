// Stand-in for the DingTalk PaaS (dingpaas) SDK's DPSUtListener (host SDK with native code, cannot run here): listener for tracking events.
package com.alibaba.dingpaas.base;

public abstract class DPSUtListener {
}
