/*
 * Pairs a task type id with a count, kept by @Keep.
 */
package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

@Keep
data class TypeCount(val count: Int, val taskTypeId: Long)
