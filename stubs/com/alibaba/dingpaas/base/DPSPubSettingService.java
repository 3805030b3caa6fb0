// Stand-in for the DingTalk PaaS (dingpaas) SDK's DPSPubSettingService (host SDK with native code, cannot run here): engine settings, kept in memory.
package com.alibaba.dingpaas.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class DPSPubSettingService {
    private final Map<String, Object> values = new HashMap<>();

    public void setDataPath(String path) { values.put("dataPath", path); }
    public void setEnvType(DPSEnvType type) { values.put("envType", type); }
    public void setAppKey(String appKey) { values.put("appKey", appKey); }
    public void setAppID(String appId) { values.put("appId", appId); }
    public void setAppName(String appName) { values.put("appName", appName); }
    public void setAppVersion(String appVersion) { values.put("appVersion", appVersion); }
    public void setDeviceId(String deviceId) { values.put("deviceId", deviceId); }
    public void setDeviceName(String deviceName) { values.put("deviceName", deviceName); }
    public void setDeviceType(String deviceType) { values.put("deviceType", deviceType); }
    public void setDeviceLocale(String locale) { values.put("deviceLocale", locale); }
    public void setOSName(String osName) { values.put("osName", osName); }
    public void setOSVersion(String osVersion) { values.put("osVersion", osVersion); }
    public void setLonglinkServerAddress(String address) { values.put("longlink", address); }
    public void setFileUploadServerAddress(String address) { values.put("fileUpload", address); }
    public void setMediaHost(ArrayList<DPSMediaHost> hosts) { values.put("mediaHost", hosts); }
    public void setDisableSslVerify(boolean disable) { values.put("disableSslVerify", disable); }
    public void setAuthTokenCallback(DPSPubAuthTokenCallback callback) { values.put("authTokenCallback", callback); }
}
