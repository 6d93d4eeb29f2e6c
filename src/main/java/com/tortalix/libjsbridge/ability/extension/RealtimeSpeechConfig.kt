/*
 * Settings for realtime speech: an optional PCM converter, a launch activity class name, and an
 * optional JSON payload.
 */
package com.tortalix.libjsbridge.ability.extension

import com.tortalix.libjsbridge.model.IPcmConverter

data class RealtimeSpeechConfig(
    val pcmConverter: IPcmConverter?,
    var winTalkConnectActivity: String = "com.tortalix.mmcp.module.wintalk.WinTalkStartActivity",
    var jsonSendData: String? = null//若需要发送业务参数json请设置
)
