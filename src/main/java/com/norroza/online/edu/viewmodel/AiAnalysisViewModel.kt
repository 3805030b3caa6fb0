/*
 * Keeps a server-sent-events stream open on a background IO scope, reconnecting after each drop,
 * and lets callers trigger an analysis by posting an init request that is only sent once the
 * stream has answered. start() launches the connect/read loop. requestAnalysis() waits on the
 * sseReady deferred, which that loop completes with true on a successful response, or with false
 * on a failed status or an exception. Analysis text arrives either in the init reply or as stream
 * events, is gathered under stateLock, and is published through the analysis and state LiveData.
 * stop() and onCleared() cancel the jobs, release any pending deferred and close the open
 * response.
 */
package com.norroza.online.edu.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import java.net.URLEncoder
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONObject
import unnamed.CommandCipher
import unnamed.AppConfig
import unnamed.LogUtil

/**
 * AI 解析 ViewModel：维持 SSE 长连接接收解析内容，并通过 init 接口触发解析。
 *
 * 解析触发时机由外部控制。
 */
class AiAnalysisViewModel(application: Application) : AndroidViewModel(application) {

    // ===================== SSE 连接 =====================
    // SSE 长连接使用独立的 OkHttpClient（不设读超时）。
    private val sseClient = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(0, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .retryOnConnectionFailure(false)
        .build()

    /**
     * Written on the IO loop and read by stop() on the caller's thread, so stop() can close the
     * connection the loop is reading from.
     */
    @Volatile
    private var sseResponse: Response? = null

    /**
     * sseJob runs the connect/read/reconnect loop; heartBeatJob is launched at most once per
     * start, because only stop() sets it back to null.
     */
    private var sseJob: Job? = null
    private var heartBeatJob: Job? = null
    // 独立的协程作用域，在 onCleared 中取消
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Connecting is posted when the loop starts, Waiting when a request begins, Finished whenever
     * content arrives (again on every stream delta), and Failed with a server reason or a local
     * message.
     */
    sealed class State {
        object Idle : State()

        object Connecting : State()

        object Waiting : State()

        object Finished : State()

        data class Failed(val msg: String) : State()
    }

    // 客户端 ID（随机 UUID）
    val clientId: String = UUID.randomUUID().toString()

    // 解析内容
    private val _analysis = MutableLiveData<String>()
    /**
     * Always holds the whole text accumulated so far, not the latest piece, and is reset to an
     * empty string by each requestAnalysis.
     */
    val analysis: LiveData<String> = _analysis

    private val _state = MutableLiveData<State>()
    val state: LiveData<State> = _state

    // 标记是否已启动
    @Volatile
    private var started = false

    // ===================== init/SSE 竞态处理 =====================
    @Volatile
    private var initContentDelivered: Boolean = false

    // SSE 连接结果：必须在 SSE 响应建立（连接成功）后再放行 init。
    @Volatile
    private var sseReady: CompletableDeferred<Boolean> = CompletableDeferred()

    /**
     * Guards initContentDelivered and sseContent together, so a reset, a mark and an append each
     * see the two values as one consistent pair.
     */
    private val stateLock = Any()
    private var sseContent = StringBuilder()

    @Volatile
    private var requestJob: Job? = null

    /**
     * Run at each new request, so the buffer starts empty and stream deltas are accepted again.
     */
    private fun resetGenerationState() {
        synchronized(stateLock) {
            initContentDelivered = false
            sseContent = StringBuilder()
        }
    }

    private fun markInitDelivered() {
        synchronized(stateLock) { initContentDelivered = true }
    }

    private fun isInitDelivered(): Boolean {
        return synchronized(stateLock) { initContentDelivered }
    }

    /**
     * Returns the full buffer after the append; the pieces "Hel" then "lo" yield the snapshots
     * "Hel" and "Hello".
     */
    private fun appendAndSnapshotContent(piece: String): String {
        return synchronized(stateLock) {
            sseContent.append(piece)
            sseContent.toString()
        }
    }

    /**
     * A second call is a no-op until stop() clears started; a fresh deferred makes later requests
     * wait for this connection's result.
     */
    fun start() {
        if (started) return
        started = true
        // 确保每次 start 都从“未连接成功”状态开始（避免复用已 complete 的 deferred）。
        sseReady = CompletableDeferred()
        connectSse()
    }

    /**
     * 发起 AI 解析：
     * 1) 先确保 SSE 已连接成功（sseReady == true），再
     * 2) POST init
     *
     * 此方法与 connectSse 解耦：
     * - connectSse 只负责维持 SSE 长连接
     * - 何时触发解析由外部决定，本方法只负责“触发解析”的流程
     */
    fun requestAnalysis(questionId: String) {
        //初始化一些变量
        _state.postValue(State.Waiting)
        _analysis.postValue("")
        resetGenerationState()

        // Cancels any earlier request job; the callbacks below compare requestJob with self, so
        // replies that belong to a superseded request are ignored.
        requestJob?.cancel()
        requestJob = scope.launch {
            val self = coroutineContext[Job]
            // 2) 必须等到 SSE 响应建立后再放行 init
            val ready = try {
                // Suspends until the loop decides; cancelling this job, or stop() cancelling the
                // deferred, ends the request silently with no state change.
                sseReady.await()
            } catch (e: CancellationException) {
                return@launch
            }

            // False means the latest connection attempt got a non-success status or threw.
            if (!ready) {
                _state.postValue(State.Failed("SSE 连接未建立，请稍后重试"))
                return@launch
            }

            // 3) SSE 已连接：POST init
            val body = JSONObject().apply {
                put("clientId", clientId)
                put("questionId", questionId)
            }.toString()

            // The same clientId also goes into the stream URL and the heartbeats, so all three
            // calls carry one client identity.
            OkHttpUtil.getInstance().requestPostJson(
                Api().AI_ANALYSIS_INIT,
                "AiAnalysisVM",
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        if (requestJob !== self) return
                        LogUtil.error("AiAnalysisVM", "ai-analysis/init 成功")
                        val data = resp?.data
                        // Empty data leaves the state at Waiting, and the text is expected to come
                        // through the stream instead.
                        if (data.isNullOrEmpty()) {
                            LogUtil.error("AiAnalysisVM", "ai-analysis/init 无 content，等待 SSE 推送")
                            return
                        }
                        try {
                            val init = JSONObject(data)
                            // The isNull check makes an explicit JSON null count as empty instead
                            // of being read as text.
                            val content = if (init.isNull("content")) "" else init.optString("content")
                            val failReason = if (init.isNull("failReason")) "" else init.optString("failReason")
                            // Content takes precedence over failReason; marking delivery makes
                            // readSse drop later stream events, so they cannot overwrite the
                            // complete text.
                            if (content.isNotEmpty()) {
                                markInitDelivered()
                                _analysis.postValue(content)
                                _state.postValue(State.Finished)
                            } else if (failReason.isNotEmpty()) {
                                _state.postValue(State.Failed(failReason))
                            } else {
                                LogUtil.error("AiAnalysisVM", "ai-analysis/init content 为空，等待 SSE 推送")
                            }
                        } catch (e: Exception) {
                            LogUtil.error("AiAnalysisVM", "解析 init 返回失败: ${e.message}")
                            _state.postValue(State.Failed("AI 解析数据解析失败"))
                        }
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        if (requestJob !== self) return
                        LogUtil.error("AiAnalysisVM", "ai-analysis/init 失败: $e code=$code")
                        _state.postValue(State.Failed(e ?: "AI 解析请求失败"))
                    }
                },
                getToken(),
                body
            )
        }
    }

    private fun connectSse() {
        _state.postValue(State.Connecting)
        sseJob?.cancel()
        sseJob = scope.launch {
            // Each pass is one connection attempt, and the loop ends when stop() clears started or
            // the job is cancelled.
            while (started && isActive) {
                // 每次重连使用新的 deferred，避免复用已 complete 的结果
                if (sseReady.isCompleted) {
                    sseReady = CompletableDeferred()
                }
                // 这里强制 identity（不压缩）。
                val url =
                    encryptQuery(Api().SSE, "clientId=$clientId")
                var newtoken = CommandCipher().buildToken()
                val request = Request.Builder()
                    .url(url)
                    .get()
                    .addHeader("Accept", "text/event-stream")
                    .addHeader("Accept-Encoding", "identity")
                    .addHeader("Referer", Api().gethost())
                    .addHeader("Refererl", newtoken)
                    .addHeader("lang", MyApplication.getInstance()?.language ?: "zh")
                    .addHeader("Authorization", getToken())
                    .build()

                LogUtil.error("AiAnalysisVM", "SSE Quest: $url")
                try {
                    sseClient.newCall(request).execute().also { response ->
                        LogUtil.error(
                            "AiAnalysisVM",
                            "SSE Status:" + response.code + " " + response.message
                        )
                    }.let { resp ->

                        sseResponse = resp
                        // If cancelled while execute() was blocking, the response is closed and
                        // the whole loop exits without reconnecting.
                        if (!isActive) {
                            resp.close()
                            return@launch
                        }

                        // A non-success status completes the deferred with false only if it is
                        // still pending, then falls through to the reconnect delay.
                        if (!resp.isSuccessful) {
                            resp.close()
                            sseResponse = null
                            // sse 失败也算已决策，放行等待中的 init
                            if (!sseReady.isCompleted) {
                                sseReady.complete(false)
                            }
                        } else {
                            // 1) SSE 已“建立成功”后，才允许外部 POST init
                            sseReady.complete(true)
                            // Runs only once per start, because a reconnect does not clear
                            // heartBeatJob.
                            if (heartBeatJob == null) startHeartbeat()
                            // Blocks until the stream ends or fails; the deferred stays true
                            // meanwhile, so requests made mid-stream post init at once.
                            readSse(resp.body)
                        }
                    }
                } catch (e: Exception) {
                    // Completes pending waiters with false, so a request does not hang when, for
                    // example, the 20 s connect timeout expires.
                    if (!sseReady.isCompleted) {
                        sseReady.complete(false)
                    }
                    LogUtil.error("AiAnalysisVM", "SSE 异常: ${e.message}")
                }

                if (!started || !isActive) break
                LogUtil.error("AiAnalysisVM", "SSE 断开，${RECONNECT_INTERVAL}ms 后重连")
                // Waits RECONNECT_INTERVAL, 5000 ms, before the next attempt.
                delay(RECONNECT_INTERVAL)
            }
        }
    }

    /**
     * An event is the data lines up to a blank line, joined with no separator; "data:
     * {\"content\":\"A\"}" followed by "" passes {"content":"A"} to appendSsePayload. Comment
     * lines and other fields are ignored.
     */
    private suspend fun readSse(body: ResponseBody?) {
        if (body == null) return
        body.use { b ->
            val source = b.source()
            var eventBuilder = StringBuilder()
            while (scope.isActive) {
                // A null line means the stream closed; use() then closes the body.
                val line = source.readUtf8Line() ?: break
                when {
                    line.isEmpty() -> {
                        if (eventBuilder.isNotEmpty()) {
                            val raw = eventBuilder.toString().trim()
                            // init 成功后不再处理任何 delta（不拼接、不更新）
                            if (!isInitDelivered() && raw.isNotEmpty()) {
                                appendSsePayload(raw)
                            }
                            eventBuilder = StringBuilder()
                        }
                    }

                    line.startsWith("data:") -> {
                        eventBuilder.append(line.removePrefix("data:").trimStart())
                    }

                    line.startsWith(":") -> {}
                    else -> {}
                }
            }
        }
    }

    /**
     * A non-empty failReason wins over content; input that is not JSON is treated entirely as
     * text. Each accepted piece posts Finished again.
     */
    private fun appendSsePayload(payload: String) {
        // 兼容两种格式：
        // 1) JSON：{"content":"...","failReason":"..."}
        // 2) 纯文本：直接把文本 append 到 analysis
        var content = ""
        var failReason = ""
        try {
            val obj = JSONObject(payload)
            content = if (obj.isNull("content")) "" else obj.optString("content")
            failReason = if (obj.isNull("failReason")) "" else obj.optString("failReason")
        } catch (_: Exception) {
            // 非 JSON：按「纯文本 delta」处理
            content = payload
            LogUtil.error("AiAnalysisVM", "SSE 非 JSON payload，按纯文本处理")
        }

        if (failReason.isNotEmpty()) {
            _state.postValue(State.Failed(failReason))
        } else if (content.isNotEmpty()) {
            // 用 sseContent 累计后的快照作为 analysis 的最新值
            val newValue: String? = appendAndSnapshotContent(content)
            _analysis.postValue(newValue)
            _state.postValue(State.Finished)
        }
    }


    /**
     * The first heartbeat goes out after 30 s, not immediately.
     */
    private fun startHeartbeat() {
        heartBeatJob = scope.launch {
            while (isActive) {
                delay(HEARTBEAT_INTERVAL)
                sendHeartbeat()
            }
        }
    }

    /**
     * A fire-and-forget GET tagged with clientId; a failure is only logged and does not change the
     * state.
     */
    private fun sendHeartbeat() {
        OkHttpUtil.getInstance().requestAsyncGet(
            Api().SSE_HEARTBEAT,
            "AiAnalysisVM",
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {}
                override fun OnFailed(e: String?, code: Int) {
                    LogUtil.error("AiAnalysisVM", "心跳失败: $e code=$code")
                }
            },
            getToken(),
            Param("clientId", clientId)
        )
    }

    // ==================== url加密处理 ====================
    private fun encryptQuery(url: String, query: String): String {
        // With the flag off, the query is appended in plain form. Otherwise it is formatted with
        // bucketNameFormat, encoded by the cipher and URL-encoded, and any exception falls back to
        // the plain query.
        return try {
            if (!AppConfig.flagEnabled) return "$url?$query"
            val cipher = CommandCipher()
            val content = String.format(AppConfig.bucketNameFormat, query)
            val text = cipher.encode(content)
            "$url?${URLEncoder.encode(text, "UTF-8")}"
        } catch (e: Exception) {
            LogUtil.error("AiAnalysisVM", "url 加密失败: ${e.message}")
            "$url?$query"
        }
    }

    /**
     * Returns an empty string when there is no application instance or no token.
     */
    private fun getToken(): String {
        return MyApplication.getInstance()?.token ?: ""
    }

    /**
     * The deferred is cancelled only while pending, so a request coroutine stuck in await() exits;
     * clearing started lets start() run again.
     */
    fun stop() {
        requestJob?.cancel()
        requestJob = null
        sseJob?.cancel()
        heartBeatJob?.cancel()
        sseJob = null
        heartBeatJob = null
        // 释放可能在等待 CompletableDeferred 的协程
        if (!sseReady.isCompleted) {
            sseReady.cancel()
        }
        try {
            sseResponse?.close()
        } catch (e: Exception) {
            LogUtil.error("AiAnalysisVM", "关闭 SSE 异常: ${e.message}")
        }
        sseResponse = null
        started = false
    }

    override fun onCleared() {
        stop()
        // After this the scope cannot launch again, so stop() comes first to close the response
        // and reset state.
        scope.cancel()
        super.onCleared()
    }

    companion object {
        private const val TAG = "AiAnalysisVM"
        private const val RECONNECT_INTERVAL = 5_000L
        private const val HEARTBEAT_INTERVAL = 30_000L
    }
}
