/*
 * Manages one OkHttp WebSocket connection and relays its events to an XWebSocketListener. The
 * manager itself is the OkHttp listener for every socket it opens. initWebSocket keeps the stored
 * Request when the URL and an open socket still match, and otherwise releases everything and
 * builds a new one; reconnect reuses that stored Request. Open, close and failure events are
 * posted to a main-thread coroutine scope, while text messages are passed on directly. mWebSocket
 * holds the socket that has opened, and mCurrentSocket holds the socket most recently requested.
 */
package com.tortalix.libmmcpapi.api.websocket

import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libmmcpapi.api.util.SSLSocketHelper
import com.tortalix.libmmcpapi.api.util.normalizeWebSocketUrl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import okhttp3.Headers.Companion.toHeaders
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import okio.ByteString.Companion.toByteString

class WebSocketManager: WebSocketListener() {
    /**
     * Built on first use with the helper's SSL socket factory and the first trust manager it
     * returns.
     */
    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient().newBuilder()
            .sslSocketFactory(SSLSocketHelper.getSSLSocketFactory(), SSLSocketHelper.getTrustManager().first())
            .build()
    }

    /**
     * A cancelled scope cannot launch again, so release replaces it with a new MainScope.
     */
    private var mainScope: CoroutineScope = MainScope()

    interface XWebSocketListener {
        fun onOpen()
        fun onMessage(message: String)
        fun onFailure()
        fun onClosed()
    }
    private var mWebSocketListener : XWebSocketListener? = null
    fun initWebSocket(websocketUrl: String, listener: XWebSocketListener?) {
        initWebSocket(websocketUrl, emptyMap<String, String>(), listener)
    }
    private var mWebSocket: WebSocket? = null
    /**
     * Used by onFailure to ignore failures from sockets that a newer request has replaced.
     */
    private var mCurrentSocket: WebSocket? = null
    fun initWebSocket(websocketUrl: String, header: Map<String, String>, listener: XWebSocketListener?) {
        XLog.d("WebSocket 初始化地址:$websocketUrl", LogTag.APP)
        val newWebUrl = websocketUrl.normalizeWebSocketUrl()
        val oldWebUrl = webRequest?.url.toString()
        // The Request is rebuilt when there is none, when the normalized URL differs from the
        // stored one, or when no socket is open. The new Request is built from the raw
        // websocketUrl.
        if(webRequest == null || oldWebUrl != newWebUrl || mWebSocket == null) {
            // release also clears the listener and cancels dispatcher calls, which is why the
            // listener is assigned after it.
            release()
            webRequest = Request.Builder()
                .get()
                .url(websocketUrl)
                .headers(header.toHeaders())
                .build()
        }
        this.mWebSocketListener = listener

        // An open socket is cancelled before the new one opens.
        mWebSocket?.cancel()
        mCurrentSocket = okHttpClient.newWebSocket(webRequest!!, this@WebSocketManager)
    }
    override fun onOpen(webSocket: WebSocket, response: Response) {
        super.onOpen(webSocket, response)
        XLog.d("WebSocket onOpen${response}", LogTag.APP)
        // This is the only place mWebSocket is set, so send() does nothing until the socket has
        // opened.
        this.mWebSocket = webSocket
        mainScope.launch {
            mWebSocketListener?.onOpen()
        }
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        super.onMessage(webSocket, text)
        XLog.d("WebSocket onMessageString${text}", LogTag.APP)
        // Called on OkHttp's thread, not through mainScope.
        mWebSocketListener?.onMessage(text)
    }

    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        super.onMessage(webSocket, bytes)
        // Binary frames are only logged and are not forwarded to the listener.
        XLog.d("WebSocket onMessageBytes${bytes}", LogTag.APP)
    }
    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        super.onClosing(webSocket, code, reason)
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        super.onClosed(webSocket, code, reason)
        XLog.d("WebSocket onClosed=${code},${reason}", LogTag.APP)
        this.mWebSocket = null
        // The listener is told only when the code is not 1000 and the reason differs from the one
        // disConnect(false) sends. For example, a close with code 1001 and reason "bye" notifies
        // the listener, while code 1000 with any reason does not.
        if (code != 1000 && reason != "主动关闭") {
            mainScope.launch {
                mWebSocketListener?.onClosed()
            }
        }
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        super.onFailure(webSocket, t, response)
        XLog.d("WebSocket onFailure${response?.code} ${response?.body?.source()} ${response?.request?.url} ${t.message}", LogTag.APP)
        // A failure from a superseded socket neither clears mWebSocket nor reaches the listener.
        if (webSocket !== mCurrentSocket) return
        this.mWebSocket = null
        mainScope.launch {
            mWebSocketListener?.onFailure()
        }
    }

    private var webRequest: Request? = null

    fun send(data: Any) {
        // A ByteArray is sent as a binary frame, a String as text, and anything else as its
        // toString() text. All of these are dropped when no socket is open.
        when (data) {
            is ByteArray -> mWebSocket?.send(data.toByteString())
            is String -> {
                XLog.d("WebSocket send=$data", LogTag.OTHER); mWebSocket?.send(data)
            }

            else -> mWebSocket?.send(data.toString())
        }
    }

    fun disConnect(immediately: Boolean = true) {
        // When true, cancel drops the socket at once. When false, a normal close with code 1000 is
        // sent, using the reason onClosed matches so the listener is not notified.
        if (immediately) {
            mWebSocket?.cancel()
        } else {
            mWebSocket?.close(1000,"主动关闭")
        }
    }

    fun reconnect() {
        // After release, webRequest is null, so this does nothing.
        webRequest?.let {
            mCurrentSocket = okHttpClient.newWebSocket(it, this@WebSocketManager)
        }
    }

    /**
     * disConnect must run before the fields are nulled, because it reaches the socket through
     * mWebSocket.
     */
    fun release() {
        // 先关闭连接
        disConnect()
        // 取消所有协程
        mainScope.cancel()
        mainScope = MainScope()
        // 取消 OkHttp 中的所有请求
        okHttpClient.dispatcher.cancelAll()
        webRequest = null
        mWebSocket = null
        mCurrentSocket = null
        mWebSocketListener=null

    }
}
