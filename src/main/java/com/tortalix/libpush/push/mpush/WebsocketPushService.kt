/*
 * Background service that gets a websocket base URL by local broadcast, opens an OkHttp websocket
 * to that URL plus the device id, and posts each parsed message as a notification. onCreate
 * registers the receiver and creates the channel; the receiver stores the URL and calls
 * connectWebSocket, which builds the listener and request once and reuses them on later connects.
 * Failures schedule another connect after 10 seconds on a main-thread scope. onDestroy unregisters
 * the receiver, cancels that scope and closes the socket.
 */
package com.tortalix.libpush.push.mpush

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.route.buildIntent
import com.tortalix.libbase.base.util.DeviceUtil
import com.tortalix.libpush.push.PushManager
import com.tortalix.libpush.push.SocketMsgVo
import com.tortalix.libpush.push.util.GsonUtil

import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

class WebsocketPushService : Service() {
    /**
     * 后台通知管理类
     */
    private lateinit var notificationManager: NotificationManager

    /**
     * 接收前台发来的websocket地址
     */
    private var websocketUrl: String? = null

    /**
     * WebSocket请求
     */
    private var request: Request? = null

    /**
     * WebSocket监听
     */
    private var webSocketListener: WebSocketListener? = null

    /**
     * 当前的WebSocket连接
     */
    private var pushSocket: WebSocket? = null

    /**
     * 接收前台消息的广播
     */
    private var receiver: BroadcastReceiver? = null

    /**
     * 重连用的协程作用域
     */
    private val scope by lazy {
        // Reconnect delays run on the main thread; being lazy, the scope is first created on a
        // failure or by onDestroy's cancel.
        MainScope()
    }

    /**
     * Binding is not supported; the service is driven only by the broadcast.
     */
    override fun onBind(intent: Intent?): Nothing? = null

    override fun onCreate() {
        super.onCreate()
        //接收前台发来的websocket地址，然后启动websocket
        val actionConnect = "ACTION_CONNECT"
        val filter = IntentFilter(actionConnect)
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Other actions and broadcasts without the URL extra are ignored; each matching
                // broadcast with a URL opens a new connection.
                if (intent?.action == actionConnect) {
                    websocketUrl = intent.getStringExtra("KEY_WEBSOCKET_URL")
                    if (websocketUrl != null) {
                        connectWebSocket()
                    }
                }
            }
        }
        // From API 33 the export state must be declared; NOT_EXPORTED limits the receiver to
        // broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(receiver, filter)
        }
        createNotificationChannel()
    }

    /**
     * 开启websocket
     *
     */
    private fun connectWebSocket() {
        // Built once and shared by every socket this service opens, reconnects included.
        if (webSocketListener == null) {
            webSocketListener = object : WebSocketListener() {
                override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                    XLog.d("WebsocketPushManager-onClosed", "$code / $reason")
                }

                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                    XLog.d("WebsocketPushManager-onFailure", t.message ?: "")
                    // The delayed call re-enters connectWebSocket, so failures keep retrying every
                    // 10 seconds until the scope is cancelled.
                    scope.launch {
                        delay(10.seconds)
                        XLog.d("WebsocketPushManager-onFailure", "重连")
                        connectWebSocket()
                    }
                }

                override fun onMessage(webSocket: WebSocket, text: String) {
                    XLog.d("WebsocketPushManager-onMessage", text)
                    val vo = GsonUtil.stringToObject(text, SocketMsgVo::class.java) ?: return
                    val title = vo.getTitle()
                    val content = vo.getContent()
                    val ticker: String? = vo.getTitle()
                    val notification: Notification = PushManager.buildNotification(this@WebsocketPushService, title, content, ticker)
                    // Taps always open the fixed message page, whatever the message holds.
                    val startIntent = this@WebsocketPushService.buildIntent("com.tortalix.libjsbridge.BrowserActivity", "/html/hlgl/index.html#/message", flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    notification.contentIntent = PendingIntent.getActivity(this@WebsocketPushService, 0, startIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                    // Id 1000 makes each message replace this service's previous notification.
                    notificationManager.notify(1000, notification)
                }
            }
        }
        if (request == null) {
            // Built only on the first connect, with the device id as the last path segment; later
            // connects reuse it.
            request = Request.Builder().url("$websocketUrl/${DeviceUtil.deviceId}").build()
        }
        XLog.d("WebsocketPushManager-url", "$request")
        val client = OkHttpClient()
        pushSocket = client.newWebSocket(request!!, webSocketListener!!)
        client.dispatcher.executorService.shutdown()
    }

    /**
     * 创建通知通道
     */
    private fun createNotificationChannel() {
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(
            NotificationChannel("id", "name", NotificationManager.IMPORTANCE_DEFAULT).apply {
                description = "通道描述"
            }
        )
    }

    companion object {}

    override fun onDestroy() {
        super.onDestroy()
        // unregisterReceiver throws if the receiver is not registered; any exception is swallowed
        // so cleanup continues.
        try {
            unregisterReceiver(receiver)
        } catch (_: Exception) {
        }
        // Cancelling the scope stops any pending reconnect before the socket is closed with
        // normal-closure code 1000.
        scope.cancel()
        pushSocket?.close(1000, null)
        pushSocket = null
    }
}
