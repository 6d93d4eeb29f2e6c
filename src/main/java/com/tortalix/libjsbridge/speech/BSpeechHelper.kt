/*
 * Wraps two event-driven engines from the speech SDK behind ISpeech: one for recognition and one
 * for wake-word detection. auth must run first. It creates both EventManager instances and
 * registers one shared listener on each, so every engine event arrives in eventListener and is
 * dispatched by its name. startSpeech and startWakeUp store a single callback and send a start
 * command carrying the auth map as JSON. Recognition text from partial events is kept in result
 * and handed to the callback only when recognition finishes, and destroy sends cancel and stop
 * before detaching the listener and dropping both engines.
 */
package com.tortalix.libjsbridge.speech

import android.app.Application
import com.baidu.speech.EventListener
import com.baidu.speech.EventManager
import com.baidu.speech.EventManagerFactory
import com.google.gson.Gson
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libjsbridge.bean.SpeechResult
import com.tortalix.libjsbridge.bean.WakeUpResult

class BSpeechHelper : ISpeech {
    private val gson = Gson()

    /**
     * Holds only the latest best_result from a partial event, not an accumulation; startSpeech
     * clears it, and it is delivered only on asr.finish.
     */
    private var result = ""

    // 鉴权参数
    private val params by kotlin.lazy {
        mapOf(
            "appid" to "YOUR_APP_ID",
            "key" to "YOUR_API_KEY",
            "secret" to "YOUR_SECRET_KEY",
        )
    }
    /**
     * Shared by both engines, so whichever of startSpeech or startWakeUp ran last receives results
     * from recognition and from wake-up alike.
     */
    private var callback: ((result: String) -> Unit)? = null

    private val eventListener: EventListener = EventListener { name, params, byte, offset, length ->
        when (name) {
            "asr.partial", //识别中间结果
            -> {
                val speechResult = gson.fromJson(params, SpeechResult::class.java)
                result = speechResult.best_result
                XLog.d("语音进行中:$params", LogTag.OTHER)
            }
            "asr.finish", //语音结束
            -> {
                XLog.d("语音结束:$params", LogTag.OTHER)
                // If no partial event arrived since startSpeech, the callback receives an empty
                // string.
                callback?.invoke(result)
            }
            "asr.ready", //引擎准备完毕
            -> {
                XLog.d("引擎准备完毕", LogTag.OTHER)
            }
            "wp.data", //语音唤醒成功
            -> {
                XLog.d("语音唤醒成功:$params", LogTag.OTHER)
                val result = gson.fromJson(params, WakeUpResult::class.java)
                callback?.invoke("Success")
                XLog.d("语音进行中:$params", LogTag.OTHER)
            }
            "wp.error", //语音唤醒错误
            -> {
                XLog.d("语音唤醒错误:$params", LogTag.OTHER)
            }
            "wp.audio", //语音唤醒语音
            -> {
                XLog.d("语音唤醒语音:$params", LogTag.OTHER)
            }
            "wp.exit", //语音唤醒停止
            -> {
                XLog.d("语音唤醒停止:$params", LogTag.OTHER)
            }
        }
    }

    private var asr: EventManager? = null

    private var wp: EventManager? = null


    override fun auth(applicationContext: Application) {
        // 识别引擎
        asr = EventManagerFactory.create(applicationContext, "asr")
        asr?.registerListener(eventListener)

        // 唤醒引擎
        wp = EventManagerFactory.create(applicationContext, "wp")
        wp?.registerListener(eventListener)

    }

    private fun cancel() {
        val asrCancel = "{}"
        asr?.send("asr.cancel", asrCancel, null, 0, 0)
    }

    override fun destroy() {
        // 语音销毁
        cancel()
        asr?.unregisterListener(eventListener)
        asr = null

        stopWakeUp()
        wp?.unregisterListener(eventListener)
        wp = null
    }

    override fun isSpeech(): Boolean {
        return false
    }

    override fun startSpeech(pCallback: (result: String) -> Unit) {
        result = ""
        callback = pCallback

        val json = params.toJson()
        asr?.send("asr.start", json, null, 0, 0)
    }

    override fun startWakeUp(pCallback: (result: String) -> Unit) {
        callback = pCallback
        // This local copy shadows the property and adds the wake-word model path only to the
        // wake-up request; the map used by startSpeech stays unchanged.
        val params = params + ("kws-file" to "assets:///WakeUp.bin")
        val json = params.toJson()
        wp?.send("wp.start", json, null, 0, 0)
    }

    override fun stop() {
        val asrStop = "{}"
        asr?.send("asr.stop", asrStop, null, 0, 0)
    }

    fun stopWakeUp() {
        wp?.send("wp.stop", null, null, 0, 0)
    }
}
