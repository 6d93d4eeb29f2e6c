/*
 * Pairs two non-null strings, expiration and value; @Keep preserves their names.
 */
package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

@Keep
data class RefreshToken(
    val expiration: String,
    val value: String
)
