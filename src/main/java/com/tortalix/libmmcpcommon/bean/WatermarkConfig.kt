/*
 * Describes watermark settings; every field is nullable, so each reader must handle absence.
 */
package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

@Keep
data class WatermarkConfig(
    val activeEnable: Boolean?,
    val fontSize: String?,
    val opacityConfig: OpacityConfig?,
    val waterMarkString: String?
)
