/*
 * Holds one immutable set of app settings: service URLs, watermark and screenshot options, banner,
 * tab and H5 setup, and feature switches. As a data class, it compares by value and changes only
 * through copy.
 */
package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

/**
 * Keep stops code shrinking from removing or renaming the class. Only the four parameters
 * defaulting to null may be omitted when constructing it.
 */
@Keep
data class Properties(
    val baseUrl: String,
    val homeUrl: String,
    val watermark: Boolean?,
    val watermarkText: String?,
    val baseOssUri: String,
    val easemob: EaseMob,
    val isPushFree: Boolean,
    val isScheduleWeb: Boolean?,
    val websocketUrl: String?,
    val workBenchLogoUrl: String?,

    val bannerConfig: List<BannerConfig>?,
    val h5Config: H5Config,

    val securityWatermark: String,
    val waterAlpha: String?,
    val tabConfig: TabConfig?,
    val isNewWorkPlatform: Boolean?,
    val enableIntelligentAssistant: Boolean?,
    val enableSpeechCmd: Boolean?,
    val appVersion: String?,
    val enableVoice: Boolean?,
    val isFaceRegistered: Boolean? = null,
    val encodedAccountId: String? = null,
    val watermarkConfig: WatermarkConfig?,
    val screenshotConfig: ScreenshotConfig?,
    val talkEnable: Boolean?,
    val empProfileTabDisplay: Boolean? = null,
    val empProfilePartDisplay: Boolean? = null
)
