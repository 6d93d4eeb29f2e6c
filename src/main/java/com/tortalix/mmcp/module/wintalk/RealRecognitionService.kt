/*
 * Runs a foreground service that streams audio to a speech-recognition WebSocket and passes
 * recognized text and elapsed time to a bound UI callback. Audio comes from one of two sources.
 * The first is the phone microphone, through RecordUtil. The second is a BLE recorder: its frames
 * arrive through notify and go to the PCM converter, which calls invoke to send each chunk. onBind
 * reads the meeting parameters and picks the source with updateWinTalkState. startRecord checks
 * readiness and calls realAsrInit to open the socket, and recording and the timer start only in
 * the socket's onOpen. manualStop ends recording and the socket before stopping the service, and
 * onDestroy releases everything else.
 */
package com.tortalix.mmcp.module.wintalk

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import app.ble.BleConfig
import app.ble.DataCallback
import com.plugin.veltevex.bluetoothlib.bean.Frame
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.route.navigationActivity
import com.tortalix.libbase.base.util.getBooleanOrNull
import com.tortalix.libbase.base.util.getDoubleOrNull
import com.tortalix.libbase.base.util.getStringOrDefault
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.util.toJsonObject
import com.tortalix.libjsbridge.model.IPcmConverter
import com.tortalix.libjsbridge.model.PcmConverterRegistry
import com.tortalix.libjsbridge.util.RecordUtil
import com.tortalix.libjsbridge.util.SpeechText
import com.tortalix.libjsbridge.util.TimerHelper
import com.tortalix.libmmcpapi.api.util.keepEndSlash
import com.tortalix.libmmcpapi.api.websocket.WebSocketManager
import com.tortalix.libmmcpcommon.app.CommonAPP
import com.tortalix.libmmcpcommon.repository.AppRepository
import com.tortalix.libpush.push.PushManager
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 实时语音识别服务
 *
 * 功能描述：提供实时语音识别功能，通过 WebSocket 执行语音识别任务，
 * 通过回调通知 UI 层更新结果，以及处理前台服务通知。
 */
class RealRecognitionService : Service(),
    DataCallback,
    (ByteArray) -> Unit {
    /**
     * Chooses the cloud or base URL in realAsrInit, and is passed to isWinTalkRecordSource when
     * meetingType is absent.
     */
    var isCloud: Boolean = false//是否是云端-入参数接入
        private set
    private var isWinTalk: Boolean = false//是否是文塔录音设备
    /** WebSocket 管理器，负责处理与服务器的通信 */
    private var webSocketManager: WebSocketManager? = null

    /** 录音工具，负责启动和停止录音 */
    private var recordUtil: RecordUtil? = null

    /** 语音识别结果回调接口 */
    interface RecognitionCallback {
        /**
         * 在语音识别成功时调用，返回识别结果文本。
         * @param result 识别结果文本
         */
        fun onRecognitionResult(result: String)

        /**
         * 在语音识别发生错误时调用。
         */
        fun onRecognitionFailure()

        /**
         * Receives the timer's elapsed-time text on each tick and again whenever a callback is
         * attached.
         */
        fun onTimeUpdate(time: String)

        /**
         * Consulted only for the microphone source, where anything other than true makes
         * startRecord return false.
         */
        fun permission(): Boolean

        fun recordStart()

        fun recordEnd()

        /**
         * Called when the BLE recorder is the source but the client's reconnect returns false.
         */
        fun startWinTalkSearch()

        /**
         * Called when the device sends START_RECORD while nothing is recording, so the UI can
         * begin a session itself.
         */
        fun deviceStart()

    }

    /**
     * Uses the main dispatcher with a SupervisorJob. Cancelling it in onDestroy also drops a
     * device start still waiting on its delay.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /** 机构 ID */
    private var orgId: String = ""

    /** 会议 ID */
    var meetingId: String = ""
        private set

    /** 链接地址 */
    private var linkUrl: String = ""

    /** 会议标题 */
    var meetingTitle: String = ""
        private set

    /** 定时器辅助工具，用于跟踪识别时长 */
    private val timerHelper: TimerHelper by lazy {
        TimerHelper().apply {
            setSpeechTimerCallback {
                recognitionCallback?.onTimeUpdate(timerHelper.getElapsedSeconds(true))
            }
        }
    }
    /**
     * Resolved lazily and may be null, in which case device audio is ignored. Registering this
     * service as pcmCallBack routes converted PCM into invoke.
     */
    private val mp3ToPcmConverter: IPcmConverter? by lazy {
        PcmConverterRegistry.converter?.apply {
            pcmCallBack = this@RealRecognitionService
        }
    }
    /** 语音内容处理工具 */
    private val speechText = SpeechText()

    /** Binder 对象，用于客户端与服务通信 */
    private val binder = RecognitionBinder(WeakReference(this))

    /** Binder 类，用于绑定服务 */
    class RecognitionBinder(private val weakReference: WeakReference<RealRecognitionService>) : Binder() {
        // Returns null once the service has been collected, because the binder holds it only
        // weakly.
        fun getService(): RealRecognitionService? {
            return weakReference.get()
        }
    }

    /** 服务通知 ID，用于前台服务通知 */
    private val NOTIFICATION_ID = 1001


    /** 语音识别回调接口实例 */
    private var recognitionCallback: RecognitionCallback? = null
    private var groupId = ""
    private var meetingType: Double? = null

    /**
     * Forwards converted PCM to the socket. Nothing is sent before realAsrInit creates the
     * manager.
     */
    override fun invoke(p1: ByteArray) {
        webSocketManager?.send(p1)
    }

    /**
     * 手动停止语音识别
     * 停止识别并结束服务
     */
    fun manualStop() {
        stopRecognition()
        stopForeground(Service.STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    /**
     * Acts only when the BLE recorder is the source, and handles types 0, 6 and 10. Any other type
     * is ignored.
     */
    override fun notify(type: Int, obj: Any?) {
       if (isWinTalk)  when (type) {
           // 设备断开
           0 -> {
               // On disconnect only the flag and the UI are reset; the timer and the socket keep
               // running.
               if (isRecording) {
                   isRecording = false
                   recognitionCallback?.recordEnd()
               }
               updateWinTalkState()
           }
           // 收到设备指令帧
           6 -> {
               val frame = obj as Frame
               // A device start only notifies the UI; the actual start still goes through
               // startRecord.
               if (frame.cmd == Frame.START_RECORD) {
                   if (!isRecording){
                       recognitionCallback?.deviceStart()
                   }
               } else if (frame.cmd == Frame.STOP_RECORD) {
                   if (isRecording) {
                       // When no callback is attached, RealRecognitionActivity is opened with
                       // STOP_TAG. It needs the new-task flag because it is launched from a
                       // service context.
                       recognitionCallback?.let {
                           it.recordEnd()
                       }?:run {
                           //说明不是在实时界面收到
                           navigationActivity(RealRecognitionActivity::class.java, "STOP_TAG", flags = Intent.FLAG_ACTIVITY_NEW_TASK)
                       }
                   }
               }
           }
           // 收到设备音频数据
           10 -> {
               val data = obj as ByteArray
              mp3ToPcmConverter?.recordData(data)
           }
       }
    }
    private fun createNotification(): Notification {
        val content = "会议中"
        return PushManager.buildNotification(this, "会议模式", content, "", autoCancel = false)
    }
    var isRecording = false
        private set

    override fun onBind(intent: Intent?): IBinder {
        // Fields are overwritten only when the JSON contains meetingId; otherwise earlier values
        // are kept.
        val params = intent?.getStringExtra("params").nullTOEmpty()
        XLog.d("service 入参数据:${params}", LogTag.OTHER)
        params.toJsonObject().apply {
            if (has("meetingId")) {
                groupId = getStringOrDefault("GROUP_ORG_ID")
                orgId = getStringOrDefault("ORG_ID")
                meetingId = getStringOrDefault("meetingId")
                linkUrl = getStringOrDefault("url")
                meetingTitle = getStringOrDefault("title")
                meetingType = getDoubleOrNull("type")
                isCloud = getBooleanOrNull("isCloud") ?: false
            }
        }
        updateWinTalkState()
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        // The service enters the foreground as soon as it is created, before any client binds.
        startForeground(NOTIFICATION_ID, createNotification())
    }

   /**
    * Invoked from the socket's onOpen, so audio flows only once the connection is open.
    */
   private fun initRecordConfig() {
       timerHelper.startTimer()
       if (isWinTalk) {
           serviceScope.launch {
               // After 200 ms the recorder is sent START_RECORD and the converter is started, all
               // on the main-dispatcher scope.
               delay(200)
               val settings = BleConfig.client
               settings.sendCommand(settings.pack(Frame.START_RECORD))
               mp3ToPcmConverter?.start()
           }
       } else {
           // The microphone path detaches this service as BLE listener, so device frames no longer
           // reach notify.
           BleConfig.client.setListener(null)
           if (recordUtil == null) recordUtil = RecordUtil(this)
           recordUtil?.startRecord(recordDataListener = { data -> webSocketManager?.send(data) })
       }
       recognitionCallback?.recordStart()
       isRecording=true
    }

    /**
     * 实时语音识别初始化
     * 设置 WebSocket 连接并启动录音
     */
    private fun realAsrInit() {
        // Returns early if a manager already exists, so repeated startRecord calls reuse it.
        if (webSocketManager != null) return
        webSocketManager = WebSocketManager()
        var url = if (isCloud) AppRepository.cloudUrl else AppRepository.baseUrl
         url = url.replace("http", "ws")
        // The path carries groupId, orgId, the fixed segments true and 16000, and meetingId, or 0
        // when it is empty.
        val wsUrl = url.keepEndSlash() + "my/socket/aimy/api/socket/speech-recognition/pcm/${groupId}/$orgId/true/16000/${meetingId.ifEmpty { "0" }}"
        webSocketManager?.initWebSocket(wsUrl, object : WebSocketManager.XWebSocketListener {
            override fun onOpen() {
                initRecordConfig()
            }

            override fun onMessage(text: String) {
                // Only the first element of the handler's pair is passed to the UI.
                val result = speechText.handler(text)
                recognitionCallback?.onRecognitionResult(result.first)
            }

            override fun onClosed() {

            }

            override fun onFailure() {
                recognitionCallback?.onRecognitionFailure()
            }
        })
    }

    /**
     * 停止录音并断开连接
     */
    private fun stopRecognition() {
        timerHelper.stopTimer()
        val settings = BleConfig.client
        // The device is told to stop only when reconnect returns true; otherwise only the
        // microphone recorder, if one exists, is stopped.
        if (isWinTalk && settings.reconnect()) {
            settings.sendCommand(settings.pack(Frame.STOP_RECORD))
        } else recordUtil?.stopRecord()
        webSocketManager?.disConnect()
        isRecording=false
    }

    override fun onDestroy() {
        mp3ToPcmConverter?.stop()
        mp3ToPcmConverter?.clearBack()
        serviceScope.cancel()
        setFloat(false)
        recordUtil?.clear(true)
        webSocketManager?.release()
        timerHelper.release()
        meetingType = null
        recordUtil = null
        webSocketManager = null
        BleConfig.client.setListener(null)
        super.onDestroy()
    }
    fun setFloat(isFloat: Boolean) {
        // Does nothing unless the application is a CommonAPP.
        if (application is CommonAPP) {
            (application as CommonAPP).setFloat(isFloat)
        }
    }
    /**
     * 设置语音识别结果回调接口实例。
     * 如果回调不为空，并且 WebSocket 管理器已初始化，则通知回调录音已开始，并同步当前识别内容和时长。
     * @param callback 语音识别结果回调接口实例
     */
    fun setRecognitionCallback(callback: RecognitionCallback?) {
        this.recognitionCallback = callback
        // recordStart is replayed only when a socket manager exists. The current text and time are
        // then synced so a reattached UI catches up.
        if (webSocketManager != null && callback != null) {
            callback.recordStart()
        }
        recognitionCallback?.onRecognitionResult(speechText.getContent())
        recognitionCallback?.onTimeUpdate(timerHelper.getElapsedSeconds(true))
    }

    fun getLinkUrl(): String {
        return linkUrl
    }

    /**
     * 开始录音识别
     * 如果系统初始化失败或会议 ID 为空，则返回 false。
     * @param cMeetingId 会议 ID
     * @return 是否启动成功
     */
    fun startRecord(cMeetingId: String): Boolean {
        // Readiness is checked before meetingId is stored, so an empty ID is still stored before
        // false is returned.
        if (!systemInitReady()) return false
        meetingId = cMeetingId
        if (cMeetingId.isEmpty()) {
            return false
        }
        realAsrInit()
        return true
    }

    fun systemInitReady(): Boolean {
        // A missing callback counts as denied permission for the microphone source.
        if (!isWinTalk && recognitionCallback?.permission() != true) return false
        if (isWinTalk && !BleConfig.client.reconnect()) {
            recognitionCallback?.startWinTalkSearch()
            return false
        }
        return true
    }

    fun updateWinTalkState(): Boolean {
        // A non-null meetingType decides on its own: 1.0 selects the BLE recorder, and any other
        // value, such as 2.0, selects the microphone. Only a null type defers to the repository.
        isWinTalk = meetingType?.let { it == 1.0 } ?: AppRepository.isWinTalkRecordSource(isCloud)
        if (isWinTalk) BleConfig.client.setListener(this)
        return isWinTalk
    }

    companion object
}
