/*
 * Uploads an employee profile photo through the repository, turns whatever the call returns into
 * an XResult and posts it to avatarState. requestUpdateAvatar branches on the returned value: a
 * Retrofit Response has its raw body read by parseResponseBody, either into memory or into a
 * target file; a String passes size checks and then parseJson; any other type becomes an error.
 * parseJson splits the body into an XBaseResponse envelope and its data field. Code 0 means
 * success; any other code is first offered to the optional HttpConfig.failInterceptorCall before a
 * service error is built.
 */
package com.tortalix.libmmcpcommon.model

import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.getLibMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.google.gson.JsonParser
import okhttp3.Response
import okhttp3.ResponseBody
import java.io.ByteArrayOutputStream
import java.io.File

suspend fun ProfileViewModel.requestUpdateAvatar(
    viewModel: IViewModel,
    interceptors: Boolean,
    fileByte: File?,
    empId: String,
    updatePic: File
) {
    // A thrown exception is posted as HttpError and yields null, so the block below is skipped. A
    // null returned by the repository itself posts nothing at all.
    val onResult = try {
        repository.updateEmpProfilePhoto(empId, updatePic)
    } catch (e: Exception) {
        if (viewModel.isDebug) {
            e.printStackTrace()
        }
        val type = ErrorType.HttpError()
        val build = type.buildResult(e = e)
        avatarState.post(build)
        null
    }
    if (onResult != null) {
        val xResult = when (onResult) {
            is retrofit2.Response<*> -> {//非默认返回值
                // Falling back to errorBody lets a non-2xx reply still be read; parseResponseBody
                // then turns it into a service error based on the HTTP status.
                val body = onResult.body() ?: onResult.errorBody()
                if (body is ResponseBody) {//读取字字节
                    try {
                        avatarState.post(parseResponseBody(onResult.raw(), body, fileByte))
                        // Returning here skips the post at the end, so avatarState receives this
                        // result exactly once.
                        return
                    } catch (e: Exception) {
                        if (viewModel.isDebug) {
                            e.printStackTrace()
                        }
                        ErrorType.BackFormatError.buildResult(e = e)
                    }
                } else {
                    ErrorType.ERROR().buildResult(
                        e = IllegalArgumentException("定义返回数据类型不支持")
                    )
                }
            }

            is String -> {
                // Order matters: blank input is caught first, and a string flagged by
                // isMemoryOutBigData is rejected before the isBigData check could report it as a
                // success.
                when {
                    onResult.isBlank() -> {
                        val ex = IllegalArgumentException("返回数据为空")
                        ErrorType.BackFormatError.buildResult(null, onResult, e = ex)
                    }

                    onResult.isMemoryOutBigData -> {//数据压过大
                        val ex = IllegalStateException("服务端返回数据过大！")
                        ErrorType.ERROR(msg = "数据过大无法解析").buildResult(e = ex)
                    }

                    // A flagged body is passed through raw as success with ext marking bigData,
                    // without any JSON parsing.
                    onResult.isBigData -> ErrorType.SUCCESS.buildResult(
                        null,
                        onResult,
                        ext = "{\"bigData\":true}"
                    )

                    else -> parseJson(onResult, interceptors, getLibMMCPApiIsDebug())
                }
            }

            else -> {
                val ex = IllegalArgumentException("定义返回数据类型不支持")
                ErrorType.ERROR().buildResult(e = ex)
            }
        }
        avatarState.post(xResult)
    }
}

/**
 * 读取返回字节
 */
private fun parseResponseBody(
    response: Response,
    body: ResponseBody?,
    target: File?,
): XResult {
    if (body == null) {
        return ErrorType.BackServiceError(response.code, "响应体为空").buildResult()
    }
    try {
        val byteStream = body.byteStream()
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        // Without a target, the body is buffered in memory and capped at 31457280 bytes (30 × 1024
        // × 1024). contentLength may be -1 when unknown, which passes the first check, so the
        // running total enforces the cap: a 40 MB chunked stream fails once total exceeds the
        // limit.
        if (target == null) {
            val contentLength = body.contentLength()
            // in-memory reads are limited to 30 MB
            if (contentLength > 31457280L) return ErrorType.ERROR().buildResult(
                e = IllegalStateException("字节流过大")
            )
            val out = ByteArrayOutputStream()
            var total = 0L
            while (true) {
                val read = byteStream.read(buffer)
                if (read == -1) {
                    break
                } else {
                    total += read
                    if (total > 31457280L) return ErrorType.ERROR().buildResult(
                        e = IllegalStateException("字节流过大")
                    )
                    out.write(buffer, 0, read)
                }
            }
            // The body is read in full even for a failed status; the status alone decides between
            // success and error.
            return if (response.isSuccessful) {
                ErrorType.SUCCESS.buildResult(out.toByteArray())
            } else backServiceError(response)
        }
        // The file path has no size cap. On a failed status the written file is deleted, so an
        // error body is not left behind as the target.
        target.parentFile?.mkdirs()
        target.outputStream().use { out ->
            while (true) {
                val read = byteStream.read(buffer)
                if (read == -1) {
                    break
                } else {
                    out.write(buffer, 0, read)
                }
            }
        }
        return if (response.isSuccessful) {
            ErrorType.SUCCESS.buildResult(target)
        } else {
            target.delete()
            backServiceError(response)
        }
    } finally {
        // Closing in finally covers every return, including the early size-limit exits.
        body.close()
    }
}

private fun parseJson(
    onResult: String,
    interceptors: Boolean,
    isDebug: Boolean
): XResult {
    // A non-object root makes asJsonObject throw IllegalStateException, and a non-numeric code
    // such as "abc" makes asInt throw NumberFormatException; both become BackFormatError. Missing
    // fields default to code -1 and success false.
    val (json, baseResponse) = try {
        val jsonObject = JsonParser.parseString(onResult).asJsonObject
        jsonObject to XBaseResponse(
            (jsonObject.get("message") as? JsonPrimitive)?.asString,
            (jsonObject.get("code") as? JsonPrimitive)?.asInt ?: -1,
            null,
            (jsonObject.get("success") as? JsonPrimitive)?.asBoolean ?: false,
            (jsonObject.get("extra") as? JsonPrimitive)?.asString
        )
    } catch (e: JsonSyntaxException) {
        if (isDebug) {
            e.printStackTrace()
        }
        return ErrorType.BackFormatError.buildResult(null, onResult, e)
    } catch (e: IllegalStateException) {
        if (isDebug) {
            e.printStackTrace()
        }
        return ErrorType.BackFormatError.buildResult(
            null,
            onResult,
            IllegalArgumentException("返回数据不是JSON对象", e)
        )
    } catch (e: NumberFormatException) {
        if (isDebug) {
            e.printStackTrace()
        }
        return ErrorType.BackFormatError.buildResult(
            null,
            onResult,
            e,
        )
    }
    // Only code decides success. With {"code":0,"data":{"id":1}} the data is the string {"id":1};
    // with "data":"x" it is x. A JSON null is a JsonNull, not a JsonPrimitive, so it becomes the
    // text null; only an absent key gives null.
    return if (baseResponse.code == 0) {
        try {
            val data = when (val dataElement = json.get("data")) {
                null -> null
                is JsonPrimitive -> dataElement.asString
                else -> dataElement.toString()
            }
            ErrorType.SUCCESS.buildResult(
                data,
                onResult,
                ext = baseResponse.extra
            )
        } catch (e: JsonSyntaxException) {//JSON解析错误
            if (isDebug) {
                e.printStackTrace()
            }
            ErrorType.ParseBackError.buildResult(
                null,
                onResult,
                e,
                ext = baseResponse.extra
            )
        } catch (e: IllegalStateException) {
            if (isDebug) {
                e.printStackTrace()
            }
            ErrorType.ParseBackError.buildResult(
                null,
                onResult,
                IllegalArgumentException("data结构解析失败", e),
                ext = baseResponse.extra
            )
        }
    } else {
        //拦截处理
        if (interceptors) {
            // A non-null ErrorType from the interceptor replaces the default service error.
            HttpConfig.failInterceptorCall?.invoke(baseResponse)?.let { errorType ->
                return errorType.buildResult(null, onResult, ext = baseResponse.extra)
            }
        }
        // The elvis applies only to the else branch: code 10000 always gets the fixed message,
        // while other codes use the server message or the same fallback when it is null.
        val backServiceError =
            ErrorType.BackServiceError(
                baseResponse.code,
                if (baseResponse.code == 10000) "服务异常，请联系技术支持" else baseResponse.message
                    ?: "服务异常，请联系技术支持"
            )
        backServiceError.buildResult(null, onResult, ext = baseResponse.extra)

    }
}

private fun backServiceError(response: Response): XResult {
    // An empty reason phrase, as sent over HTTP/2, is replaced by a fixed message.
    val msg = response.message.ifEmpty { "服务数据返回异常" }
    val backServiceError = ErrorType.BackServiceError(response.code, msg)
    return backServiceError.buildResult()
}
