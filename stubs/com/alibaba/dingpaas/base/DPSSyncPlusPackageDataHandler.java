// Stand-in for the DingTalk PaaS (dingpaas) SDK's DPSSyncPlusPackageDataHandler (host SDK with native code, cannot run here): handler for sync data packages.
package com.alibaba.dingpaas.base;

public abstract class DPSSyncPlusPackageDataHandler {
}
