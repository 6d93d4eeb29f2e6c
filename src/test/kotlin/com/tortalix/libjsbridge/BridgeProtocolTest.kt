package com.tortalix.libjsbridge

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import com.google.gson.JsonObject
import com.tortalix.libjsbridge.ui.IUIHandler
import com.tortalix.libjsbridge.webclient.XWebClient
import org.robolectric.RuntimeEnvironment
import com.tortalix.libjsbridge.view.MyWebView
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URLEncoder

/**
 * The page side of the bridge as the injected script drives it: it signals yy://__QUEUE_MESSAGE__/,
 * native asks for the queue, the page hands it over as yy://return/_fetchQueue/<messages>, and the
 * reply comes back through WebViewJavascriptBridge._handleMessageFromNative.
 */
@RunWith(RobolectricTestRunner::class)
class BridgeProtocolTest {
    private lateinit var web: MyWebView
    private lateinit var client: WebViewClient
    private var finished: String? = null

    /** The page's UI as the web client reports to it (WebUIHandler in the app). */
    private val ui = object : IUIHandler {
        override fun customTitle(json: JsonObject) {}
        override fun setErrorTitle(title: String) {}
        override fun showCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {}
        override fun hideCustomView() {}
        override fun error() {}
        override fun loadFinish(url: String?) { finished = url }
        override fun release() {}
        override fun startLoading() {}
    }

    @Before
    fun setUp() {
        // as WebFragment sets up fragment_web's MyWebView
        web = MyWebView(RuntimeEnvironment.getApplication())
        web.webViewClient = XWebClient(ui, web)
        client = shadowOf(web).webViewClient
        client.onPageFinished(web, "file:///android_asset/empty.html")
        assertEquals("file:///android_asset/empty.html", finished)
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("window.WebViewJavascriptBridge"))
    }

    /** The page calls handlerName with data and a callback; returns the message native sends back. */
    private fun pageCalls(handlerName: String, data: String): JSONObject {
        assertTrue(client.shouldOverrideUrlLoading(web, "yy://__QUEUE_MESSAGE__/"))
        assertEquals("WebViewJavascriptBridge._fetchQueue();", shadowOf(web).lastEvaluatedJavascript)
        val queue = JSONArray().put(JSONObject().put("handlerName", handlerName).put("data", data).put("callbackId", "cb_1_1"))
        val encoded = URLEncoder.encode(queue.toString(), "UTF-8").replace("+", "%20")
        assertTrue(client.shouldOverrideUrlLoading(web, "yy://return/_fetchQueue/$encoded"))
        val js = shadowOf(web).lastEvaluatedJavascript
        assertTrue(js, js.startsWith("WebViewJavascriptBridge._handleMessageFromNative("))
        val literal = js.removePrefix("WebViewJavascriptBridge._handleMessageFromNative(").removeSuffix(");")
        return JSONObject(JSONTokener(literal).nextValue() as String)
    }

    // J-51: a page's handler call reaches the registered handler and its reply comes back to the page's callback
    @Test
    fun handlerCallIsAnswered() {
        web.registerHandler("winning.pageParameters") { data, f -> f.onCallBack("""{"echo":$data}""") }
        val reply = pageCalls("winning.pageParameters", """{"a":"1 + 2 = 3%"}""")
        assertEquals("cb_1_1", reply.getString("responseId"))
        assertEquals("1 + 2 = 3%", JSONObject(reply.getString("responseData")).getJSONObject("echo").getString("a"))
    }

    // J-51: a name no ability registered (or after unRegisterAllHandler) still answers, with "{}"
    @Test
    fun unknownHandlerAnswersEmptyObject() {
        web.registerHandler("winning.toast") { _, f -> f.onCallBack("shown") }
        web.unRegisterAllHandler()
        val reply = pageCalls("winning.toast", "{}")
        assertEquals("{}", reply.getString("responseData"))
    }

    // J-52: native → page events sent before the page finished wait and go out with the injection
    @Test
    fun eventBeforeLoadIsSentAfterInjection() {
        val fresh = MyWebView(RuntimeEnvironment.getApplication())
        fresh.callHandler("winning.event", """{"name":"backAction"}""") {}
        assertEquals(null, shadowOf(fresh).lastEvaluatedJavascript)
        shadowOf(fresh).webViewClient.onPageFinished(fresh, "about:blank")
        val js = shadowOf(fresh).lastEvaluatedJavascript
        val literal = js.removePrefix("WebViewJavascriptBridge._handleMessageFromNative(").removeSuffix(");")
        val message = JSONObject(JSONTokener(literal).nextValue() as String)
        assertEquals("winning.event", message.getString("handlerName"))
        assertTrue(message.getString("callbackId").startsWith("JAVA_CB_"))
    }
}
