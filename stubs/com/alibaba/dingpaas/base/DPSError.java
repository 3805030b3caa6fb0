// Stand-in for the DingTalk PaaS (dingpaas) SDK's DPSError (host SDK with native code, cannot run here): an error reported by the SDK.
package com.alibaba.dingpaas.base;

public final class DPSError {
    public int code;
    public String reason;
    public String developerMessage;

    public DPSError(int code, String reason, String developerMessage) {
        this.code = code;
        this.reason = reason;
        this.developerMessage = developerMessage;
    }

    @Override
    public String toString() {
        return "DPSError{code=" + code + ",reason=" + reason + ",developerMessage=" + developerMessage + "}";
    }
}
