/*
 * Immutable value for one speech command; only the data, business text and text fields may be
 * null.
 */
package com.tortalix.libjsbridge.bean

import androidx.annotation.Keep

@Keep
data class SpeechCmd(
    val speechCmdHandler: String,
    val speechCmdNo: String,
    val speechCmdType: Int,
    val speechCmdDesc: String,
    val speechCmdData: String?,
    val speechCmdBizText: String?,
    val speechCmdText: String?,
    val speechCmdConfirmFlag: Boolean
)
