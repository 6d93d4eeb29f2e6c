/*
 * Wraps the Hyphenate chat client to log in one account and exchange CMD messages. Call init
 * before login. A successful login marks isLogin, notifies loginListener and attaches msgListener.
 * msgListener logs incoming chat messages and passes the ext map and sender of the last CMD
 * message in each batch to cmdListener. loginOut clears both listeners, detaches msgListener and
 * logs out.
 */
package com.tortalix.libmmcpcommon.agora

import android.content.Context
import com.hyphenate.EMCallBack
import com.hyphenate.EMMessageListener
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMCmdMessageBody
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMOptions
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.util.toJson

internal object EMHelper {
    internal fun registerMessage() {
        EMClient.getInstance().chatManager().addMessageListener(msgListener)
    }

    private fun unRegisterMessage() {
        // Both the client and its chat manager are checked first, so loginOut can run even when
        // neither is available.
        if (EMClient.getInstance() != null && EMClient.getInstance().chatManager() != null) {
            EMClient.getInstance().chatManager().removeMessageListener(msgListener)
        }
    }

    /*接收消息监听*/
    private val msgListener: EMMessageListener = object : EMMessageListener {

        override fun onMessageReceived(messages: MutableList<EMMessage>?) {
            var msgStr = "消息接收:"
            // Batches of more than 10 messages are logged as a count plus the first message's
            // sender and type. For example, 25 messages give one short line instead of 25
            // serialized messages.
            if (messages != null && messages.size > 10) {
                msgStr += "共${messages.size}条，首条=${messages.first()?.let { "${it.from}:${it.type}" }}"
            } else {
                msgStr += messages?.toJson()
            }
            XLog.d(
                msgStr,
                LogTag.APP
            )
        }

        override fun onCmdMessageReceived(messages: MutableList<EMMessage>?) {
            super.onCmdMessageReceived(messages)
            val last = messages?.last()
            // Only the last message of a batch is read. A batch of three CMD messages forwards
            // just the third one's ext map and sender.
            val ext = if (messages == null || last == null) null else last.ext()
            XLog.d("CMD消息接收:${ext}", LogTag.APP)
            if (messages != null) {
                val lastMessageExt = messages.last()?.ext()
                // After loginOut, cmdListener is null, so CMD messages are logged but not
                // forwarded.
                if (lastMessageExt != null) cmdListener?.callCmd(lastMessageExt,messages.last().from)
            }
        }
    }

    fun init(context: Context, appKey: String) {
        val options = EMOptions().apply { setAppKey(appKey) }
        // The application context is passed, so the client does not hold on to a possibly
        // short-lived caller context.
        EMClient.getInstance().init(context.applicationContext, options)
        EMClient.getInstance().setDebugMode(true)
    }

    /**
     * -1 means a login is pending or not yet tried, 0 means success and 1 means failure; each
     * login call resets it to -1, and loginOut leaves it unchanged.
     */
    var isLogin = -1
    var loginListener: ((Boolean) -> Unit)? = null
    fun login(emId: String, password: String) {
        isLogin = -1
        // Any existing session is ended before the new login starts.
        EMClient.getInstance().logout(false)
        EMClient.getInstance().login(emId, password, object : EMCallBack {
            override fun onSuccess() {
                XLog.d("EM 登录成功", LogTag.APP)
                isLogin = 0
                loginListener?.invoke(true)
                // The message listener is attached only after a successful login.
                registerMessage()
            }

            override fun onError(code: Int, error: String) {
                XLog.d("EM 登录失败${emId} $error $code", LogTag.APP)
                // An error with code 200 leaves isLogin at -1 and never calls loginListener.
                if (code != 200) {
                    isLogin = 1
                    loginListener?.invoke(false)
                }
            }

            override fun onProgress(progress: Int, status: String) {
            }
        })
    }

    fun loginOut() {
        // The listeners are cleared before logout, so no further callbacks reach the caller.
        cmdListener = null
        loginListener = null
        unRegisterMessage()
        EMClient.getInstance().logout(false)
    }

    /*发送CMD消息*/
    fun sendCmdMessage(map: Map<String, Any>, toChat: String,action: String) {
        // An empty map sends nothing, so every sent CMD message carries at least one attribute.
        if (map.isEmpty()) return
        //创建发送消息
        val cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD)
        val cmdBody= EMCmdMessageBody(action)
        cmdMsg.setBody(cmdBody)
        // Boolean, String and Int values keep their type; any other value goes as its string form,
        // e.g. 5L becomes "5" and 1.5 becomes "1.5".
        for (entry in map) {
            when (entry.value) {
                is Boolean -> cmdMsg.setAttribute(entry.key, entry.value as Boolean)
                is String -> cmdMsg.setAttribute(entry.key, entry.value as String)
                is Int -> cmdMsg.setAttribute(entry.key, entry.value as Int)
                else -> cmdMsg.setAttribute(entry.key, entry.value.toString())
            }
        }
        //设置消息发送回调
        cmdMsg.setMessageStatusCallback(object : EMCallBack {
            override fun onSuccess() {
                XLog.d("message success", LogTag.APP)
            }

            override fun onError(code: Int, error: String?) {
                XLog.d("message fail $code $error", LogTag.APP)
            }
        })

        cmdMsg.to = toChat
        //发送消息
        EMClient.getInstance().chatManager().sendMessage(cmdMsg)
        // This log records that a send was attempted; success or failure is reported only through
        // the status callback.
        XLog.d(
            "sendMessage:to=$toChat, action=${action}",
            LogTag.APP
        )
    }


    interface CmdListener {
        fun callCmd(map: Map<String, Any>,imId:String)
    }

    /**
     * Only one listener is held; a second setCmdListener call replaces the first.
     */
    private var cmdListener: CmdListener? = null
    fun setCmdListener(mCmdListener: CmdListener) {
        cmdListener = mCmdListener
    }

}
