package com.pro.mmkt.jpush.receiver

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import com.xiaomi.mipush.sdk.PushMessageReceiver
import org.json.JSONObject
import com.xiaomi.mipush.sdk.MiPushClient
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage

/**
 * description: Xiaomi推送-接收推送消息、广播等
 */

class MPushMessageReceiver  : PushMessageReceiver(){
    /**
     * These fields hold the latest value a callback wrote. A field keeps its old value when a
     * later message or command does not set it.
     */
    private var regId:String ?= null
    private var messageId:String?=null
    private var topic:String ?= null
    private var alias:String?=null
    private var description:String ?= null
    private var startTime:String?=null
    private var endTime:String?=null
    private val noId:Long=-1L

    override fun onNotificationMessageClicked(
        context: Context?,
        mMessage: MiPushMessage?
    ) {
        // If the SDK passes a null message, the !! throws a NullPointerException before any field
        // is written.
        messageId = mMessage!!.messageId
        Log.e("MPushMessageReceiver", "mMessage====$messageId")
        // Only the first non-empty value among topic, alias and description is stored. For
        // example, a message with topic "news" and alias "a1" updates topic and leaves alias
        // unchanged.
        if(!TextUtils.isEmpty(mMessage.topic)){
            topic = mMessage.topic
        }else if(!TextUtils.isEmpty(mMessage.alias)){
            alias = mMessage.alias
        }else if(!TextUtils.isEmpty(mMessage.description)){
            description = mMessage.description
        }
        if (mMessage.extra != null) {
            val map = mMessage.extra
            // A missing "content" extra or one that is not valid JSON is ignored.
            val jsonObject= try { JSONObject(map.get("content") as String?) } catch (e: Exception) { return }
            val intent =  Intent()
            intent.action = "com.norroza.push"
            intent.data  = Uri.parse("push://mmkt/?data=${jsonObject}")
            // This flag is needed because a receiver's context is not an activity. Android refuses
            // to start an activity from such a context without it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // With a null context no activity starts, but clearNotification still runs below.
            context?.startActivity(intent)
            MiPushClient.clearNotification(context)
            // Only types 8, 1 and 2 reach clearLocalNotificationType here; 11 and any other type are skipped.
            when(jsonObject.optString("type")){
                "8" -> MiPushClient.clearLocalNotificationType(context)
                "11" -> {} // type 11 is ignored here
                "1" -> MiPushClient.clearLocalNotificationType(context)
                "2" -> MiPushClient.clearLocalNotificationType(context)
            }
        }
    }

    override fun onReceiveRegisterResult(
        context: Context?,
        mMessage: MiPushCommandMessage?
    ) {
        val command = mMessage!!.command
        val arguments = mMessage.commandArguments
        // The first command argument, or null when the list is missing or empty.
        val cmdArg1 = if( arguments != null && arguments.size > 0) arguments[0] else null
        val cmdArg2 = if( arguments != null && arguments.size > 1) arguments[1] else null
        when(command){
            "register" ->{
                // The result code is compared as text with "0", so only a zero code counts as
                // success.
                if (mMessage.resultCode.toString() == 0.toString() )regId = cmdArg1
            }
        }
    }

    override fun onCommandResult(
        context: Context?,
        message: MiPushCommandMessage?
    ) {
        val command = message!!.command
        val arguments = message.commandArguments
        val cmdArg1 = if( arguments != null && arguments.size > 0) arguments[0] else null
        val cmdArg2 = if( arguments != null && arguments.size > 1) arguments[1] else null
        // Each branch changes state only when the result code is zero, so a failed command leaves
        // earlier values in place. Both "set-alias" and "unset-alias" store their first argument
        // in alias.
        when(command){
            "register" ->{
                if (message.resultCode.toString() == 0.toString() ){
                    regId = cmdArg1
                }
            }
            "set-alias" ->{
                if (message.resultCode.toString() == 0.toString() ){
                    alias = cmdArg1
                }
            }
            "unset-alias" ->{
                if (message.resultCode.toString() == 0.toString() ){
                    alias = cmdArg1
                }
            }
            "subscribe-topic" ->{
                if (message.resultCode.toString() == 0.toString() ){
                    topic = cmdArg1
                }
            }
            "unsubscibe-topic" ->{
                if (message.resultCode.toString() == 0.toString() ){
                    topic = cmdArg1
                }
            }
            "accept-time" ->{
                if (message.resultCode.toString() == 0.toString() ){
                    // The two accept-time arguments become the start and end of the window. Either
                    // one is null when the argument list is too short.
                    startTime = cmdArg1
                    endTime = cmdArg2
                }
            }
        }
    }

    override fun onNotificationMessageArrived(
        context: Context?,
        mMessage: MiPushMessage?
    ) {
        messageId = mMessage!!.messageId
        // The same first-non-empty choice as in the click handler.
        if(!TextUtils.isEmpty(mMessage.topic)){
            topic = mMessage.topic
        }else if(!TextUtils.isEmpty(mMessage.alias)){
            alias = mMessage.alias
        }else if(!TextUtils.isEmpty(mMessage.description)){
            description = mMessage.description
        }
        if (mMessage.extra != null) {
            val map = mMessage.extra
            // If parsing fails, the method returns here, so nothing is cleared for that message.
            val jsonObject= try { JSONObject(map.get("content") as String?) } catch (e: Exception) { return }
            val intent =  Intent()
            intent.action = "com.norroza.push"
            intent.data  = Uri.parse("push://mmkt/?data=${jsonObject}")
            // Unlike the handler above, every type, known or not, reaches clearLocalNotificationType.
            when(jsonObject.optString("type")){
                "8", "11", "1", "2" ->MiPushClient.clearLocalNotificationType(context)
                else ->MiPushClient.clearLocalNotificationType(context)
            }
        }
    }

    override fun onReceivePassThroughMessage(
        context: Context?,
        mMessage: MiPushMessage?
    ) {
        // This callback only records message fields; it never builds an intent or clears a notification.
        messageId = mMessage!!.messageId
        if(!TextUtils.isEmpty(mMessage.topic)){
            topic = mMessage.topic
        }else if(!TextUtils.isEmpty(mMessage.alias)){
            alias = mMessage.alias
        }else if(!TextUtils.isEmpty(mMessage.description)){
            description = mMessage.description
        }
    }
}
