/*
 * Holds a task group's total count alongside its per-type counts.
 */
package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

@Keep
data class TaskCount(
    val count: Int,
    val taskGroupId: String,
    val types: List<TypeCount>
)
