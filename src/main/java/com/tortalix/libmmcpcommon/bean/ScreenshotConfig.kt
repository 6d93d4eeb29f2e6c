package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

/**
 * 描述 ：截图配置参数
 */
@Keep
data class ScreenshotConfig(
    val activeEnabled: Boolean?,//是否在截图后使用
    val screenshotContent: String?,//截取内容
    val screenshotImage: String?,//是否筛选图片
    val screenshotStatus: String?//是否筛选状态
)
