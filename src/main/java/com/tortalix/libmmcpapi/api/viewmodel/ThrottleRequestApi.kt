/*
 * Runs a suspend request block and turns its outcome into an XResult, which is passed to callBack.
 * After each result is delivered, it launches unlockThrottle in owner's viewModelScope with the
 * config's success or fail delay. Every exit path reports through onResult, so the throttle is
 * released on errors as well as on success. Retrofit Response bodies are either buffered into a
 * byte array with a 30 MiB cap or streamed to filePath.
 */
package com.tortalix.libmmcpapi.api.viewmodel

import androidx.lifecycle.viewModelScope
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * 执行网络请求，并在每次结果回调后按成功/失败调整限流器的安全间隔。
 *
 * @param block 请求块
 * @param filePath 文件保存路径，为空时以字节数组返回
 * @param callBack 处理结果回调
 * @param throttleLock 限流器，传入后自动调整安全间隔
 * @param owner 协程作用域拥有者，用于限流器安全间隔后的恢复
 */
internal suspend fun IViewModel.throttleRequestApi(
    block: suspend () -> Any?,
    isInterceptor: Boolean = true,
    filePath: File? = null,
    callBack: (XResult<out Any>) -> Unit,
    throttleLock: ThrottleLock,
    owner: IViewModel
) {
    // 回调结果后，按成功/失败取延迟，在 owner 的作用域中恢复限流器
    val onResult: (XResult<out Any>) -> Unit = { result ->
        callBack.invoke(result)
        val unlockDelay = when (result) {
            is XResult.SUCCESS<*> -> throttleLock.config.successDelay
            is XResult.FAIL<*> -> throttleLock.config.failDelay
        }
        owner.viewModelScope.launch {
            unlockThrottle(unlockDelay, throttleLock)
        }
    }
    // An exception from block becomes an HttpError, and a null return becomes a generic ERROR.
    // Both end the call early.
    val response = try {
        block()
    } catch (e: Exception) {
        if (this.isDebug) e.printStackTrace()
        onResult(
            ErrorType.HttpError().buildResult(exception = e)
        )
        return
    } ?: return onResult(ErrorType.ERROR().buildResult())
    when (response) {
        is String -> {
            // String 占位定义，不能执行到
            onResult(ErrorType.ERROR().buildResult(exception = IllegalArgumentException("定义返回数据类型不支持")))
        }
        is Response<*> -> {
            val httpResponse = response.raw()
            // For a non-2xx status the error body is read instead, so the same streaming code
            // handles both cases. The status then decides between SUCCESS and BackServiceError.
            val body = if (httpResponse.isSuccessful) response.body() else response.errorBody()
            // A null body on a successful response also fails this check and is reported as an
            // unsupported type.
            if (body !is ResponseBody) {
                onResult(
                    ErrorType.ERROR().buildResult(exception = IllegalArgumentException("定义返回数据类型不支持"))
                )
                return
            }
            try {
                val responseBody = body ?: run {
                    onResult(
                        ErrorType.BackServiceError(httpResponse.code, "响应体为空").buildResult()
                    )
                    return
                }
                val input = responseBody.byteStream()
                val buffer = ByteArray(8 * 1024)
                // 30 × 1024 × 1024 = 31,457,280 bytes.
                val maxBodySize: Long = 30L * 1024L * 1024L
                val unexpectedMessage = "服务数据返回异常"
                if (filePath == null) {
                    // contentLength is -1 when the length is unknown, so this early check passes
                    // and the loop below enforces the cap.
                    if (responseBody.contentLength() > maxBodySize) {
                        onResult(
                            ErrorType.ERROR().buildResult(exception = IllegalStateException("字节流过大"))
                        )
                        return
                    }
                    val baos = ByteArrayOutputStream()
                    var total = 0L
                    var read: Int
                    while (input.read(buffer).also { read = it } != -1) {
                        total += read.toLong()
                        // With 8 KiB reads, the failure fires on the read that pushes total past
                        // 31,457,280, before those bytes reach baos.
                        if (total > maxBodySize) {
                            onResult(
                                ErrorType.ERROR().buildResult(exception = IllegalStateException("字节流过大"))
                            )
                            return
                        }
                        baos.write(buffer, 0, read)
                    }
                    if (httpResponse.isSuccessful) {
                        onResult(ErrorType.SUCCESS.buildResult(baos.toByteArray()))
                    } else {
                        // The HTTP reason phrase can be empty, for example on HTTP/2, so the fixed
                        // message is used as a fallback.
                        val message = httpResponse.message.ifEmpty { unexpectedMessage }
                        onResult(
                            ErrorType.BackServiceError(httpResponse.code, message).buildResult()
                        )
                    }
                } else {
                    // The mkdirs result is ignored. If the directory is missing, outputStream
                    // throws and the catch below reports BackFormatError.
                    filePath.parentFile?.mkdirs()
                    // The file path has no size cap, and an error-status body is written out in
                    // full too.
                    filePath.outputStream().use { outStream ->
                        var read: Int
                        while (input.read(buffer).also { read = it } != -1) {
                            outStream.write(buffer, 0, read)
                        }
                    }
                    if (httpResponse.isSuccessful) {
                        onResult(ErrorType.SUCCESS.buildResult(filePath))
                    } else {
                        // The downloaded error body is removed, so a failed request leaves no file
                        // at filePath.
                        filePath.delete()
                        val message = httpResponse.message.ifEmpty { unexpectedMessage }
                        onResult(
                            ErrorType.BackServiceError(httpResponse.code, message).buildResult()
                        )
                    }
                }
            } catch (e: Exception) {
                // Any read or write failure while consuming the body is reported as
                // BackFormatError rather than HttpError.
                if (this.isDebug) e.printStackTrace()
                onResult(
                    ErrorType.BackFormatError.buildResult(exception = e)
                )
            }
        }
        else -> {
            // Any other type returned by block is rejected the same way as the String case.
            onResult(
                ErrorType.ERROR().buildResult(exception = IllegalArgumentException("定义返回数据类型不支持"))
            )
        }
    }
}
