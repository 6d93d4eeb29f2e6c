package com.tortalix.libpush

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import org.robolectric.RuntimeEnvironment
import com.tortalix.libbase.base.util.DeviceUtil
import com.tortalix.libpush.push.PushManager
import com.tortalix.libpush.push.mpush.WebsocketPushService
import com.tortalix.libpush.push.jpush.PushReceiver
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** J-64: push channel set up by PushManager, notifications from a JPush message and from the websocket push. */
@RunWith(RobolectricTestRunner::class)
class PushJobTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private fun openedScreen(): Intent = shadowOf(app).nextStartedActivity

    private val server = MockWebServer()
    private val opened = CountDownLatch(1)
    private lateinit var socket: WebSocket

    private fun startServer() {
        server.enqueue(MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                socket = webSocket
                opened.countDown()
            }
        }))
        server.start()
    }

    private fun awaitNotification(id: Int): android.app.Notification {
        val deadline = System.currentTimeMillis() + 10_000
        while (shadowOf(notifications).getNotification(id) == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50); ShadowLooper.idleMainLooper()
        }
        return shadowOf(notifications).getNotification(id)
    }

    @Test
    fun pushMessagesBecomeNotificationsThatOpenTheMessageCentre_J64() {
        startServer()
        val received = mutableListOf<String>()
        // not the free (Umeng) channel: JPush, plus the websocket push
        PushManager.init(app, false, "key", "secret", server.url("/push/").toString().replace("http", "ws")) { received += it }
        assertTrue(PushManager.getRegistrationID(app)!!.isNotEmpty())

        // a JPush message: notification, refresh signal; its tap opens the message centre
        PushReceiver().onReceive(app, Intent("cn.jpush.android.intent.RECEIVE_MESSAGE")
            .putExtra("msgId", "m1").putExtra("title", "会议通知").putExtra("content", "<b>三点</b>开会"))
        assertEquals(listOf(""), received)
        val jpush = shadowOf(notifications).allNotifications.single()
        assertEquals("三点开会", shadowOf(jpush).contentText.toString())
        PushReceiver().onReceive(app, shadowOf(jpush.contentIntent).savedIntent)
        val centre = openedScreen()
        assertEquals("com.tortalix.libjsbridge.BrowserActivity", centre.component!!.className)
        assertEquals("/html/components/message.html", centre.getStringExtra("args"))

        // the websocket push: the server's message becomes a notification opening its link
        assertTrue(opened.await(10, TimeUnit.SECONDS))
        assertEquals("/push/${DeviceUtil.deviceId}", server.takeRequest().path)
        socket.send("""{"title":"待办","content":"请审核","link":"/html/todo.html"}""")
        val ws = awaitNotification(100)
        assertEquals("待办", shadowOf(ws).contentTitle.toString())
        assertEquals("/html/todo.html", shadowOf(ws.contentIntent).savedIntent.getStringExtra("args"))
        server.shutdown()
    }

    /** J-64, the push service: the websocket URL comes by broadcast; a message opens the nursing message page. */
    @Test
    fun websocketPushServiceConnectsWhenToldTheUrl() {
        startServer()
        Robolectric.buildService(WebsocketPushService::class.java).create()
        app.sendBroadcast(Intent("ACTION_CONNECT").setPackage(app.packageName)
            .putExtra("KEY_WEBSOCKET_URL", server.url("/push").toString().replace("http", "ws")))
        ShadowLooper.idleMainLooper()
        assertTrue(opened.await(10, TimeUnit.SECONDS))
        assertEquals("/push/${DeviceUtil.deviceId}", server.takeRequest().path)
        socket.send("""{"title":"护理","content":"交班"}""")
        val n = awaitNotification(1000)
        assertEquals("/html/hlgl/index.html#/message", shadowOf(n.contentIntent).savedIntent.getStringExtra("args"))
        server.shutdown()
    }
}
