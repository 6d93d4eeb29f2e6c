/*
 * Chooses between following the system font scale and pinning text to a fixed size, based on a
 * stored "font_scale_enabled" flag. getFontScale, getWebViewTextZoom and needRecreate each branch
 * on isFontScaleEnabled. createConfigContext applies getFontScale to a Context and treats 0 as
 * "leave unchanged". The flag is read from storage on every call.
 */
package com.tortalix.libbase.base.util

import android.content.Context
import android.content.res.Configuration
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog

/**
 * 字体缩放管理类
 *
 * 功能说明：
 * 1. 管理应用的字体缩放功能
 * 2. 默认强制固定字体大小，不受系统设置影响
 *
 */
object FontScaleManager {

    /** 标记是否已初始化 */
    private var isInitialized = false

    /**
     * 初始化字体缩放管理器
     */
    fun init() {
        isInitialized = true
    }

    /**
     * 获取当前字体缩放比例
     *
     * 逻辑说明：
     * 1. 正常模式：将比例设为0
     * 2. 默认模式：强制使用1.0，保持系统字体缩放设置
     *
     * @return 字体缩放比例
     */
    fun getFontScale(): Float {
        return if (isFontScaleEnabled()) {
            // 正常模式：将比例设为0
            0f
        } else {
            // 默认模式：强制使用1.0，保持系统字体缩放设置
            1f
        }
    }
    /**
     * 获取 WebView 文本缩放比例
     *
     * 逻辑说明：
     * 1. 字体缩放功能开启时：传0
     * 2. 字体缩放功能关闭时：传100
     *
     * @return 字体缩放比例
     */
    fun getWebViewTextZoom(): Int {
        return if (isFontScaleEnabled()) {
            // 正常模式：将比例设为0
            0
        } else {
            // 默认模式：强制使用100%
            100
        }
    }

    /**
     * 检查是否需要重新创建Activity
     *
     * 判断逻辑：
     * 1. 字体缩放功能开启时不需要重建
     * 2. 字体缩放功能关闭且系统缩放不是1.0时，需要重建以应用固定字体大小
     *
     * @param newConfig 新的配置信息
     * @return 是否需要重新创建Activity
     */
    fun needRecreate(newConfig: Configuration): Boolean {
        return if (isFontScaleEnabled()) {
            // 开启字体缩放功能时，不需要重建
            false
        } else {
            // 固定字体大小模式，当系统字体缩放不是1.0时需要重建
            newConfig.fontScale != 1f
        }
    }

    /**
     * 判断字体缩放功能是否启用
     *
     * 配置优先级：
     * 1. 读取本地存储的配置
     * 2. 没有配置则返回默认值false（使用固定字体大小）
     *
     * @return true-使用系统字体缩放，false-使用固定字体大小
     */
    fun isFontScaleEnabled(): Boolean {
        // When SharePreferenceUtil.randomKey is non-empty, the stored text is first decrypted with
        // decryptStringAES. Empty text, or any text other than exactly "true" or "false", gives
        // false, and a thrown exception also gives false after a debug-only log.
        return runCatching {
            // 从本地存储读取配置
            val storageValue = SharePreferenceUtil.preferences.getString("font_scale_enabled", "")
            nullTOEmpty(storageValue).let {
                if (SharePreferenceUtil.randomKey.isNotEmpty()) nullTOEmpty(EncryptUtil.decryptStringAES(it, SharePreferenceUtil.randomKey))
                else it
            }.let {
                if (it.isEmpty()) false else it.toBooleanStrictOrNull() ?: false
            }
        }.onFailure {
            if (libBaseIsDebug) XLog.e("获取字体缩放配置异常: ${it.message}", LogTag.OTHER)
        }.getOrDefault(false)
    }

    /**
     * 创建配置上下文
     *
     * @param base 基础上下文
     * @return 配置后的上下文
     */
    fun createConfigContext(base: Context): Context {
        val fontScale = getFontScale()
        // A scale of 0 means the system setting is kept, so base is returned as is; otherwise a
        // copied configuration gets fontScale 1.0 regardless of the user's system setting.
        if (fontScale == 0f) {
            return base
        }
        
        // The copy keeps every other setting of base and leaves the configuration held by base's
        // resources unchanged.
        val configuration = Configuration(base.resources.configuration)
        configuration.fontScale = fontScale
        return base.createConfigurationContext(configuration)
    }
}
