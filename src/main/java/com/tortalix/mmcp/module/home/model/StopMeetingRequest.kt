/*
 * Asks the repository to stop a meeting and turns whatever comes back into an XResult that is
 * posted on stopMeetingState. A String reply is treated as a JSON envelope with code, message,
 * success, extra and data fields and is read by parseResponseString. A Retrofit Response has its
 * body, or its error body, streamed by readBody either into a file or into memory. Repository
 * exceptions, unsupported return types and stream failures are turned into error results, so each
 * path ends by posting a result.
 */
package com.tortalix.mmcp.module.home.model

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.state.ErrorType.BackFormatError
import com.tortalix.libbase.base.state.ErrorType.BackServiceError
import com.tortalix.libbase.base.state.ErrorType.ERROR
import com.tortalix.libbase.base.state.ErrorType.HttpError
import com.tortalix.libbase.base.state.ErrorType.ParseBackError
import com.tortalix.libbase.base.state.ErrorType.SUCCESS
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.google.gson.JsonParser

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

import okhttp3.ResponseBody

import retrofit2.Response

/**
 * The meetingId is sent as a one-key map serialized to JSON. filePath only matters for Response
 * replies, and isInterceptor only matters for String replies.
 */
internal suspend fun WinTalkModel.stopMeetingRequest(
    iViewModel: IViewModel,
    isInterceptor: Boolean,
    filePath: File?,
    meetingId: String,
    isCloud: Boolean
) {
    // A null value means the exception result was already posted, so the block below is skipped.
    val value: Any? = try {
        repository.stopMeeting(mapOf("meetingId" to meetingId).toJson(), isCloud)
    } catch (e: Exception) {
        if (iViewModel.isDebug()) {
            e.printStackTrace()
        }
        val result = HttpError().buildResult(throwable = e)
        stopMeetingState.post(result)
        null
    }

    if (value != null) {
        val result = when (value) {
            is String -> {
                // 解析Xbase header数据
                parseResponseString(value, isInterceptor)
            }

            is Response<*> -> {
                // The error body is used when body() is null, so non-2xx replies are still read.
                // readBody then chooses success or error from isSuccessful.
                val body = value.body() ?: value.errorBody()
                if (body is ResponseBody) {
                    try {
                        // 发送也在try内，发送失败同样按格式错误处理
                        stopMeetingState.post(body.use { it.readBody(value, filePath) })
                        return
                    } catch (e: Exception) {
                        if (iViewModel.isDebug()) {
                            e.printStackTrace()
                        }
                        // A stream or file failure inside readBody, or a failing post, lands here
                        // and becomes a BackFormatError that is posted below.
                        BackFormatError.buildResult(throwable = e)
                    }
                } else {
                    ERROR().buildResult(
                        throwable = IllegalArgumentException("定义返回数据类型不支持")
                    )
                }
            }

            else -> {
                ERROR().buildResult(
                    throwable = IllegalArgumentException("定义返回数据类型不支持")
                )
            }
        }
        stopMeetingState.post(result)
    }
}

private fun parseResponseString(responseString: String, isInterceptor: Boolean): XResult {
    // 处理返回数据为空
    if (responseString.isBlank()) {
        return BackFormatError.buildResult(rawData = responseString, throwable = IllegalArgumentException("返回数据为空"))
    }
    // 检测数据过大，无法解析
    if (responseString.isMemoryOutBigData()) {
        return ERROR(message = "数据过大无法解析").buildResult(
            throwable = IllegalStateException("服务端返回数据过大！")
        )
    } else if (responseString.isBigData()) {
        // 大数据做特殊处理
        return SUCCESS.buildResult(rawData = responseString, extra = "{\"bigData\":true}")
    }
    val isDebug = libMMCPApiIsDebug
    // 解析返回数据
    val responseRoot: JsonObject
    val xbaseResponse: XBaseResponse
    try {
        // With Gson, asJsonObject throws IllegalStateException when the root is an array or a
        // primitive, and asInt throws NumberFormatException on a non-numeric code. Both are caught
        // below.
        responseRoot = JsonParser.parseString(responseString).asJsonObject
        // A missing code becomes -1 and a missing success becomes false. The data field is left
        // null here and is only decoded when the code is 0.
        xbaseResponse = XBaseResponse(
            message = (responseRoot["message"] as? JsonPrimitive)?.asString,
            code = (responseRoot["code"] as? JsonPrimitive)?.asInt ?: -1,
            data = null,
            success = (responseRoot["success"] as? JsonPrimitive)?.asBoolean ?: false,
            extra = (responseRoot["extra"] as? JsonPrimitive)?.asString
        )
    } catch (e: JsonSyntaxException) {
        if (isDebug) {
            e.printStackTrace()
        }
        return BackFormatError.buildResult(rawData = responseString, throwable = e)
    } catch (e: IllegalStateException) {
        if (isDebug) {
            e.printStackTrace()
        }
        return BackFormatError.buildResult(
            rawData = responseString,
            throwable = IllegalArgumentException("返回数据不是JSON对象", e)
        )
    } catch (e: NumberFormatException) {
        if (isDebug) {
            e.printStackTrace()
        }
        return BackFormatError.buildResult(rawData = responseString, throwable = e)
    }

    // Only code 0 is treated as success. The success flag is read but not consulted.
    when (xbaseResponse.code) {
        0 -> {
            val errorResult = try {
                val data = responseRoot["data"]?.takeIf { !it.isJsonNull }
                // A primitive data field gives its plain value without quotes; an object or array
                // gives its JSON text; a missing or JSON null field gives null.
                val parsedData: String? = when (data) {
                    null -> null
                    is JsonPrimitive -> data.asString
                    else -> data.toString()
                }
                SUCCESS.buildResult(parsedData, rawData = responseString, extra = xbaseResponse.extra)
            } catch (e: JsonSyntaxException) {
                if (isDebug) {
                    e.printStackTrace()
                }
                ParseBackError.buildResult(rawData = responseString, throwable = e, extra = xbaseResponse.extra)
            } catch (e: IllegalStateException) {
                if (isDebug) {
                    e.printStackTrace()
                }
                ParseBackError.buildResult(rawData = responseString, throwable = IllegalArgumentException("data结构解析失败", e), extra = xbaseResponse.extra)
            }
            return errorResult
        }
    }
    // 拦截器拦截错误码
    if (isInterceptor) {
        // A non-null result from the interceptor replaces the default error. A null result falls
        // through to BackServiceError.
        HttpConfig.failInterceptorCall?.invoke(xbaseResponse)?.let {
            return it.buildResult(rawData = responseString, extra = xbaseResponse.extra)
        }
    }

    // Code 10000 always uses the fixed support message. Any other code uses the server message, or
    // the fixed text when that message is missing. For example, code 500 with message "x" gives
    // BackServiceError(500, "x"), while code 10000 with message "x" gives the fixed text.
    return BackServiceError(xbaseResponse.code, if (xbaseResponse.code != 10000) xbaseResponse.message
        ?: "服务异常，请联系技术支持" else "服务异常，请联系技术支持").buildResult(rawData = responseString, extra = xbaseResponse.extra)
}

private fun ResponseBody?.readBody(httpResponse: Response<*>, saveDest: File?): XResult {
    if (this == null) {
        // The HTTP status code is kept so the caller still sees which response had no body.
        return BackServiceError(httpResponse.code(), "响应体为空").buildResult()
    }
    val responseBody = this
    val inputStream = responseBody.byteStream()
    val buffer = ByteArray(8192)
    var bytesRead: Int
    return if (saveDest != null) {
        // Parent folders are created first, and the mkdirs result is not checked.
        saveDest.parentFile?.mkdirs()
        // The whole body is written even for an unsuccessful response. The file is then deleted
        // below, so only successful downloads are kept.
        FileOutputStream(saveDest).use { fileOutputStream ->
            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                fileOutputStream.write(buffer, 0, bytesRead)
            }
        }
        if (httpResponse.isSuccessful) {
            SUCCESS.buildResult(data = saveDest)
        } else {
            saveDest.delete()
            BackServiceError(httpResponse.code(), httpResponse.message().takeIf { it.isNotEmpty() } ?: "服务数据返回异常").buildResult()
        }
    } else {
        // 30M limit byte stream
        if (responseBody.contentLength() > 30L * 1024L * 1024L) {
            ERROR().buildResult(throwable = IllegalStateException("字节流过大"))
        } else {
            val byteArrayOutputStream = ByteArrayOutputStream()
            // 反正数据最大不超过1024*1024*30
            var byteCount = 0L
            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                byteCount += bytesRead
                // The check comes before the write, so the in-memory copy never goes past the
                // limit. For example, a stream of 31457281 bytes fails on the chunk that crosses
                // the cap.
                if (byteCount > 30L * 1024L * 1024L) {
                    return ERROR().buildResult(throwable = IllegalStateException("字节流过大"))
                }
                byteArrayOutputStream.write(buffer, 0, bytesRead)
            }
            // Success is decided only after the full read. On failure the collected bytes are
            // dropped and only the status code and message are kept.
            if (httpResponse.isSuccessful) {
                SUCCESS.buildResult(data = byteArrayOutputStream.toByteArray())
            } else {
                BackServiceError(httpResponse.code(), httpResponse.message().takeIf { it.isNotEmpty() } ?: "服务数据返回异常").buildResult()
            }
        }
    }
}
