package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

/** 企业微信登录配置(服务端加密下发) */
@Keep
data class ConfigQywx(
    var schema: String?,
    var appid: String?,
    var agentid: String?,
    var corpid: String?
)
