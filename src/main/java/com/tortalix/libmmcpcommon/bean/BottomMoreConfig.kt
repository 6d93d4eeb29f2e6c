package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

/** 会议底部"更多"中的一项 */
@Keep
data class BottomMoreConfig(
    val title: String?,
    val iconURL: String?,
    val openURL: String?
)
