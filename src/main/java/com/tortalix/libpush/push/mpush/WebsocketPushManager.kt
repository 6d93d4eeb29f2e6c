/*
 * Turns text frames from a websocket into system notifications and keeps at most one delayed
 * reconnect pending after failures. init stores the application, and only when a URL is given does
 * it create the channel and open the socket, with this object as listener. onMessage parses each
 * frame and posts a notification whose tap opens a browser activity at the message link.
 * Registration ID and device token are always null, and badge counts go through vendor helpers
 * tried in order.
 */
package com.tortalix.libpush.push.mpush

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.text.TextUtils

import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.route.buildIntent
import com.tortalix.libbase.base.util.DeviceUtil
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libmmcpapi.api.util.keepEndSlash
import com.tortalix.libmmcpapi.api.websocket.WebSocketManager
import com.tortalix.libpush.push.PushInterface
import com.tortalix.libpush.push.PushManager
import com.tortalix.libpush.push.SocketMsgVo
import com.tortalix.libpush.push.util.GsonUtil
import com.tortalix.libpush.push.util.setHiHonorBadgeNum
import com.tortalix.libpush.push.util.setHuaWeiBadgeNum
import com.tortalix.libpush.push.util.setOPPOBadgeNumber
import com.tortalix.libpush.push.util.setViVOBadgeNumber


import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class WebsocketPushManager : PushInterface, WebSocketManager.XWebSocketListener {
    private lateinit var mApplication: Application
    private lateinit var notificationManager: NotificationManager

    /**
     * 延迟重连任务
     */
    private var job: Job? = null

    /**
     * websocket服务管理类
     */
    private var webSocketManager: WebSocketManager? = null

    /**
     * Replaces any earlier manager reference, so a later reconnect acts on the newest connection.
     */
    private fun connectWebSocket(websocketUrl: String) {
        webSocketManager = WebSocketManager().apply {
            initWebSocket(websocketUrl, this@WebsocketPushManager)
        }
    }

    /**
     * 创建通知通道
     */
    private fun createNotificationChannel() {
        // Assigned only here; init runs this before connecting, so the lateinit field is set
        // before any onMessage callback.
        notificationManager = mApplication.getSystemService((Context.NOTIFICATION_SERVICE)) as NotificationManager
        val channel = NotificationChannel("id", "name", NotificationManager.IMPORTANCE_DEFAULT).apply {
            description = "通道描述"
        }
        notificationManager.createNotificationChannel(channel)
    }

    override fun getRegistrationID(context: Context): String? {
        return null
    }

    override fun getDeviceToken(): String? {
        return null
    }

    override fun init(application: Application, isFree: Boolean, appKey: String, secretKey: String, websocketUrl:String?, receive: (text: String) -> Unit) {
        mApplication = application
        // A null or empty URL leaves the channel uncreated and no socket open, so nothing is ever
        // posted.
        if (!TextUtils.isEmpty(websocketUrl)){
            createNotificationChannel()
            websocketUrl?.let {
                val newUrl = it.keepEndSlash()
                // Each device connects on its own path, with the device id appended to the
                // adjusted base URL.
                val url = "$newUrl${DeviceUtil.deviceId}"
                connectWebSocket(url)
            }
        }
    }

    /**
     * WebSocket打开时
     */
    override fun onOpen() {
    }

    /**
     * WebSocket关闭时
     */
    override fun onClosed() {
    }

    /**
     * WebSocket收到消息时
     */
    override fun onMessage(message: String) {
        // Frames that GsonUtil cannot turn into a SocketMsgVo give null and are dropped without a
        // notification.
        val vo = GsonUtil.stringToObject(message, SocketMsgVo::class.java) ?: return
        val title = vo.getTitle()
        val content = vo.getContent()
        val ticker: String? = vo.getTitle()
        val notification: Notification = PushManager.buildNotification(mApplication, title, content, ticker)
        val link = vo.getLink().nullTOEmpty()
        // A missing or empty link falls back to the message page path.
        val routePath = link.ifEmpty { "/html/components/message.html" }
        val startIntent = mApplication.buildIntent("com.tortalix.libjsbridge.BrowserActivity", routePath, flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Request code 0 with FLAG_CANCEL_CURRENT cancels the previous pending intent, so only the
        // latest message's link stays live.
        notification.contentIntent = PendingIntent.getActivity(mApplication, 0, startIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        // The fixed id 100 makes each message replace the previous notification instead of
        // stacking.
        notificationManager.notify(100, notification)
    }

    /**
     * WebSocket出现异常时（断网，连接超时，被拒绝等）
     * 这里处理逻辑是，取消上一次的重连任务，5秒后尝试重连
     */
    override fun onFailure() {
        // Cancelling first means a burst of failures yields a single reconnect, 5 seconds after
        // the last one.
        job?.cancel()
        job = GlobalScope.launch {
            delay(5 * 1000)
            webSocketManager?.reconnect()
        }
    }

    /**
     * 设置小红点数量
     *
     * @param num int
     * @param context Context?
     */
    override fun setBadgeNum(num: Int, context: Context?) {
        if (context == null) return
        XLog.d("本地设置角标:$num", LogTag.OTHER)
        //设置华为角标，失败则设置荣耀角标
        if (!setHuaWeiBadgeNum(context, num) && !setHiHonorBadgeNum(context, num)) {
            //设置vivo角标
            setViVOBadgeNumber(context, num)
            //设置OPPO角标
            setOPPOBadgeNumber(context, num)
        }
    }
}
