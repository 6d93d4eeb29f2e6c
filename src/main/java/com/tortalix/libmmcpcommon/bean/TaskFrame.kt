/*
 * Data holder for one task group: its ids, name, task types, optional version, visibility and a
 * mutable count that starts at zero.
 */
package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

@Keep
data class TaskFrame(
    val seq: String,
    val taskGroupId: String,
    val taskGroupName: String,
    val types: List<TaskListBean>,
    val taskVersion: String?,
    val visible: String,
    var count:Int = 0
)
