/*
 * Holds one memo record in a mutable data class whose properties all default to null, so an
 * instance can be built empty and filled in later.
 */
package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

@Keep
data class MemorandumData(
    var attachmentInfos: List<Attachment>? = null,
    var createdAt: String? = null,
    var createdBy: String? = null,
    var memoAt: String? = null,
    var memoContent: String? = null,
    var memoId: String? = null,
    var memoSummary: String? = null,
    var memoType: String? = null,
    var memoTypeId: String? = null,
    var modifiedAt: String? = null,
    var remindData: String? = null
)
