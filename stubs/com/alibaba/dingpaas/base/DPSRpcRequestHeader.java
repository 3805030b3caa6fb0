// Stand-in for the DingTalk PaaS (dingpaas) SDK's DPSRpcRequestHeader (host SDK with native code, cannot run here): headers of an RPC request.
package com.alibaba.dingpaas.base;

public abstract class DPSRpcRequestHeader {
}
