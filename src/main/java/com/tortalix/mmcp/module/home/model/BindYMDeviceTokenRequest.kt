/*
 * Registers a device token with the backend and reports the outcome through `buildResult` calls on
 * `ErrorType` values rather than through a return value. The payload pairs the device id from
 * `DeviceUtil` with the given token and goes to `repository.bindYMDeviceToken`. The reply is then
 * handled by its runtime type. A `String` is read as a JSON envelope of message, code, success,
 * extra and data. A `Response<*>` has its body streamed either into memory or into `filePath`. Any
 * other type is reported as unsupported.
 */
package com.tortalix.mmcp.module.home.model

import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.util.DeviceUtil
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.google.gson.JsonParser
import retrofit2.Response
import okhttp3.ResponseBody
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * Each bare `return` below leaves this whole function, so no later result is built once one branch
 * has reported. `isInterceptor` only matters for string replies with a non-zero code, and
 * `filePath` only for `Response` replies.
 */
suspend inline fun MainViewModel.bindYMDeviceTokenRequest(model: IViewModel, isInterceptor: Boolean, filePath: File?, deviceToken: String){
    // Any exception thrown while building the payload or making the call is reported as an
    // `HttpError`. The expression then becomes null, so `?: return` stops here. A null reply from
    // the repository also stops here, with no result built.
    val data = try {
        val Msg1 = mapOf(
            "clientDeviceSerial" to DeviceUtil.getDeviceId(),
            "deviceToken" to deviceToken
        ).toJson()
        repository.bindYMDeviceToken(Msg1)
    }catch (e: Exception) {
        val errorType = ErrorType.HttpError()
        if (model.isDebug) e.printStackTrace()
        errorType.buildResult(e = e)
        null
    }?: return
            when (data) {
                is String -> {
                    // Blankness is checked first, so an empty reply never reaches the size checks
                    // or the JSON parser.
                    if (data.isBlank()) {
                        ErrorType.BackFormatError.buildResult(null, data, e = IllegalArgumentException("返回数据为空"))
                        return
                    }
                    // The too-large check runs before `isBigData`, so a reply that matches both is
                    // reported as an error rather than as success.
                    if (data.isMemoryOutBigData()) {
                        ErrorType.ERROR(message = "数据过大无法解析")
                            .buildResult(e = IllegalStateException("服务端返回数据过大！"))
                        return
                    }
                    if (data.isBigData()) {
                        // A big reply is passed on unparsed as a success, with the `bigData` flag
                        // in `extra`. Its code and data fields are never inspected.
                        ErrorType.SUCCESS.buildResult(response = data, extra = "{\"bigData\":true}")
                        return
                    }
                    val showLog = libMMCPApiIsDebug
                    var jsonObject: JsonObject
                    val baseResponse: XBaseResponse<String?>
                    try {
                        // Gson's `asJsonObject` throws `IllegalStateException` when the top level
                        // is an array or a primitive. That case is caught by the second handler
                        // below.
                        jsonObject = JsonParser.parseString(data).asJsonObject
                        // An absent or non-primitive field falls back to a default: message and
                        // extra become null, code becomes -1 and success becomes false. A code
                        // such as "abc" makes `asInt` throw `NumberFormatException`, which is
                        // caught below.
                        baseResponse = XBaseResponse<String?>(
                            jsonObject.get("message")?.let {
                                (jsonObject.get("message") as? JsonPrimitive)?.asString
                            },
                            (jsonObject.get("code")?.let { (jsonObject.get("code") as? JsonPrimitive)?.asInt } ?: -1),
                            null,
                            success = (jsonObject.get("success")
                                ?.let { (jsonObject.get("success") as? JsonPrimitive)?.asBoolean } ?: false),
                            extra = jsonObject.get("extra")?.let { (jsonObject.get("extra") as? JsonPrimitive)?.asString }
                        )
                    } catch (e: JsonParseException) {
                        if (showLog) e.printStackTrace()
                        ErrorType.BackFormatError.buildResult(response = data, e = e)
                        return
                    } catch (e: IllegalStateException) {
                        if (showLog) e.printStackTrace()
                        ErrorType.BackFormatError.buildResult(
                            response = data,
                            e = IllegalArgumentException("返回数据不是JSON对象", e)
                        )
                        return
                    } catch (e: NumberFormatException) {
                        if (showLog) e.printStackTrace()
                        ErrorType.BackFormatError.buildResult(response = data, e = e)
                        return
                    }
                    // Only code 0 counts as success, and the parsed `success` flag is not
                    // consulted. For example, `{"code":0,"success":false}` still takes the success
                    // path.
                    if (baseResponse.code == 0) {
                        try {
                            val resultData =
                                jsonObject.get("data")?.takeIf { !it.isJsonNull }?.run {
                                    // A primitive "data" is unwrapped to its plain string without
                                    // quotes. Objects and arrays are passed on as their JSON text,
                                    // and an absent or JSON null "data" gives null.
                                    if (this is JsonPrimitive) {
                                        this.asString
                                    } else {
                                        this.toString()
                                    }
                                }
                            // The unwrapped data goes first and the full raw reply second. For
                            // example, `"data":5` yields "5", `"data":{"a":1}` yields `{"a":1}`,
                            // and a missing data field yields null.
                            ErrorType.SUCCESS.buildResult(resultData, data, extra = baseResponse.extra)
                        } catch (e: JsonParseException) {
                            if (showLog) e.printStackTrace()
                            ErrorType.ParseBackError.buildResult(response = data, e = e, extra = baseResponse.extra)
                        } catch (e: IllegalStateException) {
                            if (showLog) e.printStackTrace()
                            ErrorType.ParseBackError.buildResult(
                                response = data,
                                e = IllegalArgumentException("data结构解析失败", e),
                                extra = baseResponse.extra
                            )
                        }
                    } else {
                        if (isInterceptor) {
                            // A non-null `ErrorType` from the configured interceptor replaces the
                            // default error and ends the function. A null result, or no
                            // interceptor, falls through to the generic service error.
                            HttpConfig.failInterceptorCall?.invoke(baseResponse)?.let {
                                it.buildResult(response = data, extra = baseResponse.extra)
                                return
                            }
                        }
                        // Code 10000 always gets the fixed message, even when the reply has its
                        // own. Any other code uses the reply's message, or the same fixed text
                        // when that is missing.
                        val errorMessage = when (baseResponse.code) {
                            10000 -> "服务异常，请联系技术支持"
                            else -> baseResponse.message ?: "服务异常，请联系技术支持"
                        }
                        ErrorType.BackServiceError(baseResponse.code, errorMessage).buildResult(
                            response = data,
                            extra = baseResponse.extra
                        )
                    }
                }

                is Response<*> -> {
                    // A body that is not a ResponseBody is reported as an unsupported return type.
                    val rawBody = data.body() ?: data.errorBody()
                    // The success body is preferred, and the error body is used only when `body()`
                    // is null. Either way it must be a `ResponseBody` to be streamed.
                    if (rawBody is ResponseBody) {
                        val response = data.raw()
                        try {
                            val source = rawBody.byteStream()
                            // The buffer holds 8192 bytes per read.
                            val buffer = ByteArray(2 * 1024 * 4)
                            if (filePath == null) {
                                // The limit is 30 × 1024 × 1024 = 31,457,280 bytes.
                                // `contentLength` returns -1 when the length is unknown, which
                                // passes this precheck, so the running total below is still
                                // needed.
                                val bigLongFile = rawBody.contentLength() > 30 * 1024 * 1024
                                if (bigLongFile) {
                                    ErrorType.ERROR()
                                        .buildResult(e = IllegalStateException("字节流过大"))
                                    return
                                }
                                var allLength = 0L //总字节长度
                                val byteArrayOutputStream = ByteArrayOutputStream()
                                while (true) {
                                    val streamRead = source.read(buffer)
                                    if (streamRead == -1) {
                                        break
                                    }
                                    allLength += streamRead
                                    // The total is counted after each chunk, so a body with no
                                    // declared length is cut off as soon as it passes the limit.
                                    // Bytes already buffered are dropped.
                                    if (allLength > 30 * 1024 * 1024) {
                                        ErrorType.ERROR()
                                            .buildResult(e = IllegalStateException("字节流过大"))
                                        return
                                    }
                                    byteArrayOutputStream.write(buffer, 0, streamRead)
                                }
                                // The status is checked only after the whole body has been read. A
                                // failed response's body is read into memory, then discarded, and
                                // only the HTTP code and message are reported.
                                if (response.isSuccessful) {
                                    ErrorType.SUCCESS.buildResult(byteArrayOutputStream.toByteArray())
                                } else {
                                    val message = response.message.ifEmpty {
                                        "服务数据返回异常"
                                    }
                                    ErrorType.BackServiceError(response.code, message).buildResult()
                                }
                            } else {
                                // The file branch has no size limit, and an existing file at
                                // `filePath` is overwritten.
                                filePath.parentFile?.mkdirs()
                                FileOutputStream(filePath).use { output ->
                                    while (true) {
                                        val bytesRead = source.read(buffer)
                                        if (bytesRead == -1) break
                                        output.write(buffer, 0, bytesRead)
                                    }
                                }
                                if (response.isSuccessful) {
                                    ErrorType.SUCCESS.buildResult(filePath)
                                } else {
                                    // The file has already been fully written by this point, so on
                                    // an HTTP failure it is removed and no partial download is
                                    // left behind.
                                    filePath.delete() // 请求失败时清理文件
                                    val message = response.message.ifEmpty {
                                        "服务数据返回异常"
                                    }
                                    ErrorType.BackServiceError(response.code, message).buildResult()
                                }
                            }
                        } catch (e: Exception) {
                            // Any exception while streaming, including a failure to create or
                            // write the file, is reported as a format error.
                            val errorType = ErrorType.BackFormatError
                            if (model.isDebug) e.printStackTrace()
                            errorType.buildResult(e = e)
                        } finally {
                            // The body is closed on every path through the try, including the
                            // early size-limit returns.
                            rawBody.close()
                        }
                    } else {
                        // Reached when both `body()` and `errorBody()` are null, or when the body
                        // is not a `ResponseBody`.
                        ErrorType.ERROR()
                            .buildResult(e = IllegalArgumentException("定义返回数据类型不支持"))
                    }
                }

                else ->
                    ErrorType.ERROR()
                        .buildResult(e = IllegalArgumentException("定义返回数据类型不支持"))
            }
}
