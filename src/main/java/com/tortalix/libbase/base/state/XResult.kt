package com.tortalix.libbase.base.state

/**
 * 请求结果: 成功带数据, 失败带错误码、信息和异常; 由 ErrorType.buildResult 构建
 */
sealed class XResult<T> {
    // 原始返回内容
    var rawData: String = ""
    // 附加信息(json)
    var extra: String = "{}"

    data class SUCCESS<T>(val data: T?) : XResult<T>()
    data class FAIL<T>(val code: Int, val msg: String, val exception: Throwable) : XResult<T>()
}
