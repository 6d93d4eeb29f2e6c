/*
 * Runs a suspend request block and reports its outcome through a callback as an ApiResultState. A
 * Retrofit Response is processed when its body is a ResponseBody or its status is non-2xx. The
 * body is chosen strictly by that status. The body is then buffered into memory under a 30 MB cap,
 * or streamed into a file when filePath is set. Null, String and all other results become error
 * states, and read or write failures become BackFormatError.
 */
package com.tortalix.libmmcpapi.api.viewmodel

import com.tortalix.libbase.base.state.ErrorType

import java.io.ByteArrayOutputStream
import java.io.File

import kotlin.jvm.internal.Intrinsics

import okhttp3.ResponseBody

import retrofit2.Response

/**
 * A null filePath selects in-memory buffering; a non-null one selects streaming the body into that
 * file.
 */
class RequestApiBlockTwo(
    private val model: IViewModel,
    private val block: suspend () -> Any?,
    private val callBack: (ApiResultState) -> Unit,
    private val isInterceptor: Boolean, // 该参数暂无用
    private val filePath: File?,
) {
    /**
     * Exceptions from block() are caught and turned into a callback result, so callers learn the
     * outcome only from callBack.
     */
    suspend fun run() {
        // CancellationException is an Exception too, so cancellation is also reported as
        // HttpError, which ends the call.
        val result: Any? = try {
            block()
        } catch (e: Exception) {
            if (model.isDebug)
                e.printStackTrace()
            callBack.invoke(ErrorType.HttpError().buildResult(throwable = e))
            return
        }
        when (result) {
            // A null result yields the generic ERROR type with no throwable.
            null -> callBack.invoke(ErrorType.ERROR().buildResult())
            is String -> {
                // Raw String returns get the same unsupported-type error as the final else branch.
                callBack.invoke(ErrorType.ERROR().buildResult(throwable = IllegalArgumentException("定义返回数据类型不支持")))
            }
            is Response<*> -> {
                // raw() is the OkHttp response, whose code and message are reused for
                // BackServiceError below.
                val response = result.raw()
                // A non-2xx response is handled with its error body; otherwise a null body fails this check and is reported as an unsupported type.
                if(result.body() is ResponseBody || !result.isSuccessful){
                    // Selection follows the status alone. A 2xx response reads body() and any
                    // other reads errorBody(), so a non-null body() on a failure is ignored.
                    val body = if (result.isSuccessful) result.body() as ResponseBody? else result.errorBody()
                    try {
                        if (body == null) {
                            // A missing body is reported with the HTTP code and a fixed message
                            // saying the body is empty.
                            callBack.invoke(
                                ErrorType.BackServiceError(
                                    response.code(),
                                    "响应体为空"
                                ).buildResult()
                            )
                        } else {
                            val input = body.byteStream()
                            val buffer = ByteArray(8 * 1024)
                            var totalBytesRead = 0L
                            // 30 × 1024 × 1024 = 31,457,280 bytes; exactly that many is allowed,
                            // one more is not.
                            val maxBytesRead = 30 * 1024 * 1024  // 30 MB
                            //非调用下载接口
                            if (filePath == null) {
                                // contentLength() is -1 for an unknown length, so such bodies get
                                // past here and are limited only by the running total in the loop.
                                if(body.contentLength() > maxBytesRead) {
                                    callBack.invoke(ErrorType.ERROR().buildResult(throwable = IllegalStateException("字节流过大")))
                                }else {
                                    val byteArrayOutputStream = ByteArrayOutputStream()

                                    while (true) {
                                        val bytesRead = input.read(buffer)
                                        if (bytesRead == -1) break
                                        totalBytesRead += bytesRead
                                        // For example, 3,840 full 8 KiB reads total exactly
                                        // 31,457,280 and pass. The next full read makes
                                        // 31,465,472, so everything collected is discarded and
                                        // run() returns.
                                        if (totalBytesRead > maxBytesRead) {
                                            callBack.invoke(ErrorType.ERROR().buildResult(throwable = IllegalStateException("字节流过大")))
                                            return
                                        }
                                        byteArrayOutputStream.write(buffer, 0, bytesRead)
                                    }

                                    // Error bodies are consumed here as well, but their bytes are
                                    // not forwarded; only the status code and message are.
                                    val resultRespBody = byteArrayOutputStream.toByteArray()
                                    if (response.isSuccessful)
                                        callBack.invoke(ErrorType.SUCCESS.buildResult(resultRespBody))
                                    else
                                        callBack.invoke(
                                            ErrorType.BackServiceError(
                                                response.code(),
                                                response.message().takeIf { it.isNotEmpty() }
                                                    ?: "服务数据返回异常"
                                            ).buildResult()
                                        )
                                }
                            }else{
                                // The file path has no size cap. Parent directories are created if
                                // absent, and an existing file is truncated by outputStream().
                                filePath.parentFile?.mkdirs()
                                // use closes the output even when copying throws, and the
                                // exception is handled by the catch below.
                                filePath.outputStream().use { output ->
                                    while (true) {
                                        val bytesRead = input.read(buffer)
                                        if (bytesRead == -1) break
                                        output.write(buffer, 0, bytesRead)
                                    }
                                }
                                if (response.isSuccessful)
                                    // The success result carries the File object rather than its
                                    // bytes.
                                    callBack.invoke(ErrorType.SUCCESS.buildResult(filePath))
                                else {
                                    // The file holds the copied error body at this point, so it is
                                    // deleted before the error is reported.
                                    filePath.delete()
                                    callBack.invoke(
                                        ErrorType.BackServiceError(
                                            response.code(),
                                            response.message().takeIf { it.isNotEmpty() }
                                                ?: "服务数据返回异常"
                                        ).buildResult()
                                    )
                                }
                            }
                        }
                    } catch (e: Exception) {
                        if (model.isDebug)
                            e.printStackTrace()
                        // I/O exceptions from reading the body or writing the file are reported as
                        // a format error carrying the exception.
                        callBack.invoke(ErrorType.BackFormatError.buildResult(throwable = e))
                    }
                } else {
                    // Only a 2xx Response whose body is not a ResponseBody, such as a null body,
                    // ends up here.
                    callBack.invoke(
                        ErrorType.ERROR()
                            .buildResult(throwable = IllegalArgumentException("定义返回数据类型不支持"))
                    )
                }
            }
            else -> callBack.invoke(ErrorType.ERROR().buildResult(throwable = IllegalArgumentException("定义返回数据类型不支持")))
        }
    }


}
