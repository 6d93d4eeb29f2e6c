/*
 * Wraps a nullable list of SpeechCmd entries with business and speech types.
 */
package com.tortalix.libjsbridge.bean

import androidx.annotation.Keep

@Keep
data class SpeechCommand(
    val speechCmdBizType: String,
    val consultUrl: String?,
    val speechCmds: List<SpeechCmd>?,
    val speechType: Int
)
