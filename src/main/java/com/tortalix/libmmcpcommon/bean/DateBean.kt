package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

/** 排班日历中一天的任务数 */
@Keep
data class DateBean(
    val date: String?,
    val count: Int = 0
)
