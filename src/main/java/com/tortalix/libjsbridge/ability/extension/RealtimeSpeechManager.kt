/*
 * Runs one realtime speech-recognition session: it opens a WebSocket, streams PCM from either a
 * WiNTALK device over BLE or the phone microphone, and forwards parsed results or errors to the
 * page as "RealtimeSpeechResult" events. Control starts in startRealtimeSpeech, continues in the
 * socket listener's onOpen (directly, or after an init_ack when config.jsonSendData is set), and
 * ends in stopRecordingInternal, or in sendEndAction followed by performFullStop. Device PCM goes
 * from notify to the converter and back through invoke. The atomic recording, paused and started
 * flags are shared by the caller, socket and BLE callbacks and decide which of them may act.
 */
package com.tortalix.libjsbridge.ability.extension

import android.Manifest
import androidx.lifecycle.lifecycleScope
import app.ble.BleConfig
import app.ble.DataCallback
import com.google.gson.JsonObject
import com.plugin.veltevex.bluetoothlib.bean.Frame
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.route.navigationActivity
import com.tortalix.libbase.base.util.parseJson
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libbase.base.util.toJsonObject
import com.tortalix.libjsbridge.WebFragment
import com.tortalix.libjsbridge.model.IPcmConverter
import com.tortalix.libjsbridge.util.RecordUtil
import com.tortalix.libjsbridge.util.SpeechText
import com.tortalix.libjsbridge.util.checkAudioPermission
import com.tortalix.libmmcpapi.api.websocket.WebSocketManager
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

/**
 * 实时语音识别管理器
 * 
 * 负责管理实时语音识别的完整生命周期，包括：
 * - WebSocket 连接管理
 * - PCM 音频采集（WiNTALK 硬控或手机录音）
 * - 音频数据传输
 * - 识别结果解析
 * - 录音状态控制（暂停/恢复/结束）
 * 
 * 使用说明：
 * 1. 创建实例时传入 WebFragment 和 RealtimeSpeechConfig
 * 2. 调用 startRealtimeSpeech 开始识别
 * 3. 调用 release 释放资源
 */
class RealtimeSpeechManager(
    private val webRef: WeakReference<WebFragment>,
    internal val config: RealtimeSpeechConfig,
) : DataCallback, (ByteArray) -> Unit {
    /** PCM 转换器弱引用（PCM 数据回调到本实例） */
    private val iPcmConverterRef: WeakReference<IPcmConverter?> =
        WeakReference(config.pcmConverter?.apply { pcmCallBack = this@RealtimeSpeechManager })
    /**
     * Read through the weak reference on every access, so it yields null once release clears it;
     * every caller uses a safe call.
     */
    private val pcmConverter get() = iPcmConverterRef.get()

    /** 语音文本处理器 */
    private val speechText = SpeechText()
    
    /** WebSocket 管理器 */
    private var webSocketManager: WebSocketManager? = null
    
    /** 录音工具 */
    private var recordUtil: RecordUtil? = null
    
    /** 是否中间结果模式 */
    var middleFlag = false
        /**
         * Only startRealtimeSpeech changes it; when true, raw messages are forwarded and every
         * result carries a "middleFlag" field.
         */
        private set

    /** 是否使用 WiNTALK 录音 */
    var useWiNTalk = true
        private set

    /**
     * 优雅停止标识，true 时 WINTALK 结束录音后会先发送结束动作再关闭连接
     */
    var gracefulStop = false

    /** 录音状态（线程安全） */
    private val _isRecording = AtomicBoolean(false)
    /**
     * Cleared by sendEndAction and stopRecordingInternal, so a pause never outlives the session.
     */
    private val _isPaused = AtomicBoolean(false)
    /**
     * Makes startRecording run at most once per session; reconnecting after resume fires onOpen
     * again but does not restart capture, and only startRealtimeSpeech resets it.
     */
    private val _isStarted = AtomicBoolean(false)
    val isRecording get() = _isRecording.get()
    val isPaused get() = _isPaused.get()

    /** 当前识别的文本内容 */
    val currentText get() = speechText.getContent()

    /**
     * 结束录音时的 end_ack 确认回调
     * 收到 end_ack 后 complete 此 Deferred，收到后或超时（3s）后执行完整停止
     */
    internal var endActionCompletable: CompletableDeferred<Unit>? = null
    /**
     * Timeout job from sendEndAction; performFullStop cancels it and clears it.
     */
    private var endActionJob: Job? = null

    /**
     * 开始实时语音识别
     * 
     * 建立 WebSocket 连接并开始录音
     * 
     * @param wsUrl WebSocket 地址
     * @param useWiNTalk 是否使用 WINTALK 硬控（true=WINTALK，false=手机录音）
     * @param middleFlag 是否中间结果模式
     * @return Pair 是否成功启动及失败原因
     */
    fun startRealtimeSpeech(wsUrl: String, useWiNTalk: Boolean, middleFlag: Boolean): Pair<Boolean, String> {
        // While sendEndAction is waiting for end_ack, isRecording is already false, so a new
        // session can start here.
        if (isRecording) {
            return Pair(false, "录音已在进行中")
        }
        // Both flags are stored before the checks below, so they keep the new values even when
        // this call returns false.
        this.useWiNTalk = useWiNTalk
        this.middleFlag = middleFlag
        val webFragment = webRef.get() ?: return Pair(false, "页面已销毁")
        val activity = webFragment.baseActivity
        if (!useWiNTalk && !activity.isGrantPermissions(Manifest.permission.RECORD_AUDIO)) {
            // The permission request gets an empty callback; the caller must call again after the
            // user grants it.
            checkAudioPermission(activity) {}
            return Pair(false, "没有录音权限,请前往设置开启权限再调用")
        }
        // When reconnect() returns false, the user is sent to the configured connect screen and
        // nothing starts.
        if (useWiNTalk && !BleConfig.client.reconnect()) {
            activity.navigationActivity(config.winTalkConnectActivity)
            return Pair(false, "无WinTalk设备连接")
        }
        // The manager is reused across sessions and is recreated only after release has set it to
        // null.
        if (null == webSocketManager) {
            webSocketManager = WebSocketManager()
        }
        speechText.clear()
        XLog.d("实时语音WebSocket连接: $wsUrl", LogTag.OTHER)
        // Set before initWebSocket so that onOpen and onFailure already see an active session.
        _isRecording.set(true)
        _isStarted.set(false)
        // Dropping the pending deferred makes an earlier end-action job skip its performFullStop,
        // so it cannot close this new connection.
        endActionCompletable = null
        webSocketManager?.initWebSocket(wsUrl, webSocketListener)
        return Pair(true, "")
    }

    /**
     * 暂停录音
     *
     * 暂停音频采集与数据发送，设备录音也会暂停，并断开 WebSocket 连接。
     * 可通过 [resumeRecording] 恢复。
     *
     * @return Pair 是否成功暂停（false 表示当前未在录音或已暂停）及失败原因
     */
    fun pauseRecording(isSend: Boolean = true): Pair<Boolean, String> {
        if (!isRecording) {
            return Pair(false, "录音未在进行中")
        }
        if (isPaused) {
            return Pair(false, "录音已暂停")
        }
        _isPaused.set(true)

        if (useWiNTalk && BleConfig.client.reconnect()) {
            val ble = BleConfig.client
            // isSend is false when the pause came from the device itself (notify), so the command
            // is not echoed back.
            if (isSend) {
                ble.sendCommand(ble.pack(Frame.PAUSE_RECORD))
            }
            XLog.d("实时语音录音已暂停(WiNTALK)", LogTag.OTHER)
        } else {
            recordUtil?.pauseRecord()
            XLog.d("实时语音录音已暂停(手机)", LogTag.OTHER)
        }
        // Disconnecting while paused does not end the session, because onFailure ignores failures
        // while paused.
        webSocketManager?.disConnect()
        pcmConverter?.pause()
        return Pair(true, "")
    }

    /**
     * 恢复录音
     *
     * 恢复音频采集与数据发送，设备录音也会恢复，并重新连接 WebSocket。
     * 仅在调用过 [pauseRecording] 之后有效。
     *
     * @return Pair 是否成功恢复（false 表示当前未在录音或未处于暂停状态）及失败原因
     */
    fun resumeRecording(isSend: Boolean = true): Pair<Boolean, String> {
        if (!isRecording) {
            return Pair(false, "录音未在进行中")
        }
        if (!isPaused) {
            return Pair(false, "录音未暂停")
        }
        _isPaused.set(false)

        if (useWiNTalk && BleConfig.client.reconnect()) {
            val ble = BleConfig.client
            if (isSend) {
                ble.sendCommand(ble.pack(Frame.RESUME_RECORD))
            }
            XLog.d("实时语音录音已继续(WiNTALK)", LogTag.OTHER)
        } else {
            recordUtil?.resumeRecord()
            XLog.d("实时语音录音已继续(手机)", LogTag.OTHER)
        }
        pcmConverter?.resume()
        // The reconnect fires onOpen again; the init data is re-sent if configured, and otherwise
        // startRecording returns at once.
        webSocketManager?.reconnect()
        return Pair(true, "")
    }

    /**
     * 发送结束录音动作：停止录音，发送 action=end 并等待服务端 end_ack 确认
     *
     * 收到 end_ack 或 3 秒超时后执行完整停止（关闭连接）。
     *
     * @param extra 附加参数，非空时作为 data 字段发送给服务端
     */
    fun sendEndAction(extra: JsonObject = JsonObject()) {
        // Only the first call per session gets through; clearing the flag also stops invoke from
        // forwarding further PCM.
        if (!_isRecording.compareAndSet(true, false)) {
            return
        }
        _isPaused.set(false)
        if (useWiNTalk && BleConfig.client.reconnect()) {
            val ble = BleConfig.client
            ble.sendCommand(ble.pack(Frame.STOP_RECORD))
        } else {
            recordUtil?.stopRecord()
        }
        pcmConverter?.stop()
        val endAction = JsonObject().apply {
            addProperty("action", "end")
            // With the default empty extra the frame is just {"action":"end"}.
            if (extra.size() > 0) add("data", extra)
        }
        webSocketManager?.send(endAction.toString())
        XLog.d("已发送结束录音 action=end，等待服务端确认", LogTag.OTHER)
        val completable = CompletableDeferred<Unit>()
        endActionCompletable = completable
        // The wait runs in the fragment's lifecycle scope; if the fragment is gone, no job starts
        // and performFullStop is not reached from here.
        endActionJob = webRef.get()?.lifecycleScope?.launch {
            try {
                // The timeout exception is caught below, so after 3000 ms without end_ack the code
                // falls through to the full stop.
                withTimeout(3000L) { completable.await() }
            } catch (e: Exception) {
                XLog.e("等待服务端确认结束录音超时，执行完整停止", LogTag.OTHER)
            }
            // The identity check skips the stop if a newer sendEndAction or startRealtimeSpeech
            // has replaced the deferred.
            if (endActionCompletable === completable) performFullStop()
        }
    }

    /**
     * 建立 WebSocket 连接回调
     */
    private val webSocketListener = object : WebSocketManager.XWebSocketListener {
        /**
         * 连接打开回调：有初始化数据时先发送，否则直接开始录音
         */
        override fun onOpen() {
            // With init data, capture waits for a successful init_ack in handleWebSocketMessage;
            // without a manager it starts straight away.
            val jsonSendData = config.jsonSendData
            if (jsonSendData != null) {
                webSocketManager?.let {
                    it.send(jsonSendData)
                    return
                }
            }
            startRecording()
        }

        /**
         * 接收消息回调
         */
        override fun onMessage(message: String) {
            handleWebSocketMessage(message)
        }

        /**
         * 连接关闭回调
         */
        override fun onClosed() {
            XLog.d("实时语音WebSocket已关闭", LogTag.OTHER)
        }

        /**
         * 连接失败回调
         */
        override fun onFailure() {
            XLog.e("实时语音WebSocket连接失败", LogTag.OTHER)
            // Acts only for a running, unpaused session, so disconnects caused by pause or stop
            // are not reported as errors.
            if (!(isRecording && !isPaused)) return
            stopRecordingInternal()
            sendErrorEvent("连接失败")
        }
    }

    /**
     * 处理 WebSocket 消息
     * 
     * 解析识别结果，拼接句子并发送到 JS 层
     * 支持 action=end_ack 响应：收到后触发完整停止
     * 
     * @param message 原始消息内容
     */
    private fun handleWebSocketMessage(message: String) {
        try {
            // A null jsonSendData selects the plain-text protocol handled by SpeechText; otherwise
            // each message is parsed as JSON, with optional actions.
            when (config.jsonSendData) {
                null -> {
                    val result = speechText.handler(message)
                    // The Pair from SpeechText holds the text first and the final flag second; in
                    // middle mode the raw message is forwarded instead of the text.
                    val text = if (middleFlag) message else result.first
                    sendRecognitionResult(text, result.second)
                }

                else -> {
                    val json = toJsonObject(message)
                    if (json.has("action")) {
                        // Action values other than the three below are ignored.
                        when (json["action"].asString) {
                            "end_ack" -> endActionCompletable?.complete(Unit)
                            "init_ack" -> {
                                // A missing or false "success" is reported as an error, and the
                                // session is stopped without recording, so a later start can run.
                                if (json.has("success") && json["success"].asBoolean) startRecording()
                                else { stopRecordingInternal(); sendErrorEvent("action报错") }
                            }

                            "error" -> { stopRecordingInternal(); sendErrorEvent("action报错") }
                        }
                    } else sendRecognitionResult(json, false)
                }
            }
        } catch (e: Exception) {
            // A malformed message is only logged; the session keeps running.
            XLog.e("解析WebSocket消息失败: ${e.message}", LogTag.OTHER)
        }
    }

    /**
     * 向 JS 层发送错误事件
     */
    private fun sendErrorEvent(error: String) {
        // It shares the result event name, so the page tells errors apart by the "error" key.
        webRef.get()?.sendEvent(JsonObject().apply { addProperty("error", error) }, "RealtimeSpeechResult")
    }

    /**
     * Example: with middleFlag on and isFinal false, the event is {"text":"hi","middleFlag":true}.
     * The JSON path always passes false, so it always marks results as middle.
     */
    private fun sendRecognitionResult(text: Any, isFinal: Boolean) {
        val result = JsonObject().apply {
            when (text) {
                is JsonObject -> add("text", text)
                is String -> addProperty("text", text)
                else -> addProperty("text", text.toString())
            }
            if (middleFlag) addProperty("middleFlag", !isFinal)
        }
        webRef.get()?.sendEvent(result, "RealtimeSpeechResult")
    }

    /**
     * 停止录音
     * 
     * 关闭 WebSocket 连接，停止录音，重置状态
     */
    fun stopRecordingInternal() {
        // The flags are cleared first so that invoke stops sending PCM before capture and the
        // connection are shut down; _isStarted and the end-action state are left as they are.
        _isRecording.set(false)
        _isPaused.set(false)
        if (useWiNTalk && BleConfig.client.reconnect()) {
            val ble = BleConfig.client
            ble.sendCommand(ble.pack(Frame.STOP_RECORD))
        } else {
            recordUtil?.stopRecord()
        }
        pcmConverter?.stop()
        webSocketManager?.disConnect()
    }

    /**
     * 执行完整停止（关闭 WebSocket 连接并重置状态）
     * 收到 end_ack 后调用，或超时后调用
     */
    private fun performFullStop() {
        // Clearing the deferred makes a late end_ack a no-op.
        endActionJob?.cancel()
        endActionJob = null
        endActionCompletable = null
        webSocketManager?.disConnect()
    }

    /**
     * 释放资源
     * 
     * 停止录音，断开连接，清空回调，清理资源
     */
    fun release() {
        // Capture is stopped while the recorder, converter and socket are still reachable; after
        // that they are dropped.
        stopRecordingInternal()
        recordUtil?.clear(true)
        recordUtil = null
        webSocketManager?.release()
        webSocketManager = null
        speechText.clear()
        webRef.clear()
        pcmConverter?.clearBack()
        iPcmConverterRef.clear()
        // Clears the BLE listener that setWinTalkListener registered.
        BleConfig.client.setListener(null)
    }

    /**
     * 开始录音
     * 
     * 根据录音方式选择 WINTALK 或手机录音
     */
    private fun startRecording(isSend: Boolean = true) {
        if (!_isStarted.compareAndSet(false, true)) return
        if (useWiNTalk) {
            // Device start is delayed 200 ms inside the fragment scope; if the fragment is gone,
            // no start command is sent, yet _isStarted stays true.
            webRef.get()?.lifecycleScope?.launch {
                delay(200.milliseconds)
                if (isSend) BleConfig.client.run { sendCommand(pack(Frame.START_RECORD)) }
                pcmConverter?.start()
            }
            XLog.d("实时语音录音已开始(WiNTALK)", LogTag.OTHER)
        } else {
            // Phone PCM bypasses the converter and is sent through onStartRecordingData.
            if (null == recordUtil) recordUtil = RecordUtil(webRef.get()?.context)
            recordUtil?.startRecord(recordDataListener = ::onStartRecordingData)
            XLog.d("实时语音录音已开始(手机)", LogTag.OTHER)
        }
    }

    /**
     * BLE events are handled only in WiNTALK mode.
     */
    override fun notify(state: Int, obj: Any?) {
        if (useWiNTalk.not()) return
        when (state) {
            // 设备断开
            0 -> {
                XLog.d("WiNTALK设备已断开", LogTag.OTHER)
                if (isRecording) stopRecordingInternal()
                webRef.get()?.sendWiNTALKEvent(mapOf("connect" to false).toJson().parseJson())
                sendErrorEvent("WiNTALK设备断开连接")
            }

            // 设备 PCM 数据
            10 -> {
                val data = obj as ByteArray
                // Converted audio comes back through invoke.
                pcmConverter?.recordData(data, 0)
            }

            // 设备硬控指令帧
            6 -> {
                val aframe = obj as Frame
                when (aframe.cmd) {
                    Frame.START_RECORD -> {
                        XLog.d("WiNTALK硬控Start", LogTag.OTHER)
                        webRef.get()?.sendWiNTALKEvent(mapOf("recordStatus" to "recordStart").toJson().parseJson())
                    }

                    Frame.PAUSE_RECORD -> {
                        webRef.get()?.sendWiNTALKEvent(mapOf("recordStatus" to "recordPause").toJson().parseJson())
                        // false keeps the device's own pause from being sent back to it.
                        pauseRecording(false)
                    }

                    Frame.RESUME_RECORD -> {
                        webRef.get()?.sendWiNTALKEvent(mapOf("recordStatus" to "recordResume").toJson().parseJson())
                        resumeRecording(false)
                    }

                    Frame.STOP_RECORD -> {
                        webRef.get()?.sendWiNTALKEvent(mapOf("recordStatus" to "recordEnd").toJson().parseJson())
                        // gracefulStop chooses between the end_ack handshake and an immediate stop
                        // with disconnect.
                        if (gracefulStop) sendEndAction() else stopRecordingInternal()
                    }
                }
            }
        }
    }

    /**
     * PCM 转换器回调的音频数据，录音中时发送到 WebSocket
     */
    override fun invoke(pcm: ByteArray) {
        // Converter output is dropped once the session is not recording, for example after
        // sendEndAction.
        if (isRecording) {
            webSocketManager?.send(pcm)
        }
    }

    /**
     * 录音数据回调
     */
    private fun onStartRecordingData(data: ByteArray) {
        // Each phone chunk is sent as it arrives, with no check of the recording flag.
        webSocketManager?.send(data)
    }

    /**
     * notify receives BLE events only after this is called; startRealtimeSpeech does not register
     * the listener.
     */
    fun setWinTalkListener() {
        BleConfig.client.setListener(this)
    }
}
