/*
 * Pairs a nullable accountId with a TaskBean list that holders can still change.
 */
package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

@Keep
data class SaveConfigRequest(
    val accountId: String?,
    val list: MutableList<TaskBean>
)
