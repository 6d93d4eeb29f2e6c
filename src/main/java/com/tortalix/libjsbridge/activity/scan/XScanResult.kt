/*
 * Carries the trimmed scanned text and its outcome to the caller. tip returns the cancel message
 * only for CANCEL and the failure message for every other state, including SUCCESS.
 */
package com.tortalix.libjsbridge.activity.scan

import androidx.annotation.Keep

@Keep
data class XScanResult(
    val originValue: String = "",//二维码结果
    val resultState: ResultState = ResultState.CANCEL,//表示执行结果
) {
    fun isCancel(): Boolean = resultState == ResultState.CANCEL
    fun isError(): Boolean = resultState == ResultState.ERROR
    fun isSuccess(): Boolean = resultState == ResultState.SUCCESS
    fun isTimeOut(): Boolean = resultState == ResultState.TIMEOUT
    fun tip(): String = if (isCancel()) "取消扫描!" else "二维码识别失败"
}
