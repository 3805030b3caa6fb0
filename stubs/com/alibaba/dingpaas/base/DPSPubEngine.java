// Stand-in for the DingTalk PaaS (dingpaas) SDK's DPSPubEngine (host SDK with native code, cannot run here): the engine. Its native library is not here, so start() reports a failure to the listener.
package com.alibaba.dingpaas.base;

public final class DPSPubEngine {
    private static final int ERROR_NOT_AVAILABLE = -1;

    private final DPSPubSettingService settingService = new DPSPubSettingService();

    private DPSPubEngine() {
    }

    public static DPSPubEngine createDPSEngine() {
        return new DPSPubEngine();
    }

    public static void setLogHandler(DPSLogLevel minLogLevel, DPSLogHandler handler) {
    }

    public DPSPubSettingService getSettingService() {
        return settingService;
    }

    public void registerModule(DPSModuleInfo moduleInfo) {
    }

    public void start(DPSEngineStartListener listener) {
        if (listener != null) listener.onFailure(new DPSError(ERROR_NOT_AVAILABLE, "DingPaaS SDK not available", ""));
    }

    public void createDPSManager(String userId, DPSPubManagerCreateListener listener) {
        if (listener != null) listener.onFailure(new DPSError(ERROR_NOT_AVAILABLE, "DingPaaS SDK not available", ""));
    }
}
