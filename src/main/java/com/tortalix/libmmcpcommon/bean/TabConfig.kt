package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

/**
 * 描述 ：tab 配置参数
 */
@Keep
data class TabConfig(
    /**
     * 是否启用通讯录
     */
    val enableContact: Boolean?,
    /**
     * 是否展示日程
     */
    val enableSchedule: Boolean?
)
