/*
 * Hosts a live-class chat room: it loads native libraries, starts the interaction SDK, logs in,
 * enters the room, shows history and incoming comments, sends comments, and applies mute and
 * control messages. Setup is one callback chain from onActivityCreated: initDPS and createManager,
 * then login on success, then createMessageService, which enters the room, sets the notification
 * listener and queries history. View updates from SDK and network callbacks are posted as integer
 * codes to a main-looper handler, which changes the input box, send button and list. Control
 * messages are parsed from custom-message JSON and forwarded to a SystemMsgListener set by the
 * host. Entering and leaving the room each post a live-log record, and onDestroy leaves the room
 * and then logs out.
 */
package com.norroza.online.edu.view.fragment.live

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.dingpaas.base.DPSError
import com.alibaba.dingpaas.base.DPSUserId
import com.alibaba.dingpaas.interaction.InteractionCommentModel
import com.alibaba.dingpaas.interaction.InteractionCommentNtf
import com.alibaba.dingpaas.interaction.InteractionCommonCb
import com.alibaba.dingpaas.interaction.InteractionCustomMsgNtf
import com.alibaba.dingpaas.interaction.InteractionEnterRoomReq
import com.alibaba.dingpaas.interaction.InteractionLeaveRoomReq
import com.alibaba.dingpaas.interaction.InteractionLikesNtf
import com.alibaba.dingpaas.interaction.InteractionMessageNotificationListener
import com.alibaba.dingpaas.interaction.InteractionMessageServiceInterface
import com.alibaba.dingpaas.interaction.InteractionModule
import com.alibaba.dingpaas.interaction.InteractionQueryCommentCb
import com.alibaba.dingpaas.interaction.InteractionQueryCommentReq
import com.alibaba.dingpaas.interaction.InteractionQueryCommentRsp
import com.alibaba.dingpaas.interaction.InteractionSendCommentCb
import com.alibaba.dingpaas.interaction.InteractionSendCommentReq
import com.alibaba.dingpaas.interaction.InteractionSendCommentRsp
import com.norroza.online.edu.R
import com.norroza.online.edu.api.TrainLiveApi
import com.norroza.online.edu.common.adapter.live.ChatListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.SpanStringUtils
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.widget.aliyun.libs.InteractionConfig

import kotlinx.android.synthetic.main.fragment_live_chat.*

import org.json.JSONObject

import unnamed.AuthTokenHelper
import unnamed.ChatConfig
import unnamed.InteractionManager
import unnamed.KeyboardUtil
import unnamed.LogUtil
import unnamed.ResultCallback
import unnamed.ToastUtils

/**
 * Needs the arguments chatRoomCode, userId and liveCourseId; with no arguments bundle,
 * onActivityCreated skips initView and getInputAuth, so no chat is set up and no listeners are
 * attached.
 */
class LiveChatFragment : UIFragment() {

    /**
     * 如果不想使用sdk提供的动态库，使用此方法先加载依赖库，再加载用到的库
     * 注意加载顺序，先依赖库，再其他库
     */
    init {
        // Runs during construction, so the native libraries are loaded before initDPS later makes
        // its SDK calls.
        loadSo()
    }

    private val TAG = javaClass.name

    /**
     * Read from the chatRoomCode argument and used by send, enter, leave, history and the
     * chat-auth query; the send paths assert it non-null with !!.
     */
    private var roomId: String? = null
    /**
     * Host user id from the userId argument (0 if the key is missing, as Bundle.getLong defaults),
     * handed to the adapter through setAnchorId.
     */
    private var anchorId: Long = -1
    /**
     * Sent with every live-log record in insertLog.
     */
    private var liveCourseId: String = ""

    /**
     * List handed to commentAdapter's constructor; history loading clears and refills it, and
     * handler code 1 checks its size.
     */
    private val comments = ArrayList<InteractionCommentModel>()
    private val messages = ArrayList<InteractionCustomMsgNtf>()
    private val commentAdapter = ChatListAdapter(comments, mContext)

    /**
     * Null until login succeeds and createMessageService runs; while null, onSendMessage and
     * receiveMessage show a toast and stop, and getHistoryMessage sends nothing.
     */
    private var messageService: InteractionMessageServiceInterface? = null

    /**
     * Null until setOnSystemMsgListener is called; every forward in setSystemControl is skipped
     * while it is null.
     */
    private var onBack: SystemMsgListener? = null

    /**
     * The type received is the control code from setSystemControl, for example 5 when all members
     * are muted.
     */
    interface SystemMsgListener {

        /**
         * C端同步回B端启停控制
         */
        fun onBack(type: Int)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_chat, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        arguments?.run {
            // getString with a default gives "" for a missing key, so roomId is non-null from here
            // on and the later roomId!! calls hold.
            roomId = getString("chatRoomCode", "")
            anchorId = getLong("userId")
            liveCourseId = getString("liveCourseId", "")
            initView()
            // Runs independently of the SDK login chain started in initView; a negative answer
            // disables input through handler code 3.
            getInputAuth()
        }
    }

    private fun initView() {
        val ll = LinearLayoutManager(mContext)
        // Fills the list from the bottom so the newest comments sit next to the input box.
        ll.stackFromEnd = true
        rvList.layoutManager = ll

        edtMsg.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Keeps the send button enabled only while the trimmed text is non-empty; the
            // handler's setText calls also pass through here.
            override fun afterTextChanged(s: Editable?) {
                with(btnSend) {
                    isEnabled = edtMsg.text.toString().trim().isNotEmpty()
                }
            }
        })

        edtMsg.setOnClickListener {
            KeyboardUtil.showKeyboard(mContext, edtMsg)
        }

        // Returning true consumes the IME send action; empty text or any other action returns
        // false and falls through to default handling.
        edtMsg.setOnEditorActionListener { _, actionId, event ->
            val msg = edtMsg.text.toString().trim()
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                KeyboardUtil.hideKeyboard(mContext, edtNote)
                if (msg.isNotEmpty()) {
                    onSendMessage(roomId!!, msg)
                    true
                } else false
            } else false
        }

        btnSend.setOnClickListener {
            // No empty check here; the TextWatcher keeps the button disabled for blank input.
            onSendMessage(roomId!!, edtMsg.text.toString().trim())
        }

        // Starts the asynchronous setup chain; the adapter is attached right after it, before any
        // history can arrive.
        initChat()
        commentAdapter.setAnchorId(anchorId)
        rvList.adapter = commentAdapter
    }

    private fun initChat() {
        initDPS()
        // The current user id as a string identifies the SDK manager; login later uses the same
        // string.
        createManager(user?.id.toString())
    }

    /**
     * Codes: 0 clears the input, 1 refreshes the list, 2 reattaches the adapter, 3 is a personal
     * mute, 4 and 6 unmute, 5 is the all-member mute; any other code is ignored.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> {
                    edtMsg.setText("")
                }
                1 -> {
                    // The adapter is reattached when the first comment arrives; after that, every
                    // refresh also scrolls the list 100 pixels down.
                    if (comments.size == 1) {
                        rvList.adapter = commentAdapter
                    }
                    commentAdapter.notifyDataSetChanged()
                    rvList.scrollBy(0, 100)
                }
                2 -> {
                    rvList.adapter = commentAdapter
                }

                3 -> { // 系统禁言
                    edtMsg.apply {
                        gravity = Gravity.CENTER
                        setText("您已被禁言")
                    }

                    btnSend.apply {
                        val drawable =
                            mContext!!.getDrawable(R.drawable.ic_mic_off)
                        // Falls back to null button text if the mic-off drawable cannot be loaded.
                        text = if (drawable != null) {
                            SpanStringUtils.setTextImage("dra禁言", "dra", drawable)
                        } else {
                            null
                        }
                        // Must follow the edtMsg.setText above, because its TextWatcher enables
                        // the button for the non-empty mute text.
                        isEnabled = false
                    }
                    edtMsg.isEnabled = false
                }

                4, 6 -> {// 系统禁言取消
                    // Clearing fires the TextWatcher, which leaves the send button disabled until
                    // the user types again; the button label is restored to the send string.
                    edtMsg.setText("")
                    edtMsg.isEnabled = true
                    edtMsg.gravity = Gravity.START
                    btnSend.apply {
                        text = getString(R.string.发送)
                    }
                }
                5 -> {// 全员禁言 开启
                    edtMsg.apply {
                        gravity = Gravity.CENTER
                        setText("全员禁言中")
                    }

                    btnSend.apply {
                        val drawable =
                            mContext!!.getDrawable(R.drawable.ic_mic_off)
                        text = if (drawable != null) {
                            SpanStringUtils.setTextImage("dra禁言", "dra", drawable)
                        } else {
                            null
                        }
                        // As in code 3, this must come after setText, or the TextWatcher would
                        // re-enable the button.
                        isEnabled = false
                    }
                    edtMsg.isEnabled = false
                }
                else -> {

                }
            }
        }
    }

    /**
     * 加载用到的基础库,而且需要用到的时候再加载
     */

    private fun loadSo() {
        LogUtil.debug("load so start")
        System.loadLibrary("sqlite3")
        System.loadLibrary("gaea")
        System.loadLibrary("openssl")
        System.loadLibrary("dps")
        System.loadLibrary("aim")
        System.loadLibrary("dmojo_support")
        System.loadLibrary("interaction")
        LogUtil.debug("load so end")
    }

    private fun initDPS() {
        // Builds the SDK config from ChatConfig and starts the engine; the start result only
        // reaches LiveChatDpsStartListener, and createManager is called right after without
        // waiting for it.
        val interactionConfig = InteractionConfig.Builder()
            .setAppKey(ChatConfig.userToken)
            .setAppId(ChatConfig.roomId)
            .setLongLinkUrl(ChatConfig.longLinkHost)
            .setTokenUrl(ChatConfig.chatRoomTokenUrl)
            .setMediaHost(ChatConfig.fileUploadUrl)
            .setFileUploadUrl(ChatConfig.longLinkUrl)
            .build()

        InteractionManager.getInstance()
            .init(mContext!!, interactionConfig, LiveChatDpsStartListener())
    }


    private fun createManager(userId: String) {

        // On success the chain moves to login; on failure it is only logged, so messageService
        // stays null and any send shows the failure toast.
        InteractionManager.getInstance().getModule(
            userId,
            object : ResultCallback<InteractionModule?, String?> {
                override fun onSuccess(module: InteractionModule?) {
                    LogUtil.info("创建Manager成功")
                    InteractionModule.getInteractionManager(userId)
                    login()
                }

                override fun onFailure(error: String?) {
                    LogUtil.error("创建Manager失败: $error")
                }
            })
    }

    private fun createMessageService() {
        // The service is fetched first because receiveMessage and getHistoryMessage both read
        // messageService.
        messageService = InteractionManager.getInstance().getMessageService()
        enterRoom()
        receiveMessage()
        getHistoryMessage()
    }

    private fun enterRoom() {
        val roomService = InteractionManager.getInstance().getRoomService()
        if (roomService == null) {
            ToastUtils.showFormattedToast("获取房间服务失败")
            return
        }

        // Joins under the current user's name; a successful entry writes a type 0 live-log record.
        val interactionEnterRoomReq = InteractionEnterRoomReq().apply {
            roomId = this@LiveChatFragment.roomId
            nick = user?.name
        }

        roomService.enterRoom(interactionEnterRoomReq, object : InteractionCommonCb {
            override fun onSuccess() {
                LogUtil.info("进房间成功")
                insertLog(0)
            }

            override fun onFailure(error: DPSError) {
                LogUtil.error("进房间失败: $error")
            }
        })
    }

    private fun leaveRoom() {
        val roomService = InteractionManager.getInstance().getRoomService()
        if (roomService == null) {
            ToastUtils.showFormattedToast("获取房间服务失败")
            return
        }

        val interactionLeaveRoomReq = InteractionLeaveRoomReq().apply {
            roomId = this@LiveChatFragment.roomId
        }

        // Logout happens only after a successful leave, and the type 1 log record is written
        // first; if leaving fails, the account stays logged in.
        roomService.leaveRoom(interactionLeaveRoomReq, object : InteractionCommonCb {
            override fun onSuccess() {
                LogUtil.info("离开房间成功")
                insertLog(1)
                loginOut()
            }

            override fun onFailure(error: DPSError) {
                LogUtil.error("离开房间失败: $error")
            }
        })
    }

    private fun onSendMessage(roomId: String, msg: String) {
        // Requires login and createMessageService to have finished; the input is cleared only
        // after a confirmed send, through code 0.
        if (messageService == null) {
            ToastUtils.showFormattedToast("获取消息服务失败")
            return
        }

        val sendCommentReq = InteractionSendCommentReq().apply {
            this.roomId = roomId
            this.content = msg
        }

        // Attaches the sender's user id, as a string, in the comment's extension map.
        val extension = HashMap<String, String>().apply { // 扩展字段内容，按需填写
            val userId = user?.id.toString()
            put("userId", userId)
        }

        sendCommentReq.extension = extension

        messageService?.sendComment(sendCommentReq, object : InteractionSendCommentCb {
            override fun onSuccess(rsp: InteractionSendCommentRsp) {
                LogUtil.info("发消息成功: $rsp")
                handler.sendEmptyMessage(0)
            }

            override fun onFailure(error: DPSError) {
                LogUtil.error("发消息失败: $error")
            }
        })
    }

    private fun receiveMessage() {
        messageService ?: run {
            ToastUtils.showFormattedToast("获取消息服务失败")
            return
        }

        messageService!!.setListener(object : InteractionMessageNotificationListener {
            override fun onCommentNtf(
                dpsUserId: DPSUserId,
                roomId: String,
                notification: InteractionCommentNtf
            ) {
                LogUtil.info("接收评论: ${notification.nick}: ${notification.content}")
                // Copies the notification into a comment model by a Gson round trip, so only
                // fields whose names match carry over; the list is then refreshed through code 1.
                commentAdapter.addData(
                    GsonUtil.fromJson(
                        GsonUtil.toJson(notification),
                        InteractionCommentModel::class.java
                    ) as InteractionCommentModel
                )
                handler.sendEmptyMessage(1)
            }

            override fun onLikesCountNtf(
                dpsUserId: DPSUserId,
                roomId: String,
                notification: InteractionLikesNtf
            ) {
                LogUtil.info("接收点赞数: ${notification.likeCount}")
            }

            override fun onCustomMessageNtf(
                dpsUserId: DPSUserId,
                roomId: String,
                notification: InteractionCustomMsgNtf
            ) {
                // 自定义消息通知
                LogUtil.info("接收自定义消息: ${notification.body}")
                // The body is expected to be JSON with an int type and a long receiver. A missing
                // type reads as 0, which setSystemControl does not handle, and a missing receiver
                // reads as -1. Non-JSON bodies are caught and only printed.
                try {
                    with(JSONObject(notification.body)) {
                        val type = optInt("type")
                        val receiver = optLong("receiver", -1L)
                        setSystemControl(type, receiver)

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    private fun getHistoryMessage() {
        // Clears the shared list before the query is sent.
        comments.clear()
        val interactionQueryCommentReq = InteractionQueryCommentReq().apply {
            roomId = this@LiveChatFragment.roomId
        }
        messageService?.queryHistoryMessage(
            interactionQueryCommentReq,
            object : InteractionQueryCommentCb {
                override fun onSuccess(rsp: InteractionQueryCommentRsp) {
                    //处理查询到的历史消息
                    val msgList: List<InteractionCommentModel>? = rsp.msgList
                    if (!msgList.isNullOrEmpty()) {
                        val sb = StringBuilder()
                        for (model in msgList) {
                            sb.append("\n").append(model.nick).append(":").append(model.content)
                            // Each model is inserted at the front, so a msgList of [a, b, c] ends
                            // up as [c, b, a] in comments.
                            comments.add(0, model)
                        }
                        // Only a non-empty result triggers a list refresh.
                        handler.sendEmptyMessage(1)
                        LogUtil.info("查询历史消息为:$sb")
                    } else {
                        LogUtil.info("查询历史消息为空: $rsp")
                    }
                }

                override fun onFailure(error: DPSError) {
                    LogUtil.info("查询历史消息失败: $error")
                }
            })
    }

    private fun login() {
        // Login needs the uid set up by createManager; without it the chain stops here and the
        // room is never entered.
        if (InteractionManager.getInstance().getUid() == null) {
            LogUtil.error("获取userId失败, 请先创建Manager")
        } else {
            // Success continues the setup chain in createMessageService.
            AuthTokenHelper.login(user?.id.toString(), object : ResultCallback<Void?, String?> {
                override fun onSuccess(result: Void?) {
                    LogUtil.info("登录成功")
                    createMessageService()
                }

                override fun onFailure(error: String?) {
                    LogUtil.error("登录失败: $error")
                }
            })
        }
    }

    private fun loginOut() {
        AuthTokenHelper.logout(user?.id.toString(), object : ResultCallback<Void?, String?> {
            override fun onSuccess(result: Void?) {
                val info = String.format("登出账号%s成功", user?.id.toString())
                LogUtil.info(info)
            }

            override fun onFailure(error: String?) {
                LogUtil.error("登出账号失败")
            }
        })
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving triggers logout from its success callback, so destroying the fragment ends the
        // whole chat session.
        leaveRoom()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }


    private fun insertLog(type: Int) {
        // Posts a live-log record with the current token: type 0 marks room entry, 1 marks
        // leaving, and terminal is always "2".
        OkHttpUtil.getInstance().requestPostJson(
            TrainLiveApi.INSERT_LIVE_LOG,
            tag,
            LiveLogCallback(),
            getToken(),
            JSONObject().apply {
                put("terminal", "2")

                put("liveCourseId", liveCourseId)

                put("type", type)

                put("type", type)
            }.toString()
        )
    }

    private fun getInputAuth() {
        OkHttpUtil.getInstance().requestAsyncGet(TrainLiveApi.GET_LIVE_CHAT_AUTH, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val result = resp?.data!!
                // Kotlin's toBoolean is true only for "true" ignoring case, so any other data
                // mutes input through code 3; data must be non-null because of the !! above.
                if (!result.toBoolean()) {
                    showToast("您已被本直播间禁言")
                    handler.sendEmptyMessage(3)
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }

        }, getToken(), Param("roomId", roomId), Param("userId", user?.id))
    }

    /**
     * 设置系统控制
     */
    private fun setSystemControl(type: Int, receiver: Long) {
        // Types 1, 2, 8, 9, 10 and 12 are only forwarded. Types 3 and 4 are always forwarded but
        // change the UI only for the named receiver. Types 5 and 6 apply to everyone, 7 leaves the
        // room only for the receiver, and 11 leaves it for everyone. Example:
        // {"type":3,"receiver":42} with user id 42 forwards 3 and posts code 3, which disables
        // input; with user id 7 it is only forwarded.
        when (type) {
            1, 2, 8, 9, 10 -> {
                onBack?.onBack(type)
            }
            3, 4 -> {
                onBack?.onBack(type)
                // Requires a current user; user!! throws without one.
                if (receiver == user!!.id) {
                    handler.sendEmptyMessage(type)
                }
            }
            5/*全员禁言*/, 6/*解全员禁言*/ -> {
                onBack?.onBack(type)
                handler.sendEmptyMessage(type)
            }
            7 -> {
                if (receiver == user!!.id) {
                    onBack?.onBack(type)
                    // Leaving also logs out through leaveRoom's success callback.
                    leaveRoom()
                }
            }
            11 -> {
                // Leaves before notifying the listener, whereas type 7 notifies first.
                leaveRoom()
                onBack?.onBack(type)
            }
            12 -> {
                onBack?.onBack(type)
            }

        }
    }

    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    fun setOnSystemMsgListener(msgBack: SystemMsgListener) {
        this.onBack = msgBack
    }

}
