package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

/** 云端应用：底部 tab 与工作台分组 */
@Keep
data class CloudApp(
    val appTabs: List<TabApp> = emptyList(),
    val appGroups: List<AppGroup>? = null
)
