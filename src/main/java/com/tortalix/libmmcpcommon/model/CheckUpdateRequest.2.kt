/*
 * Queries the latest language resources through the repository and turns whatever the query
 * returns into one XResult that resumes the caller's continuation. The result is dispatched by its
 * runtime type. A String is screened for blank or oversized content, parsed as a JSON envelope,
 * and mapped to a success, interceptor or service-error result. A retrofit Response is streamed
 * either into memory, capped at 30 MiB, or into a file. The failures handled here resume the
 * continuation successfully with an error XResult instead of throwing, so callers only inspect the
 * XResult.
 */
package com.tortalix.libmmcpcommon.model

import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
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
import kotlinx.coroutines.CancellableContinuation
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Returns Unit; the outcome reaches the caller only through cancellableCallback, which each branch
 * below resumes. isInterceptor decides whether non-zero business codes go to
 * HttpConfig.failInterceptorCall first, and filePath chooses between in-memory and file download
 * for Response results.
 */
suspend fun LanguageViewModel.checkUpdateRequest(
    model: IViewModel,
    isInterceptor: Boolean,
    filePath: File?,
    cancellableCallback: CancellableContinuation<XResult>,
    languageCode: String
) {
    val response = try {
        repository.queryLast(
            "winning-web-winex-my-allinone",
            languageCode,
            "ui",
            "winning-web-winex-my-allinone"
        )
    } catch (e: Exception) {
        // Repository or network exceptions are printed only in debug mode and become an HttpError
        // result carrying the exception.
        if (model.isDebug) {
            e.printStackTrace()
        }
        cancellableCallback.resumeWith(
            Result.success(
                ErrorType.HttpError().buildResult(
                    t = e
                )
            )
        )
        // The continuation has already been resumed with the HTTP error.
        return
    }

    // Declared without an initializer and assigned only in the String branch, before that branch's
    // single resume.
    val xModel: XResult
    // The repository result may be null, a raw body string or a retrofit Response; any other type
    // falls through to the unsupported-type error.
    when (response) {
        null -> cancellableCallback.resumeWith(
            Result.success(ErrorType.BackFormatError.buildResult(t = IllegalArgumentException("返回数据为空")))
        )
        is String -> {
            val body = response
            xModel = when {
                // Blank covers empty and whitespace-only bodies; the body is kept in the result so
                // callers can still log it.
                body.isBlank() -> {
                    ErrorType.BackFormatError.buildResult(
                        t = IllegalArgumentException("返回数据为空"),
                        body = body
                    )
                }

                // The memory-limit check runs before the big-data check, so a body too large to
                // hold is rejected, while one that is merely big is passed on unparsed.
                isMemoryOutBigData(body) -> {
                    val exception = IllegalStateException("服务端返回数据过大！")
                    ErrorType.ERROR(message = "数据过大无法解析").buildResult(t = exception)
                }

                // Big bodies skip JSON parsing: data is null, and the extra flag bigData true
                // tells the consumer to read the raw body itself.
                isBigData(body) -> {
                    ErrorType.SUCCESS.buildResult(data = null, body = body, extra = "{\"bigData\":true}")
                }

                else -> run parse@{
                    // Both values are assigned inside the try, and each catch returns from the
                    // parse label, so after the try they are definitely initialized.
                    val jsonObject: JsonObject
                    val backBean: XBaseResponse
                    try {
                        // Malformed text throws JsonParseException, and asJsonObject throws
                        // IllegalStateException when the top level is an array or primitive; the
                        // catches below map both to BackFormatError.
                        jsonObject = JsonParser.parseString(body).asJsonObject
                        // A missing or non-primitive code becomes -1 and lands in the failure
                        // branch; a non-numeric primitive such as "abc" makes asInt throw
                        // NumberFormatException, which is reported as a format error.
                        val code = (jsonObject.get("code") as? JsonPrimitive)?.asInt ?: -1
                        val message = (jsonObject.get("message") as? JsonPrimitive)?.asString
                        val success = (jsonObject.get("success") as? JsonPrimitive)?.asBoolean ?: false
                        val extra = (jsonObject.get("extra") as? JsonPrimitive)?.asString
                        // data is left null in the envelope and is decoded separately into
                        // QueryLastResultDTO only when code is 0.
                        backBean = XBaseResponse(message, code, null, success, extra)
                    } catch (e: JsonParseException) {
                        if (libMMCPApiIsDebug) e.printStackTrace()
                        return@parse ErrorType.BackFormatError.buildResult(
                            t = e,
                            body = body
                        )
                    } catch (e: IllegalStateException) {
                        if (libMMCPApiIsDebug) e.printStackTrace()
                        return@parse ErrorType.BackFormatError.buildResult(
                            t = IllegalArgumentException("返回数据不是JSON对象", e),
                            body = body
                        )
                    } catch (e: NumberFormatException) {
                        if (libMMCPApiIsDebug) e.printStackTrace()
                        return@parse ErrorType.BackFormatError.buildResult(
                            t = e,
                            body = body
                        )
                    }

                    // Only code decides success here; the parsed success flag is stored in
                    // backBean but not consulted.
                    if (backBean.code == 0) {
                        //code == 0为 成功状态
                        try {
                            // A decoding failure here becomes ParseBackError rather than
                            // BackFormatError, which separates a bad payload from a bad envelope;
                            // extra is carried along in both outcomes.
                            val element = jsonObject.get("data")
                            ErrorType.SUCCESS.buildResult(
                                data = xbaseGson.fromJson(
                                    element,
                                    QueryLastResultDTO::class.java
                                ),
                                body = body,
                                extra = backBean.extra
                            )
                        } catch (e: JsonParseException) {
                            if (libMMCPApiIsDebug) e.printStackTrace()
                            ErrorType.ParseBackError.buildResult(
                                t = e,
                                body = body,
                                extra = backBean.extra
                            )
                        } catch (e: IllegalStateException) {
                            if (libMMCPApiIsDebug) e.printStackTrace()
                            ErrorType.ParseBackError.buildResult(
                                t = IllegalArgumentException("data结构解析失败", e),
                                body = body,
                                extra = backBean.extra
                            )
                        }
                    } else {
                        //code != 0为 失败状态
                        if (isInterceptor) {
                            //先检测拦截器是否处理
                            val errorType = HttpConfig.failInterceptorCall?.invoke(backBean)
                            // A non-null ErrorType from the interceptor replaces the default
                            // service error; a null result, or no interceptor installed, falls
                            // back to the same message rules as the non-interceptor path.
                            if (errorType != null) {
                                errorType.buildResult(
                                    body = body,
                                    extra = backBean.extra
                                )
                            } else {
                                // 无法拦截，按照原生返回处理
                                ErrorType.BackServiceError(
                                    code = backBean.code,
                                    message = if (backBean.code != 10000) {
                                        // For code 10000 the server message is always replaced by
                                        // the generic support text; other codes keep the server
                                        // message and use the generic text only when it is null.
                                        // For example, code 500 with "timeout" shows "timeout",
                                        // while code 10000 with "timeout" shows the generic text.
                                        backBean.message ?: "服务异常，请联系技术支持"
                                    } else {
                                        "服务异常，请联系技术支持"
                                    }
                                ).buildResult(
                                    body = body,
                                    extra = backBean.extra
                                )
                            }
                        } else {
                            //不需要拦截，按照原生返回处理
                            ErrorType.BackServiceError(
                                code = backBean.code,
                                message = if (backBean.code != 10000) {
                                    // Same code-10000 message rule as the interceptor fallback
                                    // above.
                                    backBean.message ?: "服务异常，请联系技术支持"
                                } else {
                                    "服务异常，请联系技术支持"
                                }
                            ).buildResult(
                                body = body,
                                extra = backBean.extra
                            )
                        }
                    }
                }
            }
            cancellableCallback.resumeWith(Result.success(xModel))
        }

        is Response<*> -> {
            // The raw OkHttp response supplies the status code, isSuccessful and message used by
            // the error results below, while body() is the converted payload.
            val okResponse = response.raw()
            val rawBody = response.body()
            // The nullable type check accepts a ResponseBody or null; any other converted body
            // type is rejected as unsupported, and only the accepted case enters the try whose
            // finally closes the body.
            if (rawBody !is ResponseBody?) {
                val exception = IllegalArgumentException("定义返回数据类型不支持")
                cancellableCallback.resumeWith(
                    Result.success(
                        ErrorType.ERROR().buildResult(
                            t = exception
                        )
                    )
                )
            } else try {
                if (rawBody == null) {
                    cancellableCallback.resumeWith(
                        Result.success(
                            ErrorType.BackServiceError(
                                code = okResponse.code,
                                message = "响应体为空"
                            ).buildResult()
                        )
                    )
                    // Returning inside the try still runs the finally block, where the null-safe
                    // call makes the close a no-op.
                    return
                }
                @Suppress("BlockingMethodInNonBlockingContext")
                val stream = rawBody.byteStream()
                val buffer = ByteArray(8192)
                val defaultErrorMsg = "服务数据返回异常"  // 默认服务数据返回异常错误
                // Equals 31,457,280 bytes and applies only to the in-memory path; file downloads
                // are not capped.
                val maxLength = 30 * 1024 * 1024
                // contentLength() is -1 when the length is unknown, so such bodies pass the
                // pre-check below and are limited only by the running total.
                if (filePath == null) {
                    //下载到字节流
                    if (rawBody.contentLength() > maxLength) {
                        val exception = IllegalStateException("字节流过大")
                        cancellableCallback.resumeWith(
                            Result.success(
                                ErrorType.ERROR().buildResult(
                                    t = exception
                                )
                            )
                        )
                    } else {
                        val output = ByteArrayOutputStream()
                        var total = 0L
                        // A chunk is appended only while the running total stays within maxLength.
                        // For example, 3,840 full reads of 8192 bytes reach exactly 31,457,280
                        // bytes and are still accepted; one more byte stops the loop with an error
                        // and discards what was buffered.
                        while (true) {
                            val len = stream.read(buffer)
                            if (len != -1) {
                                total += len
                                if (total > maxLength) {
                                    //字节流过大
                                    val exception = IllegalStateException("字节流过大")
                                    cancellableCallback.resumeWith(
                                        Result.success(
                                            ErrorType.ERROR().buildResult(
                                                t = exception
                                            )
                                        )
                                    )
                                    break
                                } else {
                                    output.write(buffer, 0, len)
                                }
                                continue
                            }
                            // The status is checked only after the whole body has been read, so an
                            // error response is drained and then replaced by its status code and
                            // message.
                            if (okResponse.isSuccessful) {
                                cancellableCallback.resumeWith(
                                    Result.success(
                                        ErrorType.SUCCESS.buildResult(data = output.toByteArray())
                                    )
                                )
                            } else {
                                // An empty HTTP reason phrase falls back to defaultErrorMsg.
                                cancellableCallback.resumeWith(
                                    Result.success(
                                        ErrorType.BackServiceError(
                                            code = okResponse.code,
                                            message = okResponse.message.let { if (it.isNotEmpty()) it else defaultErrorMsg }
                                        ).buildResult()
                                    )
                                )
                            }
                            // The loop exits only here, after the single end-of-stream resume, or
                            // at the size-limit break above.
                            break
                        }
                    }
                } else {
                    val file = filePath
                    @Suppress("BlockingMethodInNonBlockingContext")
                    file.parentFile?.mkdirs()
                    // use closes the file stream even if a read or write throws; that exception
                    // then reaches the outer catch and becomes BackFormatError. The body is
                    // written to disk whatever the HTTP status.
                    @Suppress("BlockingMethodInNonBlockingContext")
                    FileOutputStream(file).use { output ->
                        while (true) {
                            val len = stream.read(buffer)
                            if (len != -1) {
                                output.write(buffer, 0, len)
                            } else break
                        }
                    }
                    if (okResponse.isSuccessful) {
                        cancellableCallback.resumeWith(
                            Result.success(
                                ErrorType.SUCCESS.buildResult(data = file)
                            )
                        )
                    } else {
                        // At this point the file holds the error response's body, so it is deleted
                        // before the status is reported.
                        file.delete()
                        cancellableCallback.resumeWith(
                            Result.success(
                                ErrorType.BackServiceError(
                                    code = okResponse.code,
                                    message = okResponse.message.let { if (it.isNotEmpty()) it else defaultErrorMsg }
                                ).buildResult()
                            )
                        )
                    }
                }
            } catch (e: Exception) {
                // Catches stream, file and I/O failures from either download path and reports them
                // as BackFormatError.
                if (model.isDebug) e.printStackTrace()
                cancellableCallback.resumeWith(
                    Result.success(
                        ErrorType.BackFormatError.buildResult(
                            t = e
                        )
                    )
                )
            } finally {
                // Runs on every exit from the try, including the early return and the size-limit
                // break.
                rawBody?.close()
            }
        }

        else -> {
            // Reached for any repository result that is not null, a String or a Response.
            val exception = IllegalArgumentException("定义返回数据类型不支持")
            cancellableCallback.resumeWith(
                Result.success(
                    ErrorType.ERROR()
                        .buildResult(t = exception)
                )
            )
        }
    }
}
