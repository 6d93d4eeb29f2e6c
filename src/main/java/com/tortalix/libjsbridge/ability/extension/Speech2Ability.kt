/*
 * Provides a hold-to-talk, real-time speech-to-text ability for the web bridge. A page call
 * decides whether a floating microphone button sits at the bottom of the page or above the soft
 * keyboard, and a touch hook on the host activity turns each press and release into one recording
 * session. While the finger is down, RecordUtil audio chunks are streamed over an OkHttp
 * WebSocket, after a single start frame carrying the page's ext JSON; release sends an end frame
 * and closes the socket. Server results are merged in textCache and sent to the page as
 * speechRealTimeText events, and press outcomes go out as speechRealTimeStatus events. The
 * handler, the keyboard listener and the static touch callback all share the mutable fields below,
 * and initState must run first to create the overlay.
 */
package com.tortalix.libjsbridge.ability.extension

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebViewClient
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.lifecycleScope

import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.util.DeviceUtil
import com.tortalix.libbase.base.util.dpToPx
import com.tortalix.libbase.base.util.getBooleanOrNull
import com.tortalix.libbase.base.util.getIntOrDefault
import com.tortalix.libbase.base.util.getStringOrDefault
import com.tortalix.libbase.base.util.getStringOrNull
import com.tortalix.libbase.base.util.parseJson
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libbase.base.util.toJsonObject
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.libjsbridge.R
import com.tortalix.libjsbridge.WebFragment
import com.tortalix.libjsbridge.ability.parent.Ability
import com.tortalix.libjsbridge.databinding.LayoutRealtimeSpeechBinding
import com.tortalix.libjsbridge.jsbridge.CallBackFunction
import com.tortalix.libjsbridge.util.RecordUtil
import com.tortalix.libmmcpapi.api.util.SSLSocketHelper

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import okio.ByteString.Companion.toByteString

/**
 * 实时语音转文字
 */
@SuppressLint("ClickableViewAccessibility")
class Speech2Ability(web: WebFragment) : Ability(web) {

    /**
     * Bridge name under which page calls are routed to handler.
     */
    override fun getType() = "winning.speechRealTime"

    /**
     * The client is built only when connectWebSocket first reads okHttpClient.
     */
    private val okHttpClientDelegate = lazy { createOkHttpClient() }
    private val okHttpClient by okHttpClientDelegate

    /**
     * Overlay views; this stays null unless initState found a FrameLayout root, so every use goes
     * through safe calls.
     */
    private var speechBinding: LayoutRealtimeSpeechBinding? = null
    /**
     * Raw ext JSON from an action 1 call; it becomes the body of the start frame, with type set to
     * start.
     */
    private var extStr: String? = null
    private var webSocketListener: WebSocketListener? = null
    private var recordUtil: RecordUtil? = null;
    /**
     * Echoed back in every event so the page can match events to the call that configured them.
     */
    private var tag: String = ""
    /**
     * In full-page mode, decides whether a press records or only shows the tips.
     */
    private var enableSpeech = false
    private var keyboardSpeech = false
    /**
     * True from an accepted press until its release; showTips also reads it to show new tips at
     * once.
     */
    private var onSpeaking = false
    private var tips: String? = ""
    /**
     * Set when the keyboard opens in full-page mode, so that closing the keyboard moves the button
     * back to the bottom.
     */
    private var waitBottom: Boolean = false
    private var wholePageSpeech: Boolean = false
    /**
     * Set by each connectWebSocket; the first audio chunk clears it and sends the start frame
     * before any audio.
     */
    private var waitStart = false
    /**
     * One-shot flag from action 1 in keyboard mode; the keyboard listener uses it to raise the
     * button once.
     */
    private var waitKeyboard: Boolean = false
    /**
     * Holds the fixed text segments of the current utterance; it is cleared on each accepted press
     * and when an end message arrives.
     */
    private var textCache = StringBuilder()
    private var isKeyboardShow = false
    /**
     * Press timestamp; a release less than 1000 ms later is rejected as too short.
     */
    private var actionDownTime = 0L
    /**
     * Current socket, or null when there is none; a null value makes the next accepted press
     * connect.
     */
    private var mWebSocket: WebSocket? = null
    /**
     * Built once and reused, so later changes to webModel do not change the URL.
     */
    private var request: Request? = null
    /**
     * Makes initTipsWebView configure the tips WebView only once.
     */
    private var isTipsWebViewReady = false;

    override fun initState() {
        super.initState()
        // The overlay is added only when the activity root is a FrameLayout; the keyboard listener
        // is registered in either case.
        web.baseActivity.vBinding.root.apply {
            if (this is FrameLayout) {
                speechBinding = LayoutRealtimeSpeechBinding.inflate(LayoutInflater.from(web.requireContext()))
                addView(
                    speechBinding?.root,
                    FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
                )
                // The overlay starts hidden and cannot take focus, so it does not take input focus
                // away from the page's fields.
                speechBinding!!.root.run {
                    visibility = View.GONE
                    isFocusable = false
                    isFocusableInTouchMode = false
                }
                speechBinding!!.viewRSS.visibility = View.GONE
                speechBinding!!.viewTips.visibility = View.GONE
            }
            web.baseActivity.registerPanelStateListener = { height ->
                onKeyboardHeightChanged(this, this@Speech2Ability, height)
            }
        }
    }

    /**
     * Unhooks both activity callbacks so they no longer reach this ability, stops recording, and
     * closes any open socket with the normal-closure code.
     */
    override fun clearState() {
        super.clearState()
        web.baseActivity.apply {
            customTouchDeal = null
            registerPanelStateListener = null
        }
        recordUtil?.clear()
        textCache.clear()
        mWebSocket?.run {
            close(1000, "")
            mWebSocket = null
        }
    }

    override fun handler(data: String, type: String, function: CallBackFunction) {
        // The recorder is created on the first call and reused after that.
        if (recordUtil == null) {
            recordUtil = RecordUtil(web.baseActivity)
        }
        XLog.d("winning.speechRealTime参数：\n$data", LogTag.OTHER)
        try {
            val jsonObject = data.toJsonObject()
            // 保存tag
            tag = jsonObject.getStringOrDefault("tag")
            // Flags change only when both keys are present. For example,
            // {"action":1,"softKeyboard":0} sets enableSpeech and wholePageSpeech, so the final
            // block shows the button at the bottom and installs the touch hook.
            if (jsonObject.has("action") && jsonObject.has("softKeyboard")) {
                when (jsonObject.getIntOrDefault("action")) {
                    1 -> {
                        // Keyboard mode does not show the button here; onKeyboardHeightChanged
                        // raises it once the keyboard is detected.
                        if (jsonObject.getIntOrDefault("softKeyboard") == 1) {
                            // 软键盘打开
                            keyboardSpeech = true
                            // 键盘弹出后显示语音
                            waitKeyboard = true
                        } else if (jsonObject.getIntOrDefault("softKeyboard") == 0) {
                            // 全屏
                            enableSpeech = true
                            wholePageSpeech = true
                        }
                        extStr = jsonObject.getStringOrNull("ext")
                    }
                    // In full-page mode this clears wholePageSpeech, so the block at the end hides
                    // the button.
                    2 -> {
                        if (jsonObject.getIntOrDefault("softKeyboard") == 1) {
                            // 软键盘关闭
                            keyboardSpeech = false
                        } else if (jsonObject.getIntOrDefault("softKeyboard") == 0) {
                            // 全屏
                            wholePageSpeech = false
                            enableSpeech = true
                        }
                    }
                    // The full-page button stays, but with enableSpeech false a press only shows
                    // the tips.
                    4 -> {
                        if (jsonObject.getIntOrDefault("softKeyboard") == 0) {
                            // 全屏
                            wholePageSpeech = true
                            enableSpeech = false
                        }
                    }
                }
                // Action 3 changes no flags but still updates the tips. Action 2 and any other
                // value clear them.
                if (listOf(1, 3, 4).contains(jsonObject.getIntOrDefault("action"))) {
                    showTips(jsonObject.getStringOrNull("tips"))
                } else {
                    showTips(null)
                }
            }
        } catch (e: Exception) {
        }
        // This runs on every call, even after a parse failure, and applies the current flags.
        // Hiding the button also sends an end frame if the overlay was visible.
        if (wholePageSpeech) {
            showSpeechImage(true, 0)
            setCustomTouchDeal()
        } else {
            showSpeechImage(false)
            setCustomTouchDeal(false)
        }
    }

    /**
     * 初始化Tips的WebView
     */
    @SuppressLint("JavascriptInterface")
    private fun initTipsWebView(){
        if (!isTipsWebViewReady) {
            // The flag is set before the posted setup runs, so repeated showTips calls do not
            // queue setup twice.
            isTipsWebViewReady = true;
            speechBinding?.root?.post {
                speechBinding?.viewTips?.apply {
                    clearCache(true)
                    // 缩放
                    setInitialScale(1)
                    webChromeClient = WebChromeClient()
                    webViewClient = WebViewClient()
                    with(settings) {
                        // 允许http和https混合
                        mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                        // 可以读取文件
                        allowFileAccess = true
                        // 数据存储
                        databaseEnabled = true
                        domStorageEnabled = true
                        // 脚本支持
                        javaScriptEnabled = true
                        // 禁止缩放
                        builtInZoomControls = false
                        // 自适应屏幕
                        useWideViewPort = true
                        loadWithOverviewMode = true
                        // 排列布局
                        layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
                    }
                }
            }
        }
    }

    /**
     * 自定义屏幕触摸事件
     */
    private fun setCustomTouchDeal(enable: Boolean = true) {
        // Hooks are changed on the UI thread through post. If the overlay root is missing, the
        // disable path returns without clearing the hook.
        if (!enable) {
            speechBinding?.root?.post {
                try {
                    web.baseActivity.customTouchDeal = null
                } catch (e: Exception) {
                }
            } ?: return
            return
        }
        speechBinding?.ivSpeech?.let { ivSpeech ->
            ivSpeech.post {
                // Each call replaces the previous hook. The lambda captures this ImageView, and
                // onSpeechTouch hit-tests against it.
                web.baseActivity.customTouchDeal = { motionEvent ->
                    onSpeechTouch(ivSpeech, this, motionEvent)
                }
            }
        }
    }

    /**
     * 软键盘高度监听处理
     */
    private fun onKeyboardHeightChanged(v: View, ability: Speech2Ability, height: Int) {
        // The gap between the view height and the reported height counts as a keyboard when it is
        // over 15% of the view. Example: a view 2000 tall with a reported 1200 gives 800, which is
        // over 300, so the keyboard is shown. A reported 1900 gives 100 and counts as closed.
        val keypadHeight = v.height - height
        if (keypadHeight > v.height * 0.15) {
            // 软键盘弹出
            if (wholePageSpeech) {
                waitBottom = true
            }
            isKeyboardShow = true
            if (speechBinding?.root == null) {
                return
            }
            web.lifecycleScope.launch {
                // After 500 ms, a pending keyboard-mode request places the button with a bottom
                // margin of keypadHeight minus 50 dp. Because that margin is positive,
                // showSpeechImage uses the raised layout.
                delay(500)
                if (waitKeyboard && keyboardSpeech) {
                    waitKeyboard = false
                    ability.showSpeechImage(true, keypadHeight - ability.web.baseActivity.dpToPx(50))
                    ability.setCustomTouchDeal()
                }
            }
        } else {
            // On close, full-page mode restores the bottom button only if waitBottom was set while
            // the keyboard was open. Keyboard mode hides the button.
            isKeyboardShow = false
            if (wholePageSpeech) {
                if (waitBottom) {
                    waitBottom = false
                    ability.showSpeechImage(true, 0)
                    ability.setCustomTouchDeal(true)
                }
            } else {
                ability.showSpeechImage(false)
                ability.setCustomTouchDeal(false)
            }
        }
    }

    /**
     * tips设定
     */
    private fun showTips(webText: String?) {
        // The stored value lets onSpeechTouch decide whether to show tips. Null or empty input
        // hides the tips view.
        tips = webText
        speechBinding?.root?.post {
            if (webText.isNullOrEmpty()) {
                speechBinding?.viewTips?.visibility = View.GONE
                return@post
            }
            initTipsWebView()
            speechBinding?.viewTips?.loadDataWithBaseURL(null, webText, "text/html", "UTF-8", null)
            web.lifecycleScope.launch {
                delay(300)
                // After 300 ms the page's scrollHeight comes back as a string. The view grows to
                // 110% of it if it is shorter, and it never shrinks. Example: "200" with a
                // 150-high view sets the height to 220.
                speechBinding?.viewTips?.evaluateJavascript("javascript:document.body.scrollHeight;") {
                    if (it == null || it.isEmpty()) {
                        return@evaluateJavascript
                    }
                    web.lifecycleScope.launch {
                        XLog.d("监听高度变化=" + it, LogTag.OTHER)
                        try {
                            // A non-numeric result makes toInt throw, which the catch absorbs,
                            // leaving the height unchanged.
                            val viewTips = speechBinding?.viewTips ?: return@launch
                            if (viewTips.height < (it.toInt() * 1.1).toInt()) {
                                val layoutParams = viewTips.layoutParams
                                layoutParams?.height = (it.toInt() * 1.1).toInt()
                                viewTips.layoutParams = layoutParams
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            }
            // During a press the new tips appear at once; otherwise they appear on the next press.
            if (onSpeaking) {
                speechBinding?.viewTips?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 设置语音图标、背景图位置
     */
    private fun showSpeechImage(show: Boolean, margin: Int = 0) {
        // A margin of 0 gives the bottom layout: 50x50 dp, the second drawable, and vDark hidden.
        // A positive margin lifts the overlay by that amount and uses 96x50 dp, the first
        // drawable, and vDark shown.
        if (show) {
            speechBinding?.tvMemo?.visibility = View.GONE
            speechBinding?.apply {

                vDark.visibility = if (margin == 0) View.GONE else View.VISIBLE
                (root.layoutParams as? FrameLayout.LayoutParams)?.apply {
                    setMargins(0, 0, 0, margin)
                    root.layoutParams = this
                }
                root.visibility = View.VISIBLE
                val layoutParams = ivSpeech.layoutParams
                if (margin > 0) {
                    layoutParams.run {
                        height = web.baseActivity.dpToPx(50)
                        width = web.baseActivity.dpToPx(96)
                    }
                    ivSpeech.setImageResource(R.drawable.speech_ability_1)
                } else {
                    layoutParams.run {
                        height = web.baseActivity.dpToPx(50)
                        width = web.baseActivity.dpToPx(50)
                    }
                    ivSpeech.setImageResource(R.drawable.speech_ability_2)
                }
                ivSpeech.layoutParams = layoutParams

                // 若有setCustomTouchDeal视为更新位置
                setCustomTouchDeal()
            }
            speechBinding?.root?.visibility = View.VISIBLE
        } else {
            // An end frame is sent only when a visible overlay is being hidden, and only if a
            // socket is open.
            if (speechBinding?.root != null && speechBinding?.root!!.visibility == View.VISIBLE) {
                mWebSocket?.send(
                    mapOf(
                        "type" to "end",
                    ).toJson()
                )
            }
            speechBinding?.root?.visibility = View.GONE
        }
    }

    // 建立WebSocket
    private fun connectWebSocket() {
        // The listener and request are created once and shared by every later connection.
        if (webSocketListener == null) {
            webSocketListener = object : WebSocketListener() {
                // The field is cleared without checking which socket failed, so the next press
                // reconnects. The toast runs on the UI thread through lifecycleScope.
                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                    super.onFailure(webSocket, t, response)
                    mWebSocket = null
                    web.lifecycleScope.launch {
                        ToastManager.showToast(web, "网络异常", ToastManager.ToastType.FAIL)
                    }
                    XLog.d("onFailure=" + t.message + "," + response, LogTag.OTHER)
                }

                override fun onOpen(webSocket: WebSocket, response: Response) {
                    super.onOpen(webSocket, response)
                    XLog.d("onOpen=" + response.code + "," + response.message, LogTag.OTHER)
                    // The socket and waitStart are set when the connection is requested, so
                    // audio sent before the upgrade is queued behind the start frame.
                }

                // Only messages with text, type and end are used. A fixed segment joins the cache;
                // any other segment is shown after the cache without being stored. Example: cache
                // "Hello " plus a partial "wor" sends "Hello wor". A fixed "world" then makes the
                // cache "Hello world" and sends that.
                override fun onMessage(webSocket: WebSocket, text: String) {
                    super.onMessage(webSocket, text)
                    XLog.d("onMessage=$text", LogTag.OTHER)
                    val jsonObject = text.toJsonObject()
                    if (jsonObject.has("text") && jsonObject.has("type") && jsonObject.has("end")) {
                        var textThis = jsonObject.getStringOrDefault("text")
                        if (jsonObject.getStringOrDefault("type") == "fixed") {
                            // 最终文字，暂存取消暂时文字
                            textCache.append(textThis)
                            textThis = ""
                        }
                        web.lifecycleScope.launch {
                            val eventJS = mapOf("text" to "$textCache$textThis", "tag" to tag).toJson().parseJson()
                            web.sendEvent(eventJS, "speechRealTimeText")
                            XLog.d("sendEvent=$textCache$textThis", LogTag.OTHER)
                            // 收到结束标记时关闭连接
                            if (jsonObject.getBooleanOrNull("end") == true) {
                                webSocket.close(1000, "")
                                if (mWebSocket == null || mWebSocket == webSocket) {
                                    textCache.clear()
                                    mWebSocket = null
                                }
                            }
                        }
                    }
                }

                override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                    super.onClosed(webSocket, code, reason)
                    XLog.d("onClosed=" + code + "," + reason, LogTag.OTHER)
                    // This socket is forgotten only if it is still the current one.
                    if (mWebSocket == webSocket) {
                        mWebSocket = null
                    }
                }
            }
        }
        if (request == null) {
            request = Request.Builder().get()
                .url(
                    "${
                        web.webModel.baseUrl.replace("http:", "ws:").replace("https:", "wss:")
                    }/api/socket/sound/${web.webModel.groupOrgId}/${web.webModel.regionOrgId}/${DeviceUtil.getDeviceId()}/websocket"
                ).build()
        }
        // Setting waitStart on every connect gives each new socket its own start frame.
        waitStart = true
        mWebSocket = okHttpClient.newWebSocket(request!!, webSocketListener!!)
    }

    companion object {

        /**
         * 触摸事件
         */
        private fun onSpeechTouch(view: AppCompatImageView, ability: Speech2Ability, motionEvent: MotionEvent?): Boolean {
            if (view.visibility == View.GONE) {
                return false
            }
            if (motionEvent == null) {
                return false
            }
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    val location = IntArray(2)
                    view.getLocationOnScreen(location)
                    // The press must lie strictly inside the button's on-screen rectangle. Edge
                    // pixels do not count.
                    if (motionEvent.getX() > location[0] && motionEvent.getX() < location[0] + view.width && motionEvent.getY() > location[1] && motionEvent.getY() < location[1] + view.height) {
                        // A press records in full-page mode when enableSpeech is true, and in
                        // keyboard mode while the keyboard is shown.
                        if (ability.enableSpeech || ability.isKeyboardShow) {
                            // 允许语音
                            ability.textCache.clear()
                            // 保存按下时间
                            ability.actionDownTime = System.currentTimeMillis()
                            // 上滑取消提示
                            ability.speechBinding?.tvMemo?.let {
                                it.visibility = View.VISIBLE
                                it.text = "上滑取消"
                            }
                            ability.onSpeaking = true
                            // 蒙板显示tips
                            if (!ability.tips.isNullOrEmpty()) {
                                ability.speechBinding?.viewTips?.visibility = View.VISIBLE
                            }
                            if (ability.wholePageSpeech) {
                                // 显示底部半透明背景
                                ability.speechBinding?.vBottomBg?.visibility = View.VISIBLE
                            }
                            // 开始录音
                            XLog.d("开始录音", LogTag.OTHER)
                            // If a socket already exists it is reused, and no new start frame is
                            // sent because waitStart stays false.
                            if (ability.mWebSocket == null) {
                                ability.connectWebSocket()
                            }
                            ability.speechBinding?.viewRSS?.visibility = View.VISIBLE
                            if (!ability.isKeyboardShow) {
                                ability.speechBinding?.viewTips?.visibility = View.VISIBLE
                            }
                            ability.recordUtil?.startRecord(
                                recordSoundSizeListener = { volume ->
                                    ability.speechBinding?.viewRSS?.setVolume(volume)
                                },
                                recordDataListener = { bytes ->
                                    if (ability.waitStart) {
                                        // 第一次发送时附加ext字段
                                        ability.waitStart = false
                                        val paramsMap = ability.extStr.toJsonObject()
                                        paramsMap.addProperty("type", "start")
                                        ability.mWebSocket?.send(paramsMap.toJson())
                                    }
                                    ability.mWebSocket?.send(bytes.toByteString())
                                }
                            )
                            // Status 1 tells the page that recording has started.
                            ability.web.sendEvent(mapOf("status" to 1, "tag" to ability.tag).toJson().parseJson(), "speechRealTimeStatus")
                            return true
                        } else {
                            // 不允许语音
                            ability.speechBinding?.tvMemo?.visibility = View.GONE
                            ability.speechBinding?.viewRSS?.visibility = View.GONE
                            // 蒙板显示tips
                            ability.speechBinding?.vBottomBg?.visibility = View.VISIBLE
                            ability.speechBinding?.viewTips?.visibility = View.VISIBLE
                            return true
                        }
                    }
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (!ability.enableSpeech && !ability.isKeyboardShow) {
                        ability.speechBinding?.vBottomBg?.visibility = View.GONE
                        ability.speechBinding?.viewTips?.visibility = View.GONE
                    }
                    // Every active session stops recording, sends end, and closes its socket on
                    // release. The release position and timing are then checked in order.
                    if (ability.onSpeaking) {
                        ability.onSpeaking = false
                        // 隐藏底部半透明背景
                        ability.speechBinding?.vBottomBg?.visibility = View.GONE
                        ability.speechBinding?.viewTips?.visibility = View.GONE
                        ability.speechBinding?.viewRSS?.visibility = View.GONE
                        ability.recordUtil?.stopRecord()
                        ability.mWebSocket?.send(
                            mapOf(
                                "type" to "end",
                            ).toJson()
                        )
                        ability.mWebSocket?.close(1000, "")
                        ability.mWebSocket = null

                        val location = IntArray(2)
                        view.getLocationOnScreen(location)
                        // A release above 75% of the button's screen top counts as a cancel.
                        // Example: with the button top at 1600, any release with y under 1200
                        // sends status 3 after 800 ms.
                        if (motionEvent.getY() < location[1] * 0.75) {
                            ability.speechBinding?.tvMemo?.visibility = View.GONE
                            ability.web.lifecycleScope.launch {
                                delay(800)
                                ability.web.sendEvent(
                                    mapOf(
                                        "status" to 3,
                                        "tag" to ability.tag
                                    ).toJson().parseJson(), "speechRealTimeStatus"
                                )
                            }
                            return true
                        }
                        // Otherwise, a press shorter than 1000 ms shows the hint and sends status
                        // 4 immediately.
                        if (System.currentTimeMillis() - ability.actionDownTime < 1000) {
                            ability.speechBinding?.tvMemo?.let {
                                it.visibility = View.VISIBLE
                                it.text = "说话时间太短，请长按说话"
                            }
                            ability.web.lifecycleScope.launch {
                                ability.web.sendEvent(
                                    mapOf(
                                        "status" to 4,
                                        "tag" to ability.tag
                                    ).toJson().parseJson(), "speechRealTimeStatus"
                                )
                            }
                            return true
                        }
                        // 先延时发event，后收起键盘
                        ability.speechBinding?.tvMemo?.visibility = View.GONE
                        // A normal finish sends status 2 after 800 ms, and only then dismisses the
                        // input panel.
                        ability.web.lifecycleScope.launch {
                            delay(800)
                            ability.web.sendEvent(
                                mapOf(
                                    "status" to 2,
                                    "tag" to ability.tag
                                ).toJson().parseJson(), "speechRealTimeStatus"
                            )
                            ability.web.baseActivity.dismissInputPanel(true)
                        }
                        return true
                    }
                }
            }
            return false
        }

        /**
         * 创建WebSocket使用的OkHttpClient
         */
        private fun createOkHttpClient(): OkHttpClient {
            // The client uses the socket factory from SSLSocketHelper together with the first
            // trust manager it returns.
            return OkHttpClient().newBuilder().sslSocketFactory(
                    SSLSocketHelper.getSSLSocketFactory(), SSLSocketHelper.getTrustManager().first()
                ).build()
        }
    }
}
