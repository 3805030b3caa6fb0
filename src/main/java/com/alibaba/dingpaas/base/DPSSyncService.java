/*
 * Registers and unregisters three kinds of receivers for synced data: listeners keyed by a topic
 * string, listeners keyed by an integer event type, and data handlers keyed by an integer
 * extension type. Each add and each remove returns a boolean produced by native code that reports
 * whether it succeeded. Each remove takes the same pair of key and object as its matching add, and
 * CppProxy hands both to native code unchanged along with its nativeRef.
 */
package com.alibaba.dingpaas.base;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @brief 数据同步服务，实现接口的的增加、删除监听。
 *
 * 此类为Java代理类，可忽略，用户无需根据代理类来实现具体逻辑流程
 */
public abstract class DPSSyncService {
    /**
     * @brief 订阅对应的数据通道
     *
     * @param topic [in] 数据通道的topic
     * @param listener [in] 监听接口实例
     * @return 是否添加成功
     */
    abstract public boolean addSyncTopicEventListener(String topic, DPSSyncPlusTopicEventListener listener);

    /**
     * @brief 移除订阅对应的数据通道
     *
     * @param topic [in] 数据通道的topic
     * @param listener [in] 监听接口实例
     * @return 是否移除成功
     */
    abstract public boolean removeSyncTopicEventListener(String topic, DPSSyncPlusTopicEventListener listener);

    /**
     * @brief 指定事件监听
     *
     * @param eventType [in] 事件的type
     * @param listener [in] 监听接口实例
     * @return 是否添加成功
     */
    abstract public boolean addSyncBizEventListener(int eventType, DPSSyncPlusBizEventListener listener);

    /**
     * @brief 移除指定的事件类型的监听
     *
     * @param eventType 事件的type
     * @param listener 监听接口实例
     * @return 是否移除成功
     */
    abstract public boolean removeSyncBizEventListener(int eventType, DPSSyncPlusBizEventListener listener);

    /**
     * @brief 指定同步数据的扩展区域处理器
     *
     * @param extInfoType [in] 指定同步数据的扩展类型
     * @param dataHandler [in] 自定义数据同步的扩展区域处理回调
     * @return 是否添加成功
     */
    abstract public boolean addSyncDataHandler(int extInfoType, DPSSyncPlusPackageDataHandler dataHandler);

    /**
     * @brief 删除指定同步数据的扩展区域处理器
     *
     * @param extInfoType [in] 指定同步数据的扩展类型
     * @param dataHandler [in] 自定义数据同步的扩展区域处理回调
     * @return 是否移除成功
     */
    abstract public boolean removeSyncDataHandler(int extInfoType, DPSSyncPlusPackageDataHandler dataHandler);

    static final class CppProxy extends DPSSyncService
    {
        /**
         * Handle for the native service; it is final and checked to be non-zero at construction,
         * so every forwarded call carries a non-zero value.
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
            // Atomic test-and-set: if two threads or the finalizer race, exactly one sees false
            // and releases the handle.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            djinniPrivateDestroy();
            super.finalize();
        }

        @Override
        public boolean addSyncTopicEventListener(String topic, DPSSyncPlusTopicEventListener listener)
        {
            // The result is whatever the native add reports, and false means the topic listener
            // was not registered. For example, adding for topic "a" and later removing it means
            // passing the same "a" and the same listener object to both calls.
            return addSyncTopicEventListenerNative(this.nativeRef, topic, listener);
        }
        private native boolean addSyncTopicEventListenerNative(long _nativeRef, String topic, DPSSyncPlusTopicEventListener listener);

        @Override
        public boolean removeSyncTopicEventListener(String topic, DPSSyncPlusTopicEventListener listener)
        {
            return removeSyncTopicEventListenerNative(this.nativeRef, topic, listener);
        }
        private native boolean removeSyncTopicEventListenerNative(long _nativeRef, String topic, DPSSyncPlusTopicEventListener listener);

        @Override
        public boolean addSyncBizEventListener(int eventType, DPSSyncPlusBizEventListener listener)
        {
            // eventType is passed as a plain int; no range is checked in Java.
            return addSyncBizEventListenerNative(this.nativeRef, eventType, listener);
        }
        private native boolean addSyncBizEventListenerNative(long _nativeRef, int eventType, DPSSyncPlusBizEventListener listener);

        @Override
        public boolean removeSyncBizEventListener(int eventType, DPSSyncPlusBizEventListener listener)
        {
            return removeSyncBizEventListenerNative(this.nativeRef, eventType, listener);
        }
        private native boolean removeSyncBizEventListenerNative(long _nativeRef, int eventType, DPSSyncPlusBizEventListener listener);

        /**
         * The parameter is named handler here rather than dataHandler as in the abstract
         * declaration; Java matches overrides by type, so the rename has no effect.
         */
        @Override
        public boolean addSyncDataHandler(int extInfoType, DPSSyncPlusPackageDataHandler handler)
        {
            return addSyncDataHandlerNative(this.nativeRef, extInfoType, handler);
        }
        private native boolean addSyncDataHandlerNative(long _nativeRef, int extInfoType, DPSSyncPlusPackageDataHandler handler);

        @Override
        public boolean removeSyncDataHandler(int extInfoType, DPSSyncPlusPackageDataHandler handler)
        {
            // Forwards the removal with the same extInfoType and handler object; the boolean comes
            // from native code.
            return removeSyncDataHandlerNative(this.nativeRef, extInfoType, handler);
        }
        private native boolean removeSyncDataHandlerNative(long _nativeRef, int extInfoType, DPSSyncPlusPackageDataHandler handler);
    }
}
