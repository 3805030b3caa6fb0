// Stand-in for the DingTalk PaaS (dingpaas) SDK's DPSModuleInfo (host SDK with native code, cannot run here): describes a module registered with the engine.
package com.alibaba.dingpaas.base;

public final class DPSModuleInfo {
    public String moduleName;

    public DPSModuleInfo(String moduleName) {
        this.moduleName = moduleName;
    }
}
