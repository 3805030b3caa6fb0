/*
 * Lets a receiver confirm a synced data item as either succeeded or failed with a reason text.
 * CppProxy forwards each confirmation to native code with its nativeRef. Release of that handle is
 * shared between djinniPrivateDestroy and finalize, and it happens at most once.
 */
package com.alibaba.dingpaas.base;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @brief SyncPlus数据同步Ack确认接口
 *
 * 此类为Java代理类，可忽略，用户无需根据代理类来实现具体逻辑流程
 */
public abstract class DPSSyncPlusAck {
    /**
     * @brief 确认数据同步成功
     */
    abstract public void onSuccess();

    /**
     * @brief 确认数据同步失败
     *
     * @param reason [in] 失败原因
     */
    abstract public void onFailed(String reason);

    static final class CppProxy extends DPSSyncPlusAck
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long _nativeRef);
        public void djinniPrivateDestroy()
        {
            // Only the first caller gets false from getAndSet and releases the handle.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            djinniPrivateDestroy();
            super.finalize();
        }

        @Override
        public void onSuccess()
        {
            onSuccessNative(this.nativeRef);
        }
        private native void onSuccessNative(long _nativeRef);

        @Override
        public void onFailed(String reason)
        {
            // reason is passed through as given; no empty or null check is made here.
            onFailedNative(this.nativeRef, reason);
        }
        private native void onFailedNative(long _nativeRef, String reason);
    }
}
