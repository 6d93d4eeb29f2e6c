/*
 * Holds four required strings; @Keep stops code shrinking from renaming them.
 */
package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

@Keep
//扫码url的参数的解析
data class QrCodeBean(
    val authToken: String,
    val token: String,
    val qrCodeUrl: String,
    val duration: String
)
