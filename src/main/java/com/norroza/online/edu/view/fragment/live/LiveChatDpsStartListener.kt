/*
 * Receives the start result of the DPS engine passed to InteractionManager.init, logging success
 * at info level and failure, with its DPSError, at error level.
 */
package com.norroza.online.edu.view.fragment.live

import com.alibaba.dingpaas.base.DPSEngineStartListener
import com.alibaba.dingpaas.base.DPSError

import unnamed.LogUtil

/**
 * 聊天服务初始化监听
 */
class LiveChatDpsStartListener : DPSEngineStartListener {
    override fun onSuccess() {
        LogUtil.info("DPS初始化 Success!")
    }

    override fun onFailure(dpsError: DPSError) {
        LogUtil.error("DPS初始化失败: $dpsError")
    }
}
