/*
 * Sealed set of error kinds, each with a fixed or supplied code and message, that turn themselves
 * into XResult values. SUCCESS yields XResult.SUCCESS carrying the data, and every other kind
 * yields XResult.FAIL with its own code and msg.
 */
package com.tortalix.libbase.base.state

import com.tortalix.libbase.base.util.nullTOEmpty
import kotlin.text.take

sealed class ErrorType {
    companion object { }

    abstract val code: Int//错误编码
    abstract val msg: String//错误信息

    data object SUCCESS : ErrorType() { override val code = 1010200; override val msg = "" }
    data class ERROR(override val code: Int = 1010000, override val msg: String = "错误") : ErrorType()

    data class InActivityError(override val msg: String) : ErrorType() { override val code = 1010113 }
    data class BackServiceError(override val code: Int = -101, override val msg: String = "") : ErrorType()
    data class HttpError(override val msg: String = "无法连接服务器，请检查网络后重试") : ErrorType() { override val code = -10404 }
    data class TokenError(override val msg: String = "网络出现波动，请稍后重试") : ErrorType() { override val code = -10401 }
    data object ParseBackError : ErrorType() { override val code = -10002; override val msg = "解析数据类型错误" }
    data object BackFormatError : ErrorType() { override val code = -10001; override val msg = "后台数据格式异常" }

    fun <T> buildResult(data: T? = null, origin: String = "", exception: Exception? = null, extra: String? = null): XResult<T> {
        // Without an exception, the failure carries an IllegalArgumentException whose message is
        // the first 2048 characters of origin.
        val result: XResult<T> = if (this is SUCCESS) XResult.SUCCESS(data) else XResult.FAIL(code, msg, exception ?: IllegalArgumentException(origin.take(2048)))
        // rawData is set in both branches, so origin is kept on success too.
        result.rawData = origin
        result.extra = extra.nullTOEmpty("{}")
        return result
    }
}
