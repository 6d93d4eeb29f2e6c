package com.tortalix.libpush

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.provider.Settings
import com.google.gson.JsonParser
import com.tortalix.libbase.base.util.DeviceUtil
import com.tortalix.libpush.push.PushManager
import com.tortalix.libpush.push.jpush.PushReceiver
import com.tortalix.libpush.push.mpush.WebsocketPushService
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.server.StandInServer

/** J-64: push channel set up by PushManager, notifications from a JPush message and from the websocket push. */
@RunWith(RobolectricTestRunner::class)
class PushJobTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /** The stand-in server with this device bound to 李四 (empId 5003), as the app's push init does; its push socket base. */
    private fun pushServer(): String {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        val base = StandInServer.start(0)
        val http = OkHttpClient()
        fun post(path: String, body: String, token: String? = null) = http.newCall(Request.Builder().url(base + path)
            .post(body.toRequestBody("application/json".toMediaType()))
            .apply { token?.let { header("Authorization", "Bearer $it").header("X-DEVICE-SERIAL", DeviceUtil.deviceId) } }
            .build()).execute().body!!.string()
        val login = JsonParser.parseString(post("auth/api/v1/login", """{"mobile":"lisi","password":"Nurse#2024"}"""))
        post("push/api/v1/message_push/provider/websocketPush/init", "{}", login.asJsonObject["data"].asJsonObject["token"].asJsonObject["value"].asString)
        return base.replace("http", "ws") + "push/ws"
    }

    @After
    fun stopServer() = StandInServer.stop()

    private fun awaitNotification(id: Int, title: String): Notification {
        val deadline = System.currentTimeMillis() + 10_000
        while (shadowOf(notifications).getNotification(id)?.let { shadowOf(it).contentTitle.toString() } != title &&
            System.currentTimeMillis() < deadline) {
            Thread.sleep(50); ShadowLooper.idleMainLooper()
        }
        return shadowOf(notifications).getNotification(id)
    }

    @Test
    fun pushMessagesBecomeNotificationsThatOpenTheMessageCentre_J64() {
        val websocketUrl = pushServer()
        val received = mutableListOf<String>()
        // not the free (Umeng) channel: JPush, plus the websocket push
        PushManager.init(app, false, "key", "secret", websocketUrl) { received += it }
        assertTrue(PushManager.getRegistrationID(app)!!.isNotEmpty())

        // the websocket push: the message waiting for this employee comes on connecting, a new one when pushed;
        // each becomes a notification opening its link (the message centre when it has none)
        val waiting = awaitNotification(100, "排班变更")
        assertEquals("/html/components/message.html", shadowOf(waiting.contentIntent).savedIntent.getStringExtra("args"))
        StandInServer.pushMessage("5003", "待办", "请审核", "/html/todo.html")
        val ws = awaitNotification(100, "待办")
        assertEquals("/html/todo.html", shadowOf(ws.contentIntent).savedIntent.getStringExtra("args"))
        // every message also tells the receiver to refresh the unread list
        assertEquals(listOf("", ""), received)

        // a JPush message: notification, refresh signal; its tap opens the message centre
        PushReceiver().onReceive(app, Intent("cn.jpush.android.intent.RECEIVE_MESSAGE")
            .putExtra("msgId", "m1").putExtra("title", "会议通知").putExtra("content", "<b>三点</b>开会"))
        assertEquals(listOf("", "", ""), received)
        val jpush = shadowOf(notifications).getNotification("m1".hashCode())
        assertEquals("三点开会", shadowOf(jpush).contentText.toString())
        PushReceiver().onReceive(app, shadowOf(jpush.contentIntent).savedIntent)
        val centre = shadowOf(app).nextStartedActivity
        assertEquals("com.tortalix.libjsbridge.BrowserActivity", centre.component!!.className)
        assertEquals("/html/components/message.html", centre.getStringExtra("args"))
    }

    /** J-64, the push service: the websocket URL comes by broadcast; a message opens the nursing message page. */
    @Test
    fun websocketPushServiceConnectsWhenToldTheUrl() {
        val websocketUrl = pushServer()
        StandInServer.pushMessage("5003", "护理", "交班", "")
        Robolectric.buildService(WebsocketPushService::class.java).create()
        app.sendBroadcast(Intent("ACTION_CONNECT").setPackage(app.packageName).putExtra("KEY_WEBSOCKET_URL", websocketUrl))
        ShadowLooper.idleMainLooper()
        val n = awaitNotification(1000, "护理")
        assertEquals("/html/hlgl/index.html#/message", shadowOf(n.contentIntent).savedIntent.getStringExtra("args"))
    }
}
