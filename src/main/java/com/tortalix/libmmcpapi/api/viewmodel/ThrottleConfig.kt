package com.tortalix.libmmcpapi.api.viewmodel

/**
 * 限流配置类
 */
class ThrottleConfig(
    val successDelay: Long = 5000L,
    val failDelay: Long = 1000L,
    val shouldSkip: () -> Boolean = {false}
)
