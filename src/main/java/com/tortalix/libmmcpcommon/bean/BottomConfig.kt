package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

/**
 * 定义一个数据类（data class）来映射JSON数据
 */
@Keep
data class BottomConfig(
    val iconURL: String,
    val openURL: String,
    val title: String
)
