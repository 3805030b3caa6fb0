/*
 * Sends room messages and receives notifications. One listener is set for incoming events, and
 * four request calls each take a request object and a matching callback, covering comments, likes,
 * custom messages and history queries. None of the calls returns a value, so results arrive only
 * through the callback or the listener. CppProxy forwards every call with its nativeRef to a
 * private native method.
 */
package com.alibaba.dingpaas.interaction;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @brief 消息服务接口层
 *
 * 此类为Java代理类，可忽略，用户无需根据代理类来实现具体逻辑流程
 */
public abstract class InteractionMessageServiceInterface {
    
    /**
     * @brief 设置监听
     *
     * @param interactionMessageNotify [in] 监听回调接口实现
     */
    abstract public void setListener(InteractionMessageNotificationListener interactionMessageNotify);
    
    /**
     * @brief 发送评论
     *
     * @param req  [in] 要发送的参数
     * @param callback  [in] 请求回调
     */
    abstract public void sendComment(InteractionSendCommentReq req, InteractionSendCommentCb callback);
    
    /**
     * @brief 发送点赞
     *
     * @param req  [in] 要发送的参数
     * @param callback  [in] 请求回调
     */
    abstract public void sendLikes(InteractionSendLikesReq req, InteractionSendLikesCb callback);
    
    /**
     * @brief 发送自定义消息
     *
     * @param req  [in] 要发送的参数
     * @param callback  [in] 请求回调
     */
    abstract public void sendCustomMessage(InteractionSendCustomMessageReq req, InteractionSendCustomMessageCb callback);
    
    /**
     * @brief 拉取评论
     *
     * @param req  [in] 要发送的参数
     * @param callback  [in] 请求回调
     */
    abstract public void queryHistoryMessage(InteractionQueryCommentReq req, InteractionQueryCommentCb callback);

    static final class CppProxy extends InteractionMessageServiceInterface
    {
        /**
         * Native handle; the constructor rejects zero, and the value does not change after that.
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
            // getAndSet ensures nativeDestroy runs only once, even when finalize follows an
            // explicit release.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            djinniPrivateDestroy();
            super.finalize();
        }

        @Override
        public void setListener(InteractionMessageNotificationListener interactionMessageNotify)
        {
            // The listener object is passed to native code as is; nothing on the Java side stores
            // it.
            setListenerNative(this.nativeRef, interactionMessageNotify);
        }
        private native void setListenerNative(long _nativeRef, InteractionMessageNotificationListener interactionMessageNotify);

        @Override
        public void sendComment(InteractionSendCommentReq req, InteractionSendCommentCb callback)
        {
            // req and callback go to native code together, and the callback is the only way the
            // caller learns the outcome of the send.
            sendCommentNative(this.nativeRef, req, callback);
        }
        private native void sendCommentNative(long _nativeRef, InteractionSendCommentReq req, InteractionSendCommentCb callback);

        @Override
        public void sendLikes(InteractionSendLikesReq req, InteractionSendLikesCb callback)
        {
            sendLikesNative(this.nativeRef, req, callback);
        }
        private native void sendLikesNative(long _nativeRef, InteractionSendLikesReq req, InteractionSendLikesCb callback);

        @Override
        public void sendCustomMessage(InteractionSendCustomMessageReq req, InteractionSendCustomMessageCb callback)
        {
            sendCustomMessageNative(this.nativeRef, req, callback);
        }
        private native void sendCustomMessageNative(long _nativeRef, InteractionSendCustomMessageReq req, InteractionSendCustomMessageCb callback);

        @Override
        public void queryHistoryMessage(InteractionQueryCommentReq req, InteractionQueryCommentCb callback)
        {
            // The request type is InteractionQueryCommentReq even though the method is named
            // queryHistoryMessage; results come back through InteractionQueryCommentCb.
            queryHistoryMessageNative(this.nativeRef, req, callback);
        }
        private native void queryHistoryMessageNative(long _nativeRef, InteractionQueryCommentReq req, InteractionQueryCommentCb callback);
    }
}
