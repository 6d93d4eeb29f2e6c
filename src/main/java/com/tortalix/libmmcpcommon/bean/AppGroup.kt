package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

/** 工作台应用分组 */
@Keep
data class AppGroup(
    val appGroupId: String?,
    val appGroupName: String?,
    val apps: List<App> = emptyList()
)
