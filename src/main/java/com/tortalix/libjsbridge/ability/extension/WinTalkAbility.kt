/*
 * Serves several bridge calls for speech and device screens, and `handler` routes them by type.
 * One call opens a recognition screen with the request JSON as extras. Another chooses a device
 * screen based on a Bluetooth reconnect attempt. The rest start, stop or query realtime speech.
 * The class keeps one `RealtimeSpeechManager`, created on the first start and released in
 * `clearState`, plus a session id that is regenerated on every start and reused by stop. Stop and
 * result queries post to the server inside the fragment's `lifecycleScope`. They reply through the
 * callback with either the server body or `{"status":false,"message":...}`.
 */
package com.tortalix.libjsbridge.ability.extension

import android.annotation.SuppressLint
import androidx.lifecycle.lifecycleScope
import app.ble.BleConfig
import com.google.gson.JsonObject
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.route.navigationActivity
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.getBooleanOrNull
import com.tortalix.libbase.base.util.getStringOrNull
import com.tortalix.libbase.base.util.toJsonObject
import com.tortalix.libjsbridge.WebFragment
import com.tortalix.libjsbridge.ability.parent.Ability
import com.tortalix.libjsbridge.jsbridge.CallBackFunction
import com.tortalix.libjsbridge.model.PcmConverterRegistry
import com.tortalix.libjsbridge.util.toMap
import com.tortalix.libmmcpapi.api.util.keepEndSlash
import com.tortalix.libmmcpapi.api.util.toWebSocketUrl
import java.lang.ref.WeakReference
import java.util.UUID
import kotlinx.coroutines.launch

@SuppressLint("ClickableViewAccessibility")
class WinTalkAbility(web: WebFragment) : Ability(web) {
    /**
     * Lazily created by the first start request and reused until `clearState` releases it.
     */
    private var speechManager: RealtimeSpeechManager? = null
    /**
     * Empty until the first start, so a stop sent before any start posts an empty sessionId.
     */
    private var sessionId: String = ""
    private var pendingStartCallback: CallBackFunction? = null

    override fun clearState() {
        super.clearState()
        speechManager?.release()
        speechManager = null
        pendingStartCallback = null
    }

    override fun getType(): Any {
        return arrayOf("winning.openRealRecognition", "winning.physicalAction", "winning.startRealtimeSpeech", "winning.stopRealtimeSpeech", "winning.getRealtimeSpeechResult", "winning.managerWinTalk")
    }

    @SuppressLint("MissingPermission")
    override fun handler(data: String, type: String, function: CallBackFunction) {
        when (type) {
            "winning.openRealRecognition" -> {
                val json = data.toJsonObject()
                // Both `url` and `meetingId` must be present; when the request is a cloud one,
                // `isCloud=true` is added to the extras.
                if (json.has("url") && json.has("meetingId")) {
                    web.navigationActivity(
                        "com.tortalix.mmcp.module.wintalk.RealRecognitionActivity",
                        null,
                        if (web.isCloudRequest) json.toMap().plus("isCloud" to true) else json.toMap()
                    )
                } else {
                    // Only this error path calls back; a successful navigation never calls
                    // `function`.
                    function.onCallBack("入参缺少必要参数")
                }
            }

            "winning.startRealtimeSpeech" -> handleStartRealtimeSpeech(data, function)
            "winning.stopRealtimeSpeech" -> handleStopRealtimeSpeech(data, function)
            "winning.getRealtimeSpeechResult" -> handleGetRealtimeSpeechResult(data, function)
            "winning.managerWinTalk" -> {
                // A successful reconnect opens MyWinTalkActivity; otherwise WinTalkStartActivity
                // is opened with the flag true. Neither branch calls `function`.
                if (BleConfig.client.reconnect()) {
                    web.baseActivity.navigationActivity("com.tortalix.mmcp.module.wintalk.MyWinTalkActivity")
                } else {
                    web.baseActivity.navigationActivity("com.tortalix.mmcp.module.wintalk.WinTalkStartActivity", true)
                }
            }
        }
    }

    private fun handleStartRealtimeSpeech(data: String, function: CallBackFunction) {
        val jsonObject = data.toJsonObject()

        // 获取 useWiNTalk 参数，默认为 false
        val useWiNTalk = jsonObject.getBooleanOrNull("useWiNTalk") ?: false
        // 获取 middleFlag 参数，默认为 false
        val middleFlag = jsonObject.getBooleanOrNull("middleFlag") ?: false

        // The listener is attached only when the manager is created, not on every start.
        if (speechManager == null) {
            speechManager = RealtimeSpeechManager(WeakReference(web), RealtimeSpeechConfig(pcmConverter = PcmConverterRegistry.converter))
            speechManager?.setWinTalkListener()
        }
        // Each start replaces the stored id, so a later stop refers to the most recent session
        // only.
        sessionId = UUID.randomUUID().toString()
        val webSocketUrl =
            "${web.webModel.baseUrl.toWebSocketUrl().keepEndSlash()}my/socket/aimy/api/socket/speech-recognition/pcm/${web.webModel.groupOrgId}/${web.webModel.regionOrgId}/$middleFlag/16000/$sessionId"
        // The manager returns a pair: `first` is success and `second` is the message reported on
        // failure.
        val resulstMap = speechManager!!.startRealtimeSpeech(webSocketUrl, useWiNTalk, middleFlag)
        val success = resulstMap.first
        val message = resulstMap.second
        if (success) {
            val json = JsonObject().apply {
                // The success reply holds only `status`; the generated sessionId is not sent back
                // to the page.
                addProperty("status", true)
            }
            function.onCallBack(json.toString())
            XLog.d("startRealtimeSpeech: $json", LogTag.OTHER)
        } else {
            val json = JsonObject().apply {
                addProperty("status", false)
                addProperty("message", message)
            }
            function.onCallBack(json.toString())
            XLog.d("startRealtimeSpeech: $json", LogTag.OTHER)
        }
    }

    private fun handleStopRealtimeSpeech(data: String, function: CallBackFunction) {
        // 实际停止录音
        speechManager?.stopRecordingInternal()

        val stopParams = data.toJsonObject()
        // The caller's fields are forwarded unchanged, but any `sessionId` they sent is
        // overwritten by the stored one.
        stopParams.addProperty("sessionId", sessionId)

        web.lifecycleScope.launch {
            try {
                val result = web.webModel.webRequest(
                    "aimy/api/speech/stop-realtime", "post", stopParams.toString(), emptyMap()
                )
                when (result) {
                    is XResult.SUCCESS<*> -> {
                        // A null response body is answered as "{}".
                        val data = result.data as String? ?: "{}"
                        function.onCallBack(data)
                    }

                    is XResult.FAIL -> {
                        val errorJson = JsonObject().apply {
                            addProperty("status", false)
                            addProperty("message", result.msg)
                        }
                        function.onCallBack(errorJson.toString())
                    }
                }
            } catch (e: Exception) {
                // A thrown request error is answered in the same shape as a server failure, using
                // the exception message or a default text.
                val errorJson = JsonObject().apply {
                    addProperty("status", false)
                    addProperty("message", e.message ?: "停止录音失败")
                }
                function.onCallBack(errorJson.toString())
            }
        }
    }

    private fun handleGetRealtimeSpeechResult(data: String, function: CallBackFunction) {
        val jsonObject = data.toJsonObject()
        // Unlike stop, this call uses the caller's sessionId, shadowing the stored field.
        val sessionId = jsonObject.getStringOrNull("sessionId")
        // A null or empty id is rejected before any request is made.
        if (sessionId.isNullOrEmpty()) {
            val errorJson = JsonObject().apply {
                addProperty("status", false)
                addProperty("message", "缺少sessionId参数")
            }
            function.onCallBack(errorJson.toString())
            return
        }

        web.lifecycleScope.launch {
            try {
                val result = web.webModel.webRequest(
                    "aimy/api/speech/realtime/result", "post", JsonObject().apply {
                        addProperty("sessionId", sessionId)
                    }.toString(), emptyMap()
                )

                when (result) {
                    is XResult.SUCCESS<*> -> {
                        val data = result.data as String? ?: "{}"
                        function.onCallBack(data)
                    }

                    is XResult.FAIL -> {
                        val errorJson = JsonObject().apply {
                            addProperty("status", false)
                            addProperty("message", result.msg)
                        }
                        function.onCallBack(errorJson.toString())
                    }
                }
            } catch (e: Exception) {
                val errorJson = JsonObject().apply {
                    addProperty("status", false)
                    addProperty("message", e.message ?: "查询结果失败")
                }
                function.onCallBack(errorJson.toString())
            }
        }

        // Logged when the request is dispatched, not when it completes.
        XLog.d("getRealtimeSpeechResult called with sessionId: $sessionId", LogTag.OTHER)
    }
}
