/*
 * Describes one attachment by its ids, path, type and duration, all held as strings.
 */
package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

@Keep
data class Attachment(
    val attachmentBizId : String,
    val attachmentId : String,
    val attachmentPath : String,
    val attachmentType : String,
    val duration : String
)
