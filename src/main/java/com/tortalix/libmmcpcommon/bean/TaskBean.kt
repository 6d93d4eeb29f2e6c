/*
 * Keeps a task group's ids, seq, name, visible value, count (defaulting to 0) and detail URL.
 */
package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

@Keep
data class TaskBean(
    val accountId: String,
    val accountTaskGroupId: String,
    val seq: String,
    val taskGroupId: String,
    val taskGroupName: String,
    var visible: String,
    val count: Int = 0,
    val taskDetailUrl: String
)
