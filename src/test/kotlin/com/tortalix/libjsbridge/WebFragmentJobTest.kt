package com.tortalix.libjsbridge

import android.app.AlertDialog
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.PermissionRequest
import com.tortalix.libmmcpcommon.StandInServerRule
import com.tortalix.libmmcpcommon.awaitValue
import com.tortalix.libbase.base.util.SharePreferenceUtil
import android.Manifest
import com.huawei.hms.hmsscankit.RemoteView
import com.huawei.hms.ml.scan.HmsScan
import com.tortalix.libjsbridge.activity.VideoActivity
import com.tortalix.libjsbridge.activity.scan.ScanHwActivity
import com.tortalix.libjsbridge.jsbridge.BridgeWebView
import xyz.doikki.videoplayer.player.VideoView
import com.tortalix.libjsbridge.view.MyWebView
import com.tortalix.libmmcpcommon.awaitValue
import com.tortalix.libmmcpcommon.repository.AppRepository
import stubs.server.StandInServer
import java.net.URLEncoder
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** BrowserActivity puts WebFragment up; its page talks to the 18 abilities over the bridge. */
@RunWith(RobolectricTestRunner::class)
class WebFragmentJobTest {
    /**
     * A local asset page, loaded so there is a page for the bridge to talk to.
     */
    private val page = "file:///android_asset/empty.html"

    @get:Rule
    val server = StandInServerRule()

    private lateinit var browser: BrowserActivity

    @After
    fun tearDown() = SharePreferenceUtil.clear("CLOUDURL")

    /**
     * Builds and resumes a BrowserActivity, by default one with the page as its args extra, drains
     * the main looper and stores the activity in browser; onPageFinished is called by hand since
     * Robolectric never finishes a real load.
     */
    private fun openPage(intent: Intent = Intent(RuntimeEnvironment.getApplication(), BrowserActivity::class.java).putExtra("args", page)): MyWebView {
        val activity = Robolectric.buildActivity(BrowserActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        browser = activity
        val web = activity.findViewById<MyWebView>(R.id.web)!!
        shadowOf(web).webViewClient.onPageFinished(web, page)
        return web
    }

    /** The page calls handlerName through the injected script; returns native's reply message (if one is sent). */
    private fun MyWebView.pageCalls(handlerName: String, data: String, answered: Boolean = true): JSONObject {
        val client = shadowOf(this).webViewClient
        // The first URL tells the client the page has queued messages and must be intercepted,
        // which the true return confirms.
        assertTrue(client.shouldOverrideUrlLoading(this, "yy://__QUEUE_MESSAGE__/"))
        // The queue is a JSON array of one message; callbackId cb_<handlerName> lets the reply be
        // matched below.
        val queue = JSONArray().put(JSONObject().put("handlerName", handlerName).put("data", data).put("callbackId", "cb_$handlerName"))
        // The second URL carries the queue as the _fetchQueue result, URL-encoded, with spaces
        // sent as %20 rather than URLEncoder's +.
        assertTrue(client.shouldOverrideUrlLoading(this, "yy://return/_fetchQueue/" + URLEncoder.encode(queue.toString(), "UTF-8").replace("+", "%20")))
        shadowOf(Looper.getMainLooper()).idle()
        // Handlers that answer later or open another screen give no reply to await, so an empty
        // object is returned.
        if (!answered) return JSONObject()
        // awaitValue waits until the last evaluated script mentions this call's callback id.
        val js = awaitValue { shadowOf(this).lastEvaluatedJavascript?.takeIf { it.contains("cb_$handlerName") } }
        assertTrue(js, js.startsWith("WebViewJavascriptBridge._handleMessageFromNative("))
        // The message is passed to _handleMessageFromNative as a JS string literal, so JSONTokener
        // first reads that string and JSONObject then parses the message inside it.
        return JSONObject(JSONTokener(js.removePrefix("WebViewJavascriptBridge._handleMessageFromNative(").removeSuffix(");")).nextValue() as String)
    }

    // J-50: BrowserActivity loads the url in WebFragment's web view; J-51: InfoAbility answers the page, a page opened by
    // RouteAbility's openLink reads its parameters back, WinTalkAbility stops the realtime speech session it started
    @Test
    fun j50_j51_pageInBrowserGetsHandlerReply() {
        val web = openPage()
        assertEquals(page, shadowOf(web).lastLoadedUrl)
        // recordActualRate answers a rate of 16000 with flag true.
        val reply = web.pageCalls("winning.recordActualRate", "{}")
        assertEquals("cb_winning.recordActualRate", reply.getString("responseId"))
        val data = JSONObject(reply.getString("responseData"))
        assertEquals(16000, data.getInt("actualRate"))
        assertTrue(data.getBoolean("flag"))

        val link = """{"url":"$page","patientId":"7"}"""
        // openLink starts a new BrowserActivity instead of replying; opening it from the started
        // intent then lets pageParameters read back the patientId passed here.
        web.pageCalls("winning.openLink", link, answered = false)
        val opened = openPage(shadowOf(browser).nextStartedActivity)
        assertEquals("7", JSONObject(opened.pageCalls("winning.pageParameters", "{}").getString("responseData")).getString("patientId"))

        // Microphone permission is granted before startRealtimeSpeech, which answers status true.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        assertTrue(JSONObject(opened.pageCalls("winning.startRealtimeSpeech", "{}").getString("responseData")).getBoolean("status"))
        // the recorder starts once the speech socket is open; stopping answers the session's text (no audio reaches it here)
        awaitValue { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() }
        // With no audio sent, stopRealtimeSpeech answers an empty string as the session's text.
        assertEquals("", opened.pageCalls("winning.stopRealtimeSpeech", "{}").getString("responseData"))
    }

    // J-51 mmcpRecordStart: when the speech server refuses the session's init, the page can start a new session
    @Test
    fun j51_refusedSpeechInitLetsThePageStartAgain() {
        // Each queued WebSocket answers any message with an init_ack whose success is false; two
        // are queued, one for each start the page makes.
        val asr = MockWebServer()
        repeat(2) {
            asr.enqueue(MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                override fun onMessage(webSocket: WebSocket, text: String) { webSocket.send("""{"action":"init_ack","success":false}""") }
            }))
        }
        // Pointing AppRepository at this server sends the speech socket to it.
        AppRepository.initBaseUrl(asr.url("/").toString())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val web = openPage()
        val start = """{"useWiNTalk":false}"""
        assertTrue(JSONObject(web.pageCalls("winning.mmcpRecordStart", start).getString("responseData")).getBoolean("status"))
        // Waits until the refusal reaches the page as a script mentioning RealtimeSpeechResult;
        // the second start still answers status true, so the refused session does not block a new
        // one.
        awaitValue { shadowOf(web).lastEvaluatedJavascript?.takeIf { it.contains("RealtimeSpeechResult") } }
        assertTrue(JSONObject(web.pageCalls("winning.mmcpRecordStart", start).getString("responseData")).getBoolean("status"))
        asr.shutdown()
    }

    // J-50: the camera a page asks for goes to the app's own server's pages, not to a page from another site
    @Test
    fun j50_cameraOnlyForTheAppsOwnPages() {
        // asks sends a video-capture permission request from an origin and records whether the
        // client granted or denied it; null means neither happened during the call.
        val chrome = shadowOf(openPage()).webChromeClient
        fun asks(origin: String): Boolean? {
            var granted: Boolean? = null
            chrome.onPermissionRequest(object : PermissionRequest() {
                override fun getOrigin() = Uri.parse(origin)
                override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE)
                override fun grant(resources: Array<String>?) { granted = true }
                override fun deny() { granted = false }
            })
            return granted
        }
        // The base URL of the app's own server is granted, and a page from another origin is
        // denied.
        assertEquals(true, asks(StandInServer.baseUrl()))
        assertEquals(false, asks("https://elsewhere.example/"))
    }

    // J-50: a page opened with its title-bar colours as rgb() (not a colour parseColor reads) still opens, titled
    @Test
    fun j50_pageWithRgbTitleColourOpens() {
        // themeColor and bgColor are rgb() strings that Color.parseColor cannot read; the opened
        // page must still load and show its title.
        openPage().pageCalls("winning.openLink", """{"url":"$page","title":"Ward","titleBarVisible":true,"themeColor":"rgb(51,102,255)","bgColor":"rgb(255,255,255)"}""", answered = false)
        val opened = openPage(shadowOf(browser).nextStartedActivity)
        assertEquals(page, shadowOf(opened).lastLoadedUrl)
        // The title is read from browser, which openPage has just set to the newly opened
        // activity.
        assertEquals("Ward", browser.findViewById<com.tortalix.libbase.base.view.CustomBar>(R.id.custom_bar)!!.title.text.toString())
    }

    // J-51 fileupload: the page's picture goes to its api; winning.localFile gives the page the stored file's address
    @Test
    fun j51_fileUploadGivesThePageTheFileAddress() {
        // The server started here gives the base URL that the uploaded file's address must begin
        // with.
        val server = StandInServer.start(0)
        AppRepository.initBaseUrl(server)
        val web = openPage()
        // imageBase64 carries the picture's data and a name, and api the upload path; the answer
        // comes later as a message to the page, not as a callback reply.
        web.pageCalls("winning.fileupload", """{"imageBase64":{"data":"iVBORw0KGgo=","uri":"a.png"},"api":"/file/upload"}""", answered = false)
        // Earlier messages are skipped until one has JSON data whose inner data object reports
        // status success.
        val file = awaitValue {
            val js = shadowOf(web).lastEvaluatedJavascript.takeIf { it.startsWith("WebViewJavascriptBridge._handleMessageFromNative(") }
            val message = js?.let { JSONObject(JSONTokener(it.removePrefix("WebViewJavascriptBridge._handleMessageFromNative(").removeSuffix(");")).nextValue() as String) }
            message?.optString("data")?.takeIf { it.startsWith("{") }?.let { JSONObject(it).getJSONObject("data") }?.takeIf { it.optString("status") == "success" }
        }
        // The stored file's address lies under files/uploads/ on the server's base URL.
        assertTrue(file.getString("url"), file.getString("url").startsWith("${server}files/uploads/"))
        StandInServer.stop()
    }

    // J-52: a reply over 512 Ki chars (winning.storeget of a big stored value) reaches the page as a
    // marker; the page takes the text once through BigDataBridge
    @Test
    fun j52_largeReplyGoesThroughBigDataBridge() {
        // 600000 chars is above the 512 Ki limit of 524288 chars, so the reply has to go through
        // BigDataBridge.
        val big = "x".repeat(600_000)
        SharePreferenceUtil.putSync("bigValue", big)
        val web = openPage()
        // storeget answers with a marker instead of the value: __largeDataRef__ true and a key for
        // the text.
        val marker = JSONObject(web.pageCalls("winning.storeget", """{"key":"bigValue"}""").getString("responseData"))
        assertTrue(marker.getBoolean("__largeDataRef__"))
        // BigDataBridge is a JavaScript interface on the web view; getLargeData returns the text
        // for its key once and an empty string after that, so the text is held only until it is
        // read.
        val reader = shadowOf(web).getJavascriptInterface("BigDataBridge") as BridgeWebView.LargeDataReader
        assertEquals(big, reader.getLargeData(marker.getString("__largeDataKey__")))
        assertEquals("", reader.getLargeData(marker.getString("__largeDataKey__")))
        SharePreferenceUtil.clear("bigValue")
    }

    // J-53: winning.playVideo opens VideoActivity with the url, which plays it full screen
    @Test
    fun j53_playVideoOpensThePlayer() {
        val url = "http://127.0.0.1/v.mp4"
        openPage().pageCalls("winning.playVideo", """{"url":"$url"}""", answered = false)
        val intent = shadowOf(browser).nextStartedActivity
        assertEquals(VideoActivity::class.java.name, intent.component?.className)
        val video = Robolectric.buildActivity(VideoActivity::class.java, intent).setup().get()
        val player = video.findViewById<VideoView>(R.id.video)!!
        assertEquals(url, player.url)
        assertTrue(player.isFullScreen)
        // After setup the player is already full screen and in STATE_PLAYING with the page's URL.
        assertEquals(VideoView.STATE_PLAYING, player.currentPlayState)
    }

    // J-54: winning.scan opens ScanHwActivity; the code its (stand-in) camera reads goes back to the page
    @Test
    fun j54_scannedCodeReachesThePage() {
        val web = openPage()
        web.pageCalls("winning.scan", """{"title":"scan"}""", answered = false)
        // scan is started for a result, so the request keeps the intent that the result is later
        // delivered against.
        val request = shadowOf(browser).nextStartedActivityForResult
        assertEquals(ScanHwActivity::class.java.name, request.intent.component?.className)
        // Camera and location permissions are granted before ScanHwActivity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val scan = Robolectric.buildActivity(ScanHwActivity::class.java, request.intent).setup().get()
        // the location button offers the hospital near this position (looked up on the cloud host), with a collection before the fix
        SharePreferenceUtil.putSync("CLOUDURL", StandInServer.baseUrl())
        // A last known GPS fix at longitude 120.15, latitude 30.28 is the position the location
        // button looks up on the host stored in CLOUDURL.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { longitude = 120.15; latitude = 30.28 })
        scan.findViewById<View>(R.id.location)!!.performClick()
        System.gc()
        // Waits for an AlertDialog titled 定位, whose message must name the hospital found for that
        // position.
        val located = awaitValue { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { shadowOf(it).title == "定位" } }
        assertTrue(shadowOf(located).message.contains("示例第二医院"))
        located.dismiss()
        // The scanner view is the first child of layout_fr, and deliver hands it a scan result as
        // the camera would.
        val camera = scan.findViewById<android.view.ViewGroup>(R.id.layout_fr)!!.getChildAt(0) as RemoteView
        camera.deliver(HmsScan("WARD-12"))
        shadowOf(Looper.getMainLooper()).idle()
        // The scan's result code and intent are passed back to browser by hand, because
        // Robolectric does not return results between activities itself.
        shadowOf(browser).receiveResult(request.intent, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        val js = shadowOf(web).lastEvaluatedJavascript
        val reply = JSONObject(JSONTokener(js.removePrefix("WebViewJavascriptBridge._handleMessageFromNative(").removeSuffix(");")).nextValue() as String)
        // The reply's responseData is JSON holding status success and the scanned text.
        val data = JSONObject(reply.getString("responseData"))
        assertEquals("success", data.getString("status"))
        assertEquals("WARD-12", data.getString("text"))
    }
}
