package com.tortalix.libpush

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import org.robolectric.RuntimeEnvironment
import com.tortalix.libpush.push.PushManager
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

    @Test
    fun pushMessagesBecomeNotificationsThatOpenTheMessageCentre_J64() {
        val server = MockWebServer()
        val opened = CountDownLatch(1)
        lateinit var socket: WebSocket
        server.enqueue(MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                socket = webSocket
                opened.countDown()
            }
        }))
        server.start()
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
        assertTrue(server.takeRequest().path!!.startsWith("/push/") )
        socket.send("""{"title":"待办","content":"请审核","link":"/html/todo.html"}""")
        val deadline = System.currentTimeMillis() + 10_000
        while (shadowOf(notifications).allNotifications.size < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50); ShadowLooper.idleMainLooper()
        }
        val ws = shadowOf(notifications).getNotification(100)
        assertEquals("待办", shadowOf(ws).contentTitle.toString())
        assertEquals("/html/todo.html", shadowOf(ws.contentIntent).savedIntent.getStringExtra("args"))
        server.shutdown()
    }
}
