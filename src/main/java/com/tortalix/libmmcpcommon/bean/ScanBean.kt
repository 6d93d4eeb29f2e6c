/*
 * Holds an integer actionType, a required actionUrl and an optional message.
 */
package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

@Keep
data class ScanBean(
    val actionType: Int,
    val actionUrl: String,
    val message: String?
)
