/*
 * Describes an update with its url, version and release text; range can hold any type, and isForce
 * is text rather than a Boolean.
 */
package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

@Keep
data class UpdateBean(
    var desc: String,
    val range: Any,
    var required: Boolean,
    var url: String,
    val version: String,
    val packageUri: String?,
    val platform: String?,
    val isForce: String,
    val releaseInfo: String?
)
