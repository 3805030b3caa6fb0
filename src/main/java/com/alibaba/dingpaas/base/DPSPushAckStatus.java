/*
 * Reports how a push message was handled through one of four acknowledgements: success, invalid
 * format, exception, or a caller-chosen integer status. The nested CppProxy wraps a native handle
 * and forwards each of the four calls to a private native method, passing nativeRef first. Its
 * explicit destroy path and its finalizer share one AtomicBoolean, so the native release runs at
 * most once.
 */
package com.alibaba.dingpaas.base;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @brief Push消息回执结果
 *
 * 此类为Java代理类，可忽略，用户无需根据代理类来实现具体逻辑流程
 */
public abstract class DPSPushAckStatus {
    /**
     * @brief Ack回复：Push消息--成功
     */
    abstract public void ackSuccess();

    /**
     * @brief Ack回复：Push消息--格式不合法
     */
    abstract public void ackInvalid();

    /**
     * @brief Ack回复：Push消息--出现异常
     */
    abstract public void ackException();

    /**
     * @brief Ack回复：Push消息--自定义错误码
     *
     * @param ack_state [in] 错误码
     */
    abstract public void ackStatus(int ack_state);

    static final class CppProxy extends DPSPushAckStatus
    {
        /**
         * Native handle passed on every forwarded call; the constructor check means it is never
         * zero once the object exists.
         */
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
            // getAndSet flips the flag atomically, so an explicit call, a repeated call and the
            // finalizer together trigger nativeDestroy only once.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            djinniPrivateDestroy();
            super.finalize();
        }

        @Override
        public void ackSuccess()
        {
            ackSuccessNative(this.nativeRef);
        }
        private native void ackSuccessNative(long _nativeRef);

        @Override
        public void ackInvalid()
        {
            ackInvalidNative(this.nativeRef);
        }
        private native void ackInvalidNative(long _nativeRef);

        @Override
        public void ackException()
        {
            ackExceptionNative(this.nativeRef);
        }
        private native void ackExceptionNative(long _nativeRef);

        @Override
        public void ackStatus(int ack_state)
        {
            // ack_state is forwarded unchanged; no range check is done on the Java side.
            ackStatusNative(this.nativeRef, ack_state);
        }
        private native void ackStatusNative(long _nativeRef, int ack_state);
    }
}
