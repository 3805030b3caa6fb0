/*
 * Manages listeners for user-information events. Callers can add or remove one listener, each
 * returning a boolean from native code, or drop all listeners at once. CppProxy forwards every
 * call with its nativeRef.
 */
package com.alibaba.dingpaas.base;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @brief 用户信息服务
 *
 * 此类为Java代理类，可忽略，用户无需根据代理类来实现具体逻辑流程
 */
public abstract class DPSUtService {
    /**
     * @brief 添加用户信息管理监听
     *
     * @param listener [in] 功能分区事件监听
     * @return 是否添加成功
     */
    abstract public boolean addListener(DPSUtListener listener);

    /**
     * @brief 移除用户信息管理监听
     *
     * @param listener [in] 功能分区事件监听
     * @return 是否移除成功
     */
    abstract public boolean removeListener(DPSUtListener listener);

    /**
     * @brief 移除所有监听
     */
    abstract public void removeAllListeners();

    static final class CppProxy extends DPSUtService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused here, so none of the forwarded calls ever run with it.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long _nativeRef);
        public void djinniPrivateDestroy()
        {
            // Only the first of djinniPrivateDestroy or finalize gets false from getAndSet and
            // frees the handle.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            djinniPrivateDestroy();
            super.finalize();
        }

        @Override
        public boolean addListener(DPSUtListener listener)
        {
            return addListenerNative(this.nativeRef, listener);
        }
        private native boolean addListenerNative(long _nativeRef, DPSUtListener listener);

        @Override
        public boolean removeListener(DPSUtListener listener)
        {
            return removeListenerNative(this.nativeRef, listener);
        }
        private native boolean removeListenerNative(long _nativeRef, DPSUtListener listener);

        @Override
        public void removeAllListeners()
        {
            // Unlike add and remove, this returns nothing, so the caller gets no count and no
            // success flag.
            removeAllListenersNative(this.nativeRef);
        }
        private native void removeAllListenersNative(long _nativeRef);
    }
}
