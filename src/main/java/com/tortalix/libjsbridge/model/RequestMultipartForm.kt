/*
 * Sends a multipart form POST through the web model and completes the given continuation with an
 * XResult, resuming with success even for failures so that errors travel as ErrorType results
 * instead of exceptions. The runtime type of the response picks the path. A String is screened for
 * blank, oversized and large text, then read as a JSON envelope whose code, message, success and
 * extra fields choose between SUCCESS with the data field, an interceptor-supplied error and
 * BackServiceError. A k0_2 must hold a ResponseBody, which is buffered in memory up to 30 MB or
 * streamed into downFile, then closed. Every branch resumes the continuation and then returns.
 */
package com.tortalix.libjsbridge.model

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.google.gson.JsonParser

import java.io.ByteArrayOutputStream
import java.io.File

import kotlinx.coroutines.CancellableContinuation

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.k0_2

/**
 * isInterceptor lets HttpConfig.failInterceptorCall replace the default error for nonzero codes,
 * and a null downFile selects in-memory buffering. The outcome is delivered only through
 * continuation, since the function itself returns Unit.
 */
private suspend fun IViewModel.requestMultipartForm(
    isInterceptor: Boolean, downFile: File?,
    webService: WebModel, body: MultipartBody,
    url: String, headers: Map<String, String>,
    continuation: CancellableContinuation<XResult>
) {
    // The result is untyped here, and its runtime class chooses the branch of the when below.
    val result = try {
        webService.postMultipartForm(body, url.y("/"), headers, null)
    } catch (e: Exception) {
        // The request error has already been sent to the continuation here.
        if (isDebug) {
            e.printStackTrace()
        }
        // Transport failures become an HttpError result rather than a thrown exception, so the
        // awaiting caller receives them as a normal XResult.
        continuation.resumeWith(
            Result.success(
                ErrorType.HttpError().buildResult(cause = e)
            )
        )
        return
    }
    // A null response is reported as BackFormatError, not as success with empty data.
    if (result == null) {
        continuation.resumeWith(
            Result.success(
                ErrorType.BackFormatError.buildResult(cause = IllegalArgumentException("返回数据为空"))
            )
        )
        return
    }
    continuation.resumeWith(
        Result.success(
            when (result) {
                is String -> {
                    when {
                        // Blank text is rejected first, so the size checks and JSON parsing below
                        // never see empty input.
                        result.isBlank() -> {
                            ErrorType.BackFormatError.buildResult(
                                backJson = result,
                                cause = IllegalArgumentException("返回数据为空")
                            )
                        }
                        // This is checked before isBigData, so a string matching both is reported
                        // as an error rather than passed through.
                        result.isMemoryOutBigData() -> {
                            ErrorType.ERROR(message = "数据过大无法解析").buildResult(
                                cause = IllegalStateException("服务端返回数据过大！")
                            )
                        }
                        result.isBigData() -> {
                            // Large text skips parsing. The data is null, the raw string goes in
                            // as backJson, and the extra marker tells callers that the envelope
                            // was not parsed.
                            ErrorType.SUCCESS.buildResult(
                                null,
                                result,
                                extra = "{\"bigData\":true}"
                            )
                        }
                        else -> run parse@{
                            // Both vals are assigned inside the try, and every catch returns from
                            // parse, so both are definitely assigned after it.
                            val jsonBase: XBaseResponse
                            val jo: JsonObject
                            try {
                                jo = JsonParser.parseString(result).g()
                                // A missing or non-primitive code becomes -1, which falls into the
                                // error branch. For example, {"message":"x"} gives
                                // BackServiceError(-1, "x").
                                val code = jo.q("code").run {
                                    if (this is JsonPrimitive) {
                                        // For a primitive such as "abc", asInt throws
                                        // NumberFormatException, which is handled by the third
                                        // catch.
                                        this.asInt
                                    } else -1
                                }
                                val msg = jo.q("message").run {
                                    if (this is JsonPrimitive) {
                                        this.asString
                                    } else null
                                }
                                // The parsed success flag is stored in the envelope, but the
                                // branch below is decided by code alone.
                                val has = jo.q("success").run {
                                    if (this is JsonPrimitive) {
                                        this.a()
                                    } else false
                                }
                                val extra = jo.q("extra").run {
                                    if (this is JsonPrimitive) {
                                        this.asString
                                    } else null
                                }
                                // The data slot stays null because the data field is read
                                // separately, and only when code is 0.
                                jsonBase = XBaseResponse(msg, code, null, has, extra)
                            } catch (e: JsonSyntaxException) {
                                if (libMMCPApiIsDebug) {
                                    e.printStackTrace()
                                }
                                // Each parse failure returns BackFormatError from the parse label
                                // with the raw text attached as backJson.
                                return@parse ErrorType.BackFormatError.buildResult(
                                    backJson = result,
                                    cause = e
                                )
                            } catch (e: IllegalStateException) {
                                if (libMMCPApiIsDebug) {
                                    e.printStackTrace()
                                }
                                return@parse ErrorType.BackFormatError.buildResult(
                                    backJson = result,
                                    cause = IllegalArgumentException("返回数据不是JSON对象", e)
                                )
                            } catch (e: NumberFormatException) {
                                if (libMMCPApiIsDebug) {
                                    e.printStackTrace()
                                }
                                return@parse ErrorType.BackFormatError.buildResult(
                                    backJson = result,
                                    cause = e
                                )
                            }
                            // Only code 0 counts as success, whatever the success field says.
                            if (jsonBase.code == 0) {
                                try {
                                    // A primitive yields its string and other JSON yields its
                                    // serialized text. For example, "data":{"a":1} gives {"a":1},
                                    // "data":"hi" gives hi, and a null or absent data gives null.
                                    val backdata = jo.q("data")
                                        ?.takeIf { !it.isJsonNull }
                                        ?.run {
                                            if (this is JsonPrimitive) {
                                                this.asString
                                            } else {
                                                toString()
                                            }
                                        }
                                    ErrorType.SUCCESS.buildResult(
                                        backdata,
                                        result,
                                        extra = jsonBase.extra
                                    )
                                } catch (e: JsonSyntaxException) {
                                    if (libMMCPApiIsDebug) {
                                        e.printStackTrace()
                                    }
                                    ErrorType.ParseBackError.buildResult(
                                        backJson = result,
                                        cause = e,
                                        extra = jsonBase.extra
                                    )
                                } catch (e: IllegalStateException) {
                                    if (libMMCPApiIsDebug) {
                                        e.printStackTrace()
                                    }
                                    ErrorType.ParseBackError.buildResult(
                                        backJson = result,
                                        cause = IllegalArgumentException("data结构解析失败", e),
                                        extra = jsonBase.extra
                                    )
                                }
                            } else {
                                // The interceptor is consulted only when isInterceptor is set and
                                // a callback is configured. A non-null ErrorType it returns
                                // replaces the default service error.
                                var intercept: ErrorType? = null
                                if (isInterceptor) {
                                    intercept =
                                        HttpConfig.failInterceptorCall?.run {
                                            invoke(jsonBase)
                                        }
                                    if (intercept != null) {
                                        return@parse intercept.buildResult(
                                            backJson = result,
                                            extra = jsonBase.extra
                                        )
                                    }
                                }
                                // Code 10000 always shows the generic support message, and any
                                // other code falls back to it only when message is null. For
                                // example, (10000, "x") shows the generic text and (5, "x") shows
                                // "x".
                                ErrorType.BackServiceError(
                                    jsonBase.code,
                                    jsonBase.message.takeIf { jsonBase.code != 10000 }
                                        ?: "服务异常，请联系技术支持"
                                ).buildResult(
                                    backJson = result,
                                    extra = jsonBase.extra
                                )
                            }
                        }
                    }
                }
                is k0_2<*> -> {
                    val backJsonBase = result.a
                    val backJson = result.b
                    // A non-ResponseBody value is rejected before the try block, so there is
                    // nothing to close.
                    if (backJson !is ResponseBody) {
                        continuation.resumeWith(
                            Result.success(
                                ErrorType.ERROR().buildResult(
                                    cause = IllegalArgumentException("定义返回数据类型不支持")
                                )
                            )
                        )
                        return
                    }

                    // Returns inside this try still run the finally block. An exception yields
                    // BackFormatError, which goes to the outer resumeWith.
                    try {
                        val inputStream = backJson.byteStream()
                        // The body is copied in 8192-byte chunks, and this local result counts the
                        // bytes buffered so far, shadowing the outer result.
                        val buffer = ByteArray(8192)
                        var len: Int
                        var result = 0L
                        if (downFile == null) {
                            when {
                                /**小于30Mb**/
                                (backJson.contentLength() <= 1024 * 1024 * 30L) -> {
                                    val baos = ByteArrayOutputStream()
                                    var value: XResult? = null
                                    // A null value means keep reading, and any non-null value ends
                                    // the loop.
                                    while (value == null) {
                                        len = inputStream.read(buffer)
                                        value = when {
                                            len == -1 -> {
                                                // HTTP success is judged only after the whole body
                                                // is read, and on failure the buffered bytes are
                                                // dropped, keeping just the code and message.
                                                if (backJsonBase.isSuccessful) {
                                                    ErrorType.SUCCESS.buildResult(
                                                        cacheData = baos.toByteArray())
                                                } else {
                                                    ErrorType.BackServiceError(
                                                        backJsonBase.code,
                                                        backJsonBase.message.ifEmpty { "服务数据返回异常" }
                                                    ).buildResult()
                                                }
                                            }
                                            /**大于30Mb流无法进行传输**/
                                            (result + len > 1024 * 1024 * 30L) -> {
                                                ErrorType.ERROR().buildResult(
                                                    cause = IllegalStateException("字节流过大")
                                                )
                                            }
                                            else -> {
                                                result += len
                                                baos.write(buffer, 0, len)
                                                null
                                            }
                                        }
                                    }
                                    // The loop only exits with a non-null value, so value!! cannot
                                    // throw here.
                                    continuation.resumeWith(
                                        Result.success(
                                            value!!
                                        )
                                    )
                                    return
                                }
                                else -> {
                                    // A declared length above 30 MB is rejected without reading
                                    // any of the body.
                                    continuation.resumeWith(
                                        Result.success(
                                            ErrorType.ERROR().buildResult(
                                                cause = IllegalStateException("字节流过大"))
                                        )
                                    )
                                    return
                                }
                            }
                        } else {
                            //下载到指定文件
                            downFile.parentFile?.mkdirs()
                            // The whole body is copied before the status is checked, and use
                            // closes the file stream even if a read or write throws.
                            downFile.outputStream().use { fos ->
                                while (true) {
                                    len = inputStream.read(buffer)
                                    if (len == -1) {
                                        break
                                    }
                                    fos.write(buffer, 0, len)
                                }
                            }
                            // The written file is handed back as cacheData only when backJsonBase
                            // reports success.
                            if (backJsonBase.isSuccessful) {
                                continuation.resumeWith(
                                    Result.success(
                                        ErrorType.SUCCESS.buildResult(cacheData = downFile)
                                    )
                                )
                                return
                            } else {
                                // On a failed status the file just written is deleted, so the
                                // error body is not left at the downFile path.
                                downFile.delete()
                                val code = backJsonBase.code
                                val message = backJsonBase.message.ifEmpty { "服务数据返回异常" }
                                continuation.resumeWith(
                                    Result.success(
                                        ErrorType.BackServiceError(code, message).buildResult()
                                    )
                                )
                                return
                            }
                        }
                    } catch (e: Exception) {
                        if (isDebug) {
                            e.printStackTrace()
                        }
                        // Read, write or file errors surface as BackFormatError with the original
                        // exception as the cause.
                        ErrorType.BackFormatError.buildResult(cause = e)
                    } finally {
                        // The body is closed on every path through the try block, including the
                        // early returns.
                        backJson.close()
                    }
                }
                else -> {
                    // Any other response type is reported as an unsupported return type.
                    ErrorType.ERROR().buildResult(
                        cause = IllegalArgumentException("定义返回数据类型不支持")
                    )
                }
            }
        )
    )
}
