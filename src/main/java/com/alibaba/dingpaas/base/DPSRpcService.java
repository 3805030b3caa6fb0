/*
 * Defines an end-to-end RPC channel with two operations. One sends a request made of a method
 * name, raw body bytes and a header, with the reply going to a listener; the other subscribes a
 * listener to push messages on a topic. CppProxy holds a native handle and forwards both
 * operations with nativeRef, and since neither returns a value, results reach callers only through
 * the listeners passed in.
 */
package com.alibaba.dingpaas.base;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @brief RPC服务. end-to-end RPC service，端到端的请求数据透传
 *
 * 此类为Java代理类，可忽略，用户无需根据代理类来实现具体逻辑流程
 */
public abstract class DPSRpcService {
    /**
     * @brief rpc 请求
     *
     * @param method [in] rpc方法
     * @param body [in] 请求数据
     * @param header [in] 请求头
     * @param listener [in] 请求回复监听器
     */
    abstract public void request(String method, byte[] body, DPSRpcRequestHeader header, DPSRpcRequestListener listener);

    /**
     * @brief 订阅dps push
     *
     * @param topic [in] push主题
     * @param listener [in] 监听回调
     */
    abstract public void subscribe(String topic, DPSPushListener listener);

    static final class CppProxy extends DPSRpcService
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
            // The atomic flag makes release idempotent: whichever of djinniPrivateDestroy or
            // finalize runs first frees the handle, and later calls do nothing.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            djinniPrivateDestroy();
            super.finalize();
        }

        @Override
        public void request(String method, byte[] body, DPSRpcRequestHeader header, DPSRpcRequestListener listener)
        {
            // Arguments, including the body array and the listener, are handed to native code as
            // given, with no copy or null check here.
            requestNative(this.nativeRef, method, body, header, listener);
        }
        private native void requestNative(long _nativeRef, String method, byte[] body, DPSRpcRequestHeader header, DPSRpcRequestListener listener);

        @Override
        public void subscribe(String topic, DPSPushListener listener)
        {
            subscribeNative(this.nativeRef, topic, listener);
        }
        private native void subscribeNative(long _nativeRef, String topic, DPSPushListener listener);
    }
}
