/*
 * Streams Server-Sent Events over OkHttp and forwards each stream callback to a caller-supplied
 * SSEListener. Callers must run init() first, which builds the shared OkHttpClient, and then
 * connect(), which builds a GET or POST request with event-stream headers and opens an
 * EventSource. Only the most recent EventSource is kept: each connect cancels the previous one,
 * and disconnect cancels and drops it. The listener field is overwritten on every connect and read
 * inside each callback.
 */
package com.tortalix.libmmcpapi.api.websocket

import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libmmcpapi.api.util.jsonToRequestBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import okhttp3.sse.EventSources
import java.util.concurrent.TimeUnit

/**
 * SSE客户端类
 * 用于处理Server-Sent Events连接
 */
class SSEClient {
    // OkHttp客户端
    private var client: OkHttpClient? = null
    
    // EventSource对象，用于管理SSE连接
    private var eventSource: EventSource? = null
    
    // SSE事件监听器
    private var mListener: SSEListener? = null

    /**
     * SSE连接配置数据类
     * @param method 请求方法，默认为GET
     * @param body 请求体，可选
     * @param headers 请求头，默认为空Map
     */
    data class SSEConfig(
        var method: String = "GET",
        var body: String? = null,
        var headers: Map<String, Any> = emptyMap()
    )

    /**
     * SSE事件监听器接口
     * 定义SSE连接的各种事件回调
     */
    interface SSEListener {
        fun open()     // 连接打开
        fun event(data: String)  // 接收到数据
        fun close()    // 连接关闭
        fun error(code: Int, message: String)  // 发生错误
    }

    /**
     * 连接到SSE服务器
     * @param url SSE服务器地址
     * @param config SSE连接配置
     * @param listener SSE事件监听器
     * @throws IllegalStateException 如果SSE客户端未初始化
     */
    fun connect(url: String, config: SSEConfig, listener: SSEListener) {
        if (client == null) {
            throw IllegalStateException("SSEClient not initialized. Call init() first.")
        }
        // The listener is stored before the source opens, because every callback below reads
        // mListener when it fires.
        this.mListener = listener

        val requestBuilder = Request.Builder().url(url)
        // The method check ignores case, so "post" and "Post" also send a POST. Any other method,
        // such as "PUT", falls through to a GET.
        if (config.method.uppercase() == "POST") {
            val requestBody = config.body?.let { jsonToRequestBody(it) }
            // With no body, POST still needs a RequestBody, so a zero-length body with no media
            // type is sent instead.
            val effectiveRequestBody = requestBody ?: "".toByteArray()
                .toRequestBody(null, 0, 0)
            requestBuilder.post(effectiveRequestBody)
        } else {
            requestBuilder.get()
        }
        // addHeader appends rather than replaces, so a caller header "Accept" added below ends up
        // as a second Accept value next to text/event-stream.
        requestBuilder.addHeader("Accept", "text/event-stream")
            .addHeader("Cache-Control", "no-cache")

        config.headers.forEach { (key, value) ->
            value?.let { requestBuilder.addHeader(key, it.toString()) }
        }

        // Any stream left from an earlier connect is cancelled first, so only one EventSource is
        // held at a time.
        eventSource?.cancel()
        // client was checked for null at the top of connect.
        val factory = EventSources.createFactory(client!!)
        eventSource = factory.newEventSource(requestBuilder.build(), object : EventSourceListener() {
            override fun onOpen(eventSource: EventSource, response: Response) {
                super.onOpen(eventSource, response)
                XLog.d("SSE onOpen", LogTag.OTHER)
                mListener?.open()
            }

            override fun onEvent(eventSource: EventSource, id: String?, type: String?, data: String) {
                super.onEvent(eventSource, id, type, data)
                XLog.d("SSE Event: $data", LogTag.OTHER)
                mListener?.event(data)
            }

            // When no HTTP response exists, for example on a connect timeout, the code falls back
            // to 0. The message falls back to the throwable's message, and then to an empty
            // string.
            override fun onFailure(eventSource: EventSource, t: Throwable?, response: Response?) {
                super.onFailure(eventSource, t, response)
                XLog.d("SSE error${response?.code}${response?.message}", LogTag.OTHER)
                mListener?.error(
                    response?.code ?: 0,
                    response?.message ?: t?.message ?: ""
                )
            }

            override fun onClosed(eventSource: EventSource) {
                super.onClosed(eventSource)
                XLog.d("SSE onClosed", LogTag.OTHER)
                mListener?.close()
            }
        })
    }

    /**
     * 断开SSE连接
     */
    fun disconnect() {
        // Clearing the field means a later disconnect or connect has nothing left to cancel.
        eventSource?.cancel()
        eventSource = null
    }

    /**
     * 初始化SSE客户端
     * 配置OkHttpClient的连接和读取超时时间
     */
    fun init() {
        // Each init builds a fresh client, and only sources created after that use it.
        client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(0, TimeUnit.MILLISECONDS)  // SSE需要无限期读取
            .build()
    }
}
