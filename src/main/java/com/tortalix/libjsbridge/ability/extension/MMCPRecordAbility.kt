/*
 * Routes two bridge types to one RealtimeSpeechManager: mmcpRecordStart handles init, start or
 * resume, and mmcpRecordEnd handles stop or pause, each chosen by the request's "type" field.
 * initSpeechManager creates the manager lazily and is called by init and start. Resume, pause and
 * stop reply "未初始化" when no manager exists. Every reply is built by buildResult. clearState
 * releases and drops the manager, while isInit stays set, so onStart keeps re-registering the
 * listener whenever a manager exists.
 */
package com.tortalix.libjsbridge.ability.extension

import com.google.gson.JsonObject
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.util.getBooleanOrNull
import com.tortalix.libbase.base.util.getStringOrNull
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libbase.base.util.toJsonObject
import com.tortalix.libjsbridge.WebFragment
import com.tortalix.libjsbridge.ability.parent.Ability
import com.tortalix.libjsbridge.jsbridge.CallBackFunction
import com.tortalix.libjsbridge.model.PcmConverterRegistry
import com.tortalix.libmmcpapi.api.util.keepEndSlash
import com.tortalix.libmmcpapi.api.util.removeEndSlash
import com.tortalix.libmmcpapi.api.util.toWebSocketUrl
import java.lang.ref.WeakReference

/**
 * 实时语音录制 Ability
 * 对应前端 mmcpRecordStart / mmcpRecordEnd 调用
 */
class MMCPRecordAbility(web: WebFragment) : Ability(web) {

    /**
     * One handler serves both types and tells them apart by the type string.
     */
    override fun getType() = arrayOf("winning.mmcpRecordStart", "winning.mmcpRecordEnd")
    private var speechManager: RealtimeSpeechManager? = null
    /**
     * Set on the first init and never reset here, not even by clearState.
     */
    private var isInit : Boolean = false

    override fun handler(data: String, type: String, function: CallBackFunction) {
        val json = data.toJsonObject()
        if (type == "winning.mmcpRecordStart") {
            // A missing "type" means start, and any value other than "init" or "start" is treated
            // as resume.
            val action = json["type"]?.asString ?: "start"
            if (action == "init") {
                initSpeechManager(json)
                return
            }
            if (action == "start") {
                initSpeechManager(json)
                handleRecordStart(json, function)
            } else {
                handleRecordResume(function)
            }
        }else if (type == "winning.mmcpRecordEnd") {
            // A missing "type" means stop, and any other value pauses.
            val action = json["type"]?.asString ?: "stop"
            if (action == "stop") {
                handleRecordEnd(json, function)
            }else{
                handleRecordPause(function)
            }
        }
    }
    /**
     * 构建回调 JSON 字符串
     * 成功时仅返回 status: true
     * 失败时返回 status: false, message: String
     */
    private fun buildResult(status: Boolean, message: String = ""): String {
        val result = JsonObject()
        result.addProperty("status", status)
        // A message is kept only on failure, so buildResult(true, "当前没有正在进行的录音") yields just
        // {"status":true}.
        if (!status && message.isNotEmpty()) {
            result.addProperty("message", message)
        }
        return result.toString()
    }

    /**
     * 从 JSON 中安全提取 extra 字段，确保返回非 null 的 JsonObject
     */
    private fun JsonObject.getExtra(): JsonObject {
        // "extra" is read as a string holding JSON, and an absent one gives an empty object.
        return getStringOrNull("extra")?.toJsonObject() ?: JsonObject()
    }

    /**
     * 处理开始录制
     */
    private fun handleRecordStart(json: JsonObject, function: CallBackFunction) {
        val manager = speechManager ?: run {
            function.onCallBack(buildResult(false, "未初始化"))
            return
        }
        // The request flag wins; otherwise the page model's default is used, and middleFlag
        // defaults to true.
        val useWinTalk = json.getBooleanOrNull("useWiNTalk") ?: web.webModel.isWinTalkRecordSource()
        val middleFlag = json.getBooleanOrNull("middleFlag") ?: true
        // 构建 WebSocket URL
        val webSocketUrl = web.webModel.baseUrl
            .toWebSocketUrl()
            .keepEndSlash()
            .removeEndSlash() + "/api/socket/speech-recognition/v2"
        // 开始录制
        val (success, errorMessage) = manager.startRealtimeSpeech(
            wsUrl = webSocketUrl,
            useWiNTalk = useWinTalk,
            middleFlag = middleFlag,
        )
        // The pair's second value becomes the failure message.
        if (success) {
            function.onCallBack(buildResult(true))
        } else {
            function.onCallBack(buildResult(false, errorMessage))
        }
    }
    /**
     * 处理恢复录制
     */
    private fun handleRecordResume(function: CallBackFunction) {
        val manager = speechManager ?: run {
            function.onCallBack(buildResult(false, "未初始化"))
            return
        }
        // Success is reported without checking how the manager handled the resume.
        manager.resumeRecording()
        function.onCallBack(buildResult(true))
    }

    private fun handleRecordPause(function: CallBackFunction) {
        val manager = speechManager ?: run {
            function.onCallBack(buildResult(false, "未初始化"))
            return
        }
        manager.pauseRecording()
        function.onCallBack(buildResult(true))
    }

    /**
     * 处理结束录制
     */
    private fun handleRecordEnd(json: JsonObject, function: CallBackFunction) {
        val manager = speechManager
        if (manager == null) {
            function.onCallBack(buildResult(false, "未初始化"))
            return
        }
        // 发送结束动作
        if (manager.isRecording) {
            // The reply is sent right after the end action goes out, not when recognition
            // finishes.
            speechManager?.sendEndAction(json.getExtra())
            function.onCallBack(buildResult(true))
            XLog.d("mmcpRecordEnd: stop success", LogTag.OTHER)
            return
        }
        // Not recording still reports success, and the message is dropped by buildResult.
        function.onCallBack(buildResult(true, "当前没有正在进行的录音"))
    }

    fun initSpeechManager(json: JsonObject) {
        isInit = true
        val extra = json.getExtra()
        // One manager is reused across init calls; later calls only refresh gracefulStop, the
        // listener and the payload.
        if (speechManager == null){
            speechManager = RealtimeSpeechManager(
                webRef = WeakReference(web),
                config = RealtimeSpeechConfig(
                    pcmConverter = PcmConverterRegistry.converter,
                )
            )
        }
        // 启用优雅停止
        speechManager?.gracefulStop = true
        speechManager?.setWinTalkListener()

        // An empty extra leaves an existing init payload in place.
        if (extra.isEmpty() && speechManager?.config?.jsonSendData != null)return

        // The init payload declares a 16000 Hz PCM stream and carries the extra object as its
        // data.
        speechManager?.config?.jsonSendData = mapOf(
            "action" to "init",
            "streamType" to "pcm",
            "sampleRate" to 16000,
            "data" to extra
        ).toJson()
    }

    override fun clearState() {
        super.clearState()
        // The manager is released and dropped, so the next init or start builds a fresh one.
        speechManager?.release()
        speechManager = null
    }
    /**
     * 页面可见时恢复 WinTalk 监听
     */
    override fun onStart() {
        super.onStart()
        // Before the first init nothing is registered, and after clearState the manager is null,
        // so this call is skipped.
        if (isInit){
            speechManager?.setWinTalkListener()
        }
    }
}
