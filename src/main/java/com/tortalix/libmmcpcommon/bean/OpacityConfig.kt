/*
 * Pairs a color string with an opacity string; either may be null.
 */
package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

@Keep
data class OpacityConfig(
    val color: String?,
    val opacity: String?
)
