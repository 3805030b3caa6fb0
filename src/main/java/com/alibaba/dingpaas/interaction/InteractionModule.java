/*
 * Turns a user id into a module object through a static lookup, then exposes the room service, the
 * message service and the uid from that object. Both static methods delegate to static native
 * methods in CppProxy, and every instance getter forwards nativeRef to native code. A caller first
 * obtains the module by uid and then asks it for the services.
 */
package com.alibaba.dingpaas.interaction;

import com.alibaba.dingpaas.base.DPSModuleInfo;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @brief 互动sdk入口类
 *
 */
public abstract class InteractionModule {
    /**
     * @brief 获取互动模块实例
     * @param uid 用户id
     * @return 返回 InteractionModule 类对象
     */
    public static InteractionModule getInteractionManager(String uid)
    {
        // Returns whatever the native lookup yields for this uid; no caching or uid check is done
        // in Java.
        return CppProxy.getInteractionManager(uid);
    }

    /**
     * @brief 获取模块相关信息
     */
    public static DPSModuleInfo getModuleInfo()
    {
        return CppProxy.getModuleInfo();
    }

    /**
     * @brief 获取房间服务
     */
    abstract public InteractionRoomServiceInterface getRoomService();

    /**
     * @brief 获取消息服务
     */
    abstract public InteractionMessageServiceInterface getMessageService();

    /**
     * @brief 获取用户id
     */
    abstract public String getUid();

    static final class CppProxy extends InteractionModule
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle raises RuntimeException, so any module object that gets built holds a
            // non-zero reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long _nativeRef);
        public void djinniPrivateDestroy()
        {
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            djinniPrivateDestroy();
            super.finalize();
        }

        @Override
        public InteractionRoomServiceInterface getRoomService()
        {
            return getRoomServiceNative(this.nativeRef);
        }
        private native InteractionRoomServiceInterface getRoomServiceNative(long _nativeRef);

        @Override
        public InteractionMessageServiceInterface getMessageService()
        {
            return getMessageServiceNative(this.nativeRef);
        }
        private native InteractionMessageServiceInterface getMessageServiceNative(long _nativeRef);

        @Override
        public String getUid()
        {
            // The uid is fetched from native code on each call rather than read from a Java field.
            return getUidNative(this.nativeRef);
        }
        private native String getUidNative(long _nativeRef);

        public static native InteractionModule getInteractionManager(String uid);

        public static native DPSModuleInfo getModuleInfo();
    }
}
