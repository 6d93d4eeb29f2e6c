/*
 * success defaults to true when omitted in Kotlin; url has no default and may be null.
 */
package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

@Keep
data class ScreenShotBean(
    val success: Boolean?=true,
    val url: String?,
)
