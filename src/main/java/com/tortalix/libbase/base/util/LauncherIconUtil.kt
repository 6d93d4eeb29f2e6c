/*
 * Holds a swappable IconConfigProvider that stays DefaultIconConfigProvider until reassigned.
 */
package com.tortalix.libbase.base.util

/**
 * 桌面图标配置: 应用启动时注入, 切换桌面图标时读取
 */
interface IconConfigProvider

// 默认配置: 使用清单中的启动图标
object DefaultIconConfigProvider : IconConfigProvider

object LauncherIconUtil {
    var configProvider: IconConfigProvider = DefaultIconConfigProvider
}
