/*
 * Runs one queryLast repository call for a language code and reports the outcome by resuming the
 * supplied continuation with an XResult. The value is dispatched by runtime type. A String is
 * treated as a JSON envelope: it is size-checked, then its code field decides between decoding
 * data into QueryLastResultDTO and building a service error. A k0_2 wrapper holding a ResponseBody
 * is streamed either into memory, capped at 30 MiB, or into saveFile. Other types, a null result
 * and a failed call each become error results.
 */
package com.tortalix.libmmcpcommon.model

import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpcommon.bean.QueryLastResultDTO

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

import json.JsonParsing

import kotlin.coroutines.resume
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope

import okhttp3.ResponseBody

import retrofit2.k0_2

/**
 * isInterceptor lets HttpConfig.failInterceptorCall replace the error for non-zero codes, and
 * saveFile switches body handling from memory to disk. model only supplies the debug flag for call
 * and stream failures; envelope parsing uses libMMCPApiIsDebug instead.
 */
private suspend fun CoroutineScope.requestQueryLast(
    model: IViewModel,
    isInterceptor: Boolean,
    saveFile: File?,
    continuation: CancellableContinuation<XResult>,  //  结果回调
    viewModel: LanguageViewModel,
    languageCode: String
) {
    // 获取result数据
    val result = try {
        // The returned value may be null, a String, a k0_2 wrapper or something else, and the when
        // below handles each case.
        viewModel.repository.queryLast("winning-web-winex-my-allinone", languageCode, "ui", "winning-web-winex-my-allinone")
    } catch (e: java.lang.Exception) {
        if (model.isDebug()) {
            e.printStackTrace()
        }
        // A thrown call is reported as HttpError, and the return ends the function because no
        // result value exists to dispatch.
        continuation.resume(ErrorType.HttpError().buildResult(throwable = e))
        return
    }
    // 根据不同的数据类型，进行不同的处理
    when (result) {
        // A null result resumes with BackFormatError and returns, so no later branch runs.
        null -> {
            continuation.resume(
                ErrorType.BackFormatError.buildResult(throwable = IllegalArgumentException("返回数据为空"))
            )
            return
        }

        is String -> {
            // Every branch of this if/else chain is an expression whose XResult reaches the single
            // continuation.resume in the trailing run. A whitespace-only body such as "   " fails
            // here, and the raw text is kept as the value.
            if (result.isBlank()) {
                ErrorType.BackFormatError.buildResult(
                    value = result,
                    throwable = IllegalArgumentException("返回数据为空")
                )
            } else {
                // The size check runs before isBigData, so an oversized string is rejected even if
                // it would also count as big data.
                if (result.isMemoryOutBigData()) {
                    ErrorType.ERROR(message = "数据过大无法解析")
                        .buildResult(throwable = IllegalStateException("服务端返回数据过大！"))
                } else {
                    // 判断是否为大数据格式
                    if (result.isBigData()) {
                        // Big data skips JSON parsing entirely: the result has no parsed data,
                        // keeps the raw string, and carries the bigData marker in extra for the
                        // caller.
                        ErrorType.SUCCESS.buildResult(null, result, extra = "{\"bigData\":true}")
                    } else run parse@{
                        val isDebug = libMMCPApiIsDebug
                        // 先解析外层的 code / message / success / extra
                        val (jsonObject, response) = try {
                            // Fallbacks apply when a field is missing or not a primitive: code
                            // becomes -1, which later counts as failure, success becomes false,
                            // and message and extra become null.
                            val json = JsonParsing.parse(result).g()
                            val code = (json.q("code") as? JsonPrimitive)?.e() ?: -1
                            val message = (json.q("message") as? JsonPrimitive)?.k()
                            val success = (json.q("success") as? JsonPrimitive)?.a() ?: false
                            val extra = (json.q("extra") as? JsonPrimitive)?.k()
                            json to XBaseResponse(message, code, null, success, extra)
                        } catch (e: JsonSyntaxException) {
                            if (isDebug) {
                                e.printStackTrace()
                            }
                            return@parse ErrorType.BackFormatError.buildResult(value = result, throwable = e)
                        } catch (e: IllegalStateException) {
                            if (isDebug) {
                                e.printStackTrace()
                            }
                            return@parse ErrorType.BackFormatError.buildResult(
                                value = result,
                                throwable = IllegalArgumentException("返回数据不是JSON对象", e)
                            )
                        } catch (e: NumberFormatException) {
                            if (isDebug) {
                                e.printStackTrace()
                            }
                            return@parse ErrorType.BackFormatError.buildResult(value = result, throwable = e)
                        }
                        // Only code 0 counts as success. The parsed success flag is stored in the
                        // response but is not checked at this point.
                        if (response.code == 0) {//说明成功
                            try {
                                val data = jsonObject.q("data")
                                // The target type is chosen by comparing QueryLastResultDTO's
                                // class with String and List, and the last branch decodes data
                                // through xbaseGson.c with the DTO class.
                                val parsed: QueryLastResultDTO? =
                                    if (QueryLastResultDTO::class.java.equals(String::class.java)) {
                                        if (data != null) {
                                            if (data is JsonPrimitive) {
                                                data.k() as QueryLastResultDTO
                                            } else {
                                                data.toString() as QueryLastResultDTO
                                            }
                                        } else {
                                            null
                                        }
                                    } else if (QueryLastResultDTO::class.java.equals(List::class.java)) {
                                        xbaseGson.d(data, typeOf<QueryLastResultDTO>().javaType) as QueryLastResultDTO
                                    } else {
                                        xbaseGson.c(data, QueryLastResultDTO::class.java)
                                    }
                                // The parsed data, the raw string and the envelope's extra all
                                // travel together in the success result.
                                ErrorType.SUCCESS.buildResult(parsed, result, extra = response.extra)
                            } catch (e: JsonSyntaxException) {
                                if (isDebug) {
                                    e.printStackTrace()
                                }
                                // A failure while decoding data is reported as ParseBackError and
                                // keeps extra, unlike envelope failures, which are reported as
                                // BackFormatError without it.
                                ErrorType.ParseBackError.buildResult(
                                    value = result,
                                    throwable = e,
                                    extra = response.extra
                                )
                            } catch (e: IllegalStateException) {
                                if (isDebug) {
                                    e.printStackTrace()
                                }
                                ErrorType.ParseBackError.buildResult(
                                    value = result,
                                    throwable = IllegalArgumentException("data结构解析失败", e),
                                    extra = response.extra
                                )
                            }
                        } else {
                            if (isInterceptor) {
                                // A non-null ErrorType from the interceptor wins, and its result
                                // is returned at once instead of the default service error.
                                val type = HttpConfig.failInterceptorCall?.invoke(response)
                                if (type != null) {
                                    return@parse type.buildResult(value = result, extra = response.extra)
                                }
                            }
                            val code = response.code
                            var message = "服务异常，请联系技术支持"
                            // Code 10000 always shows the generic message. Any other code uses the
                            // server message when one is present; for example, code 401 with
                            // message "expired" yields BackServiceError(401, "expired").
                            if (response.code != 10000) {
                                response.message?.let { message = it }
                            }
                            ErrorType.BackServiceError(code, message)
                                .buildResult(value = result, extra = response.extra)
                        }
                    }
                }
            }.run { continuation.resume(this) }
        }

        is k0_2<*> -> {
            // rawResponse supplies only code(), message() and isSuccessful, and body must be a
            // ResponseBody to be streamed.
            val rawResponse = result.a
            val body = result.b
            if (body is ResponseBody) {
                // 30 MiB equals 31,457,280 bytes, and the cap applies only in byte-array mode.
                val hasValidBytesLength = 1024 * 1024 * 30L
                try {
                    val responseBody = body as ResponseBody?
                    if (responseBody == null) {
                        continuation.resume(
                            ErrorType.BackServiceError(rawResponse.code(), "响应体为空").buildResult()
                        )
                        return
                    }
                    val inputStream = responseBody.byteStream()
                    val buffer = ByteArray(8192)
                    val defaultMessage = "服务数据返回异常"
                    if (saveFile == null) {  //  返回字节数组
                        // This early check only catches a declared length. An unknown length is -1
                        // in OkHttp, so it passes here and is enforced by the running total below.
                        if (responseBody.contentLength() > hasValidBytesLength) {
                            continuation.resume(
                                ErrorType.ERROR().buildResult(throwable = IllegalStateException("字节流过大"))
                            )
                            return
                        }
                        val out = ByteArrayOutputStream()
                        var total = 0L
                        while (true) {
                            val read = inputStream.read(buffer)
                            if (read == -1) {
                                // The status is checked only after the whole body has been read.
                                // On a non-successful status the buffered bytes are dropped and
                                // only the code and message are reported.
                                if (rawResponse.isSuccessful) {
                                    continuation.resume(ErrorType.SUCCESS.buildResult(out.toByteArray()))
                                } else {
                                    continuation.resume(
                                        ErrorType.BackServiceError(
                                            rawResponse.code(),
                                            rawResponse.message().ifEmpty { defaultMessage }
                                        ).buildResult()
                                    )
                                }
                                break
                            }
                            total += read.toLong()
                            // A body of exactly 31,457,280 bytes passes, since it fills 3,840 full
                            // 8 KiB reads; the first read beyond that fails.
                            if (total > hasValidBytesLength) {
                                continuation.resume(
                                    ErrorType.ERROR().buildResult(throwable = IllegalStateException("字节流过大"))
                                )
                                break
                            }
                            out.write(buffer, 0, read)
                        }
                        // This return keeps byte-array mode from falling through into the
                        // file-writing code below.
                        return
                    }
                    //  下载保存到本地指定路径
                    saveFile.parentFile?.mkdirs()
                    // File mode has no size cap. The whole body is written before the status is
                    // known, and use closes the stream even if a write throws.
                    FileOutputStream(saveFile).use { out ->
                        while (true) {
                            val read = inputStream.read(buffer)
                            if (read == -1) {
                                break
                            }
                            out.write(buffer, 0, read)
                        }
                    }
                    if (rawResponse.isSuccessful) {
                        continuation.resume(ErrorType.SUCCESS.buildResult(saveFile))
                        return
                    }
                    // On a non-successful status the written file is deleted, so an error body is
                    // not left at saveFile.
                    saveFile.delete()
                    continuation.resume(
                        ErrorType.BackServiceError(
                            rawResponse.code(),
                            rawResponse.message().ifEmpty { defaultMessage }
                        ).buildResult()
                    )
                } catch (e: java.lang.Exception) {
                    // Any exception during streaming or writing, including one from mkdirs or from
                    // opening the file, is reported as BackFormatError.
                    if (model.isDebug()) {
                        e.printStackTrace()
                    }
                    continuation.resume(ErrorType.BackFormatError.buildResult(throwable = e))
                } finally {
                    // The finally block closes the body on every path, including the early returns
                    // inside the try.
                    body.close()
                }
            } else {
                // A k0_2 wrapper whose body is not a ResponseBody gets the same unsupported-type
                // error as an unknown result type.
                continuation.resume(
                    ErrorType.ERROR().buildResult(throwable = IllegalArgumentException("定义返回数据类型不支持"))
                )
            }
        }

        else -> continuation.resume(
            ErrorType.ERROR().buildResult(throwable = IllegalArgumentException("定义返回数据类型不支持"))
        )
    }
}
