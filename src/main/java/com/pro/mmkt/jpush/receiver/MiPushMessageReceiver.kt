/*
 * Receives Xiaomi push callbacks and keeps the latest registration ID, alias, topic, user account,
 * accept-time window and message content in instance fields. Command callbacks store their first
 * argument (and, for accept-time, their second) only when the result code is 0. Notification
 * arrival and notification tap both read a JSON object from the "content" extra and build an
 * Intent with action com.norroza.push, whose data URI carries that JSON. Only the tap path starts
 * the activity and clears notifications; pass-through messages update fields only.
 */
package com.pro.mmkt.jpush.receiver

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver
import org.json.JSONObject
import com.xiaomi.mipush.sdk.MiPushClient

/**
 * 小米推送消息接受
 */
class MiPushMessageReceiver : PushMessageReceiver() {
    /**
     * Set from the first command argument after a successful "register" result, in either
     * onReceiveRegisterResult or onCommandResult.
     */
    private var mRegId: String? = null
    /**
     * Content of the most recent arrived, pass-through or clicked message.
     */
    private var mMessage: String? = null
    private var mTopic: String? = null
    /**
     * Written by set-alias and unset-alias results, and by incoming messages that carry no topic.
     */
    private var mAlias: String? = null
    private var mUserAccount: String? = null
    /**
     * Together with mEndTime, filled from the two arguments of a successful accept-time command.
     */
    private var mStartTime: String? = null
    private var mEndTime: String? = null
    private var mReason: String? = null
    private var mCommand: String? = null
    private val mResultCode = -1L

    override fun onReceiveRegisterResult(context: Context?, message: MiPushCommandMessage?) {
        // The message must be non-null; the !! throws a NullPointerException otherwise.
        var command = message!!.command
        var arguments = message.commandArguments
        // Indexes are guarded, so a null or short argument list yields null rather than an
        // exception.
        var cmdArg1 = if (arguments != null && arguments.size > 0) arguments[0] else null
        var cmdArg2 = if (arguments != null && arguments.size > 1) arguments[1] else null
        if (command == "register") {//注册
            // The result code is compared through its string form, so only a code whose text is
            // "0" records the registration ID.
            if (message.resultCode.toString() == 0.toString()) {
                mRegId = cmdArg1
            }
        }
    }

    override fun onCommandResult(context: Context?, message: MiPushCommandMessage?) {
        var command = message!!.command
        var arguments = message.commandArguments
        var cmdArg1 = if (arguments != null && arguments.size > 0) arguments[0] else null
        var cmdArg2 = if (arguments != null && arguments.size > 1) arguments[1] else null
        if (command == "register") {//注册
            // Register results can arrive here as well, so mRegId is updated on both paths.
            if (message.resultCode.toString() == 0.toString()) mRegId = cmdArg1
        } else if (command == "set-alias") {
            if (message.resultCode.toString() == 0.toString()) mAlias = cmdArg1
        } else if (command == "unset-alias") {
            // As with set-alias, the first argument is stored, so after an unset mAlias holds the
            // alias named in that command.
            if (message.resultCode.toString() == 0.toString()) mAlias = cmdArg1
        } else if (command == "subscribe-topic") {
            if (message.resultCode.toString() == 0.toString()) mTopic = cmdArg1
        } else if (command == "unsubscibe-topic") {
            if (message.resultCode.toString() == 0.toString()) mTopic = cmdArg1
        } else if (command == "accept-time") {
            // With arguments [a, b], mStartTime becomes a and mEndTime becomes b; with only one
            // argument, mEndTime becomes null.
            if (message.resultCode.toString() == 0.toString()) {
                mStartTime = cmdArg1
                mEndTime = cmdArg2
            }
        }
    }

    override fun onNotificationMessageArrived(context: Context?, message: MiPushMessage?) {
        mMessage = message!!.content
        Log.e("MPushMessageReceiver", "mMessage====" + mMessage)
        // Only the first non-empty source is recorded: a message with both a topic and an alias
        // updates mTopic alone. TextUtils.isEmpty treats null and "" alike.
        if (!TextUtils.isEmpty(message.topic)) {
            mTopic = message.topic
        } else if (!TextUtils.isEmpty(message.alias)) {
            mAlias = message.alias
        } else if (!TextUtils.isEmpty(message.userAccount)) {
            mUserAccount = message.userAccount
        }
        // Messages without an extra map skip parsing, intent building and notification clearing.
        message.extra?.let {
            val extraContent = it["content"]
            // A missing "content" extra or one that is not valid JSON is ignored.
            val jsonObject = try {
                JSONObject(extraContent)
            } catch (e: Exception) {
                return@let
            }
            val intent = Intent().apply {
                action = "com.norroza.push"
                data = Uri.parse("push://mmkt/?data=$jsonObject")
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            // The activity is started only from a notification tap, not on arrival.
            // Types 11 and any unlisted type get no MiPushClient.clearLocalNotificationType call on arrival.
            when (jsonObject.optString("type")) {
                "1", "2" -> {
                    MiPushClient.clearLocalNotificationType(context)
                }
                "11" -> {
                    //不处理
                }
                "8" -> {
                    MiPushClient.clearLocalNotificationType(context)
                }
            }
        }
    }

    /**
     * Pass-through messages are not parsed for extras and start no activity.
     */
    override fun onReceivePassThroughMessage(context: Context?, message: MiPushMessage?) {
        mMessage = message!!.content
        if (!TextUtils.isEmpty(message.topic)) mTopic = message.topic
        else if (!TextUtils.isEmpty(message.alias)) mAlias = message.alias
        else if (!TextUtils.isEmpty(message.userAccount)) mUserAccount = message.userAccount
    }

    override fun onNotificationMessageClicked(context: Context?, message: MiPushMessage?) {
        mMessage = message!!.content
        if (!TextUtils.isEmpty(message.topic)) {
            mTopic = message.topic
        } else if (!TextUtils.isEmpty(message.alias)) {
            mAlias = message.alias
        } else if (!TextUtils.isEmpty(message.userAccount)) {
            mUserAccount = message.userAccount
        }
        message.extra?.let {
            val extraContent = it["content"]
            val jsonObject = try {
                JSONObject(extraContent)
            } catch (e: Exception) {
                return@let
            }
            val intent = Intent().apply {
                action = "com.norroza.push"
                data = Uri.parse("push://mmkt/?data=$jsonObject")
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            // FLAG_ACTIVITY_NEW_TASK is needed because this context is not an Activity; if the
            // context is null, no activity is started.
            context?.startActivity(intent)
            // Runs for every message whose content parsed, before the type switch.
            MiPushClient.clearNotification(context)
            // Unlike the arrival path, every type ends in MiPushClient.clearLocalNotificationType, including 11 and unlisted ones.
            when(jsonObject.optString("type")){
                "1","2"->{
                    MiPushClient.clearLocalNotificationType(context)
                }
                "11"->{
                    MiPushClient.clearLocalNotificationType(context)
                }
                "8"->{
                    MiPushClient.clearLocalNotificationType(context)
                }
                else ->{
                    MiPushClient.clearLocalNotificationType(context)
                }
            }
        }

    }
}
