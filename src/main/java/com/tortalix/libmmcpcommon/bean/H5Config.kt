package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

/**
 * @Description H5 地址配置
 */
@Keep
data class H5Config(
    /**白板H5*/
    val whiteBoard: String,
    /**消息H5*/
    val msgCenter: String,
    /**备忘H5*/
    val memoEdit: String,
    /**更多H5*/
    val appMore: String,
)
