// Stand-in for the DingTalk PaaS (dingpaas) SDK's DPSRpcRequestListener (host SDK with native code, cannot run here): listener for an RPC reply.
package com.alibaba.dingpaas.base;

public abstract class DPSRpcRequestListener {
}
