/*
 * Sends a delete-face request for one user face id through the view model's repository and turns
 * whatever it returns into one XResult posted to faceDeleteState. A String reply is sorted into
 * empty, too large, big data, or a JSON envelope whose code picks success or a service error. A
 * Retrofit Response has its raw body streamed into memory under a size cap, or into a file when
 * filePath is given. A thrown request posts an HttpError and ends the call, and other unexpected
 * reply types post an unsupported-type error.
 */
package com.tortalix.mmcp.module.login.model

import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import com.google.gson.JsonParser
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * isInterceptor decides whether non-zero envelope codes go through HttpConfig.failInterceptorCall,
 * filePath chooses file output over an in-memory byte array for Response bodies, and model is only
 * consulted for its debug flag.
 */
internal suspend fun deleteFaceRequest(
    model: IViewModel,
    isInterceptor: Boolean,
    filePath: File?,
    vm: FaceViewModel,
    userFaceId: String
) {
    val result = try {
        // The request body is a one-key JSON object, e.g. userFaceId "abc" gives
        // {"userFaceId":"abc"}.
        vm.appRepository.deleteFace(toJson(mapOf("userFaceId" to userFaceId)))
    } catch (e: Exception) {
        if (model.isDebug()) {
            e.printStackTrace()
        }
        // A failed request is reported right away; nothing is left to parse
        vm.faceDeleteState.post(ErrorType.HttpError().buildResult(null, null, e))
        null
    }
    // A null result ends the function here; on the exception path the error was already posted, so
    // falling through would post a second result.
    val b: Any = result ?: return
    val data: XResult = when (b) {
        is String -> {
            when {
                // The blank check runs first, so an empty or whitespace-only reply never reaches
                // the size checks or the JSON parser.
                b.isBlank() -> {
                    ErrorType.BackFormatError.buildResult(null, b, IllegalArgumentException("返回数据为空"))
                }
                // The out-of-memory check must come before isBigData, because the big-data branch
                // reports SUCCESS and would otherwise swallow replies that cannot be held.
                isMemoryOutBigData(b) -> {
                    ErrorType
                        .ERROR(errorMsg = "数据过大无法解析")
                        .buildResult(
                            null,
                            null,
                            IllegalStateException("服务端返回数据过大！")
                        )
                }
                // Big data skips JSON parsing entirely: the raw string is kept as the result's
                // second argument with no parsed data, and extra flags it with bigData true.
                isBigData(b) -> {
                    ErrorType.SUCCESS
                        .buildResult(
                            null,
                            b,
                            extra = "{\"bigData\":true}"
                        )
                }
                else -> run parse@{
                    // The parse label lets each catch below return its error result as the value
                    // of the whole run block, which becomes data.
                    val isDebug = libMMCPApiIsDebug
                    val (map, responseFace) = try {
                        // parseString throws JsonSyntaxException on malformed text, and
                        // asJsonObject throws IllegalStateException when the top level is not an
                        // object, e.g. "[1]"; both are caught below.
                        val map = JsonParser.parseString(b).asJsonObject
                        // Absent or non-primitive fields fall back to defaults: code -1, success
                        // false, message and extra null; a non-numeric code such as "abc" makes
                        // asInt throw NumberFormatException.
                        map to XBaseResponse(
                            message = (map["message"] as? JsonPrimitive)?.asString,
                            code = (map["code"] as? JsonPrimitive)?.asInt ?: -1,
                            data = null,
                            success = (map["success"] as? JsonPrimitive)?.asBoolean ?: false,
                            extra = (map["extra"] as? JsonPrimitive)?.asString
                        )
                    } catch (e: JsonSyntaxException) {
                        if (isDebug) {
                            e.printStackTrace()
                        }
                        return@parse ErrorType
                            .BackFormatError.buildResult(null, b, e)
                    } catch (e: IllegalStateException) {
                        if (isDebug) {
                            e.printStackTrace()
                        }
                        return@parse ErrorType
                            .BackFormatError.buildResult(
                                null,
                                b,
                                IllegalArgumentException("返回数据不是JSON对象", e)
                            )
                    } catch (e: NumberFormatException) {
                        if (isDebug) {
                            e.printStackTrace()
                        }
                        return@parse ErrorType
                            .BackFormatError.buildResult(null, b, e)
                    }
                    // Only code 0 is a success; the success field is not consulted, so
                    // {"code":0,"success":false} still yields SUCCESS.
                    when (responseFace.code) {
                        0/*基础的请求结果*/ -> {
                            try {
                                // Null or JSON-null data gives null, a primitive gives its string
                                // form (e.g. 5 becomes "5"), and an object or array gives its JSON
                                // text (e.g. {"a":1}).
                                val responseData=(map["data"]?.takeIf { !it.isJsonNull }?.run { if (this is JsonPrimitive) this.asString else this.toString() })
                                ErrorType.SUCCESS.buildResult(
                                    responseData,
                                    b,
                                    extra = responseFace.extra
                                )
                            } catch (e: JsonSyntaxException) {
                                if (isDebug) {
                                    e.printStackTrace()
                                }
                                ErrorType.ParseBackError.buildResult(
                                    null,
                                    b,
                                    e,
                                    extra = responseFace.extra
                                )
                            } catch (e: IllegalStateException) {
                                if (isDebug) {
                                    e.printStackTrace()
                                }
                                ErrorType
                                    .ParseBackError.buildResult(
                                        null,
                                        b,
                                        IllegalArgumentException("data结构解析失败", e),
                                        extra = responseFace.extra
                                    )
                            }
                        }

                        else -> if (isInterceptor) {
                            // The interceptor gets the parsed envelope and may supply its own
                            // ErrorType; if the callback is unset or returns null, the
                            // BackServiceError fallback is used. Code 10000 always gets the fixed
                            // support message, other codes use the server message or that same
                            // text when it is missing.
                            HttpConfig.failInterceptorCall?.invoke(responseFace)
                                ?.buildResult(
                                    null,
                                    b,
                                    extra = responseFace.extra
                                )
                                ?: ErrorType.BackServiceError(
                                    responseFace.code,
                                    errorMsg = if (responseFace.code == 10000) {
                                        "服务异常，请联系技术支持"
                                    } else {
                                        responseFace.message ?: "服务异常，请联系技术支持"
                                    }
                                )
                                    .buildResult(null, b, extra = responseFace.extra)
                        } else {
                            // Without the interceptor the same code-to-message rule applies
                            // directly, e.g. code 500 with message "busy" yields a
                            // BackServiceError carrying "busy".
                            ErrorType.BackServiceError(
                                responseFace.code,
                                errorMsg = if (responseFace.code == 10000) {
                                    "服务异常，请联系技术支持"
                                } else {
                                    responseFace.message ?: "服务异常，请联系技术支持"
                                }
                            )
                                .buildResult(null, b, extra = responseFace.extra)
                        }

                    }
                }
            }
        }
        is Response<*> -> {
            val response: Response<*> = b
            // The error body is used when body is null, so a failed HTTP status still has its
            // payload read.
            val body = response.body ?: response.errorBody()
            // Only a raw ResponseBody can be streamed; any other body type falls to the
            // unsupported-type error below.
            if (body is ResponseBody) {
                try {
                    val bodyResult = with(body) {
                        if (this == null) {
                            ErrorType
                                .BackServiceError(response.rawResponse.code(), "响应体为空")
                                .buildResult()
                        } else {
                            val byteStream = byteStream()
                            val buffer = ByteArray(8 * 1024)
                            if (filePath == null) {
                                //字节数组流
                                var current = 0L
                                val totalLength: Long = contentLength()
                                // The cap is 30 × 1024 × 1024 = 31,457,280 bytes.
                                val fileLength = 30 * 1024 * 1024L//传入文件大小限制30M
                                var len: Int
                                // contentLength is -1 when the length is unknown, which passes
                                // this pre-check; a declared 40 MB body is rejected before any
                                // byte is read.
                                if (fileLength > 0 && totalLength > fileLength) {
                                    return@with ErrorType
                                        .ERROR()
                                        .buildResult(null, null, IllegalStateException("字节流过大"))
                                }
                                val outputStream = ByteArrayOutputStream()
                                while (byteStream.read(buffer)
                                        .also { len = it } != -1
                                ) {
                                    current += len
                                    // The running total is checked after each 8 KB read and before
                                    // writing, so a stream whose total reaches 31,457,281 bytes
                                    // fails on the chunk that crosses the cap.
                                    if ((fileLength > 0) && (current > fileLength)) {
                                        return@with ErrorType
                                            .ERROR()
                                            .buildResult(null, null, IllegalStateException("字节流过大"))
                                    }
                                    outputStream.write(buffer, 0, len)
                                }
                                // The whole body is read before the HTTP status is checked; on a
                                // failed status the collected bytes are dropped and only the code
                                // and message are reported.
                                if (response.rawResponse.isSuccessful) {
                                    ErrorType.SUCCESS
                                        .buildResult(data = outputStream.toByteArray())
                                } else {
                                    ErrorType.BackServiceError(
                                        response.rawResponse.code(),
                                        response.rawResponse.message().ifEmpty { "服务数据返回异常" }
                                    )
                                        .buildResult()
                                }
                            } else {
                                //二进制文件
                                filePath.parentFile?.mkdirs()
                                // use closes the file stream even when a read or write throws.
                                FileOutputStream(filePath).use { fileOutputStream ->
                                    var len: Int
                                    while (byteStream.read(buffer)
                                            .also { len = it } != -1
                                    ) {
                                        fileOutputStream.write(buffer, 0, len)
                                    }
                                }
                                if (response.rawResponse.isSuccessful) {
                                    ErrorType.SUCCESS
                                        .buildResult(data = filePath)
                                } else {
                                    // A file written from an error body is deleted so a failed
                                    // status leaves no file at filePath.
                                    filePath.delete()
                                    ErrorType.BackServiceError(
                                        response.rawResponse.code(),
                                        response.rawResponse.message().ifEmpty { "服务数据返回异常" }
                                    )
                                        .buildResult()
                                }
                            }
                        }
                    }
                    // Posting here and returning skips the final post below, so the streamed
                    // result is not followed by a second one; finally still runs.
                    vm.faceDeleteState.post(bodyResult)
                    return
                } catch (e: Exception) {
                    if (model.isDebug()) {
                        e.printStackTrace()
                    }
                    // Any exception while reading, writing or creating the file becomes a
                    // BackFormatError, which is posted at the end.
                    ErrorType.BackFormatError.buildResult(null, null, e)
                } finally {
                    // The body is closed on every exit from the try, including the early returns
                    // inside with and the return after posting.
                    body.close()
                }
            } else {
                // A body that is neither null-replaced nor a ResponseBody is reported as an
                // unsupported return type.
                ErrorType
                    .ERROR()
                    .buildResult(null, null, IllegalArgumentException("定义返回数据类型不支持"))
            }
        }
        else -> {
            // Results that are neither String nor Response are reported the same way.
            ErrorType
                .ERROR()
                .buildResult(null, null, IllegalArgumentException("定义返回数据类型不支持"))
        }
    }
    // Every path that did not already post and return ends here with its result.
    vm.faceDeleteState.post(data)
}
