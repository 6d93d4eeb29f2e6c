/*
 * Immutable snapshot of a download's state for progress reporting; the flags mark its phase and
 * all default to false.
 */
package com.tortalix.libmmcpapi.api.bean

import androidx.annotation.Keep

@Keep
data class ProcessInfo(
    val isStart: Boolean = false,//开始下载
    val isProcess: Boolean = false,//下载中
    val isSuccess: Boolean = false,//下载成功
    val isError: Boolean = false,//下载错误
    val error: Throwable? = null,
    val url: String? = null,
    val process: Long = 0,//下载进度
    val downloaded: Long = 0,
    val length: Long = 0,
    val usedTime: Long = 0
)
