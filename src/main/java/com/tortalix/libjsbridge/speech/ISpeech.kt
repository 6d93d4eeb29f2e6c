/*
 * Contract for a speech backend: auth prepares engines, startSpeech and startWakeUp report text
 * through a callback, and stop and destroy end work.
 */
package com.tortalix.libjsbridge.speech

import android.app.Application

interface ISpeech {
    /**
     * 授权
     */
    fun auth(applicationContext: Application)

    /**
     * 销毁
     */
    fun destroy()

    /**
     * 判断录音是否进行中
     */
    fun isSpeech(): Boolean

    /**
     * 开始说话
     */
    fun startSpeech(pCallback: ((result: String) -> Unit))

    /**
     * 开始语音暗号
     */
    fun startWakeUp(pCallback: ((result: String) -> Unit))

    /**
     * 停止说话
     */
    fun stop()
}
