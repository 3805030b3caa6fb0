/*
 * Hands out the sync service and the RPC service. CppProxy answers each getter by calling a native
 * method with its nativeRef and returning whatever object that method produces, with no caching on
 * the Java side.
 */
package com.alibaba.dingpaas.base;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @brief Service的管理器，获取Service请从getXx接口获取。
 *
 * 此类为Java代理类，可忽略，用户无需根据代理类来实现具体逻辑流程
 */
public abstract class DPSServiceProvider {

    /**
     * @brief 获取同步服务
     *
     * @return 返回DPSSyncService
     */
    abstract public DPSSyncService getSyncService();

    /**
     * @brief 获取RPC服务
     *
     * @return 返回DPSRpcService
     */
    abstract public DPSRpcService getRpcService();

    static final class CppProxy extends DPSServiceProvider
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Rejects a zero handle up front, so the forwarded getters are only ever called with a
            // non-zero handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long _nativeRef);
        public void djinniPrivateDestroy()
        {
            // Guarded by the atomic flag, so the finalizer running after an explicit release does
            // not free the handle a second time.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            djinniPrivateDestroy();
            super.finalize();
        }

        @Override
        public DPSSyncService getSyncService()
        {
            return getSyncServiceNative(this.nativeRef);
        }
        private native DPSSyncService getSyncServiceNative(long _nativeRef);

        @Override
        public DPSRpcService getRpcService()
        {
            return getRpcServiceNative(this.nativeRef);
        }
        private native DPSRpcService getRpcServiceNative(long _nativeRef);
    }
}
