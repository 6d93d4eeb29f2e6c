/*
 * Turns the device's registration id binding call into exactly one `buildResult` outcome, or none
 * when `data` is null. The repository call's value is sorted by runtime type. A `String` is
 * checked for emptiness and size, then parsed as a JSON envelope whose `code` picks success,
 * interceptor or service error. A `Response` has its body streamed into memory or into `temFile`.
 * Any other type is reported as unsupported.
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
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * `isInterceptor` lets a non-zero `code` go first to `HttpConfig.failInterceptorCall`. `temFile`
 * picks file streaming over in-memory buffering for a `Response` body.
 */
suspend fun MainViewModel.bindJGRegistrationIdRequest(model: IViewModel, isInterceptor: Boolean, temFile: File?, jgRegistrationId: String) {
    val data =
        try {
            // The request body is a JSON text of a two-entry map pairing `DeviceUtil.deviceId`
            // with the given registration id.
            repository.bindJGRegistrationId(
                toJson(
                    mapOf(
                        "clientDeviceSerial" to DeviceUtil.deviceId,
                        "jgRegistrationId" to jgRegistrationId
                    )
                )
            )
        } catch (e: Exception) {
            if (model.isDebug) {
                e.printStackTrace()
            }
            // A thrown call is reported as an HTTP error here, and the `null` below skips every
            // later branch, so no second result is built.
            ErrorType.HttpError().buildResult(throwable = e)
            null
        }
    if (data != null) {
        if (data is String) {
            val str = data as String
            // Checks run in a fixed order, blank first, then too large to hold, then big data, so
            // an oversized text is never handed to the JSON parser.
            if (str.isBlank()) {
                ErrorType.BackFormatError.buildResult(
                    raw = str,
                    throwable = IllegalArgumentException("返回数据为空")
                )
            } else
            if (isMemoryOutBigData(str)) {
                ErrorType.ERROR(message = "数据过大无法解析").buildResult(
                    throwable = IllegalStateException("服务端返回数据过大！")
                )
            } else
            if (isBigData(str)) {
                // Big data is reported as success with no parsed data, only the raw text and a
                // fixed extra flag.
                ErrorType.SUCCESS.buildResult(
                    data = null, raw = str, extra = "{\"bigData\":true}"
                )
            } else {
                val debug = libMMCPApiIsDebug
                // Only the common envelope fields are read here. A field that is missing or not a
                // primitive falls back to null, -1 or false.
                val pair: Pair<JsonObject, XBaseResponse> = try {
                    //解析公共字段
                    val jsonObject = JsonParser.parseString(str).asJsonObject
                    jsonObject to XBaseResponse(
                        (jsonObject.get("message") as? JsonPrimitive)?.asString,
                        (jsonObject.get("code") as? JsonPrimitive)?.asInt ?: -1,
                        null,
                        (jsonObject.get("success") as? JsonPrimitive)?.asBoolean ?: false,
                        (jsonObject.get("extra") as? JsonPrimitive)?.asString
                    )
                } catch (t: JsonParseException) {
                    if (debug) {
                        t.printStackTrace()
                    }
                    ErrorType.BackFormatError.buildResult(throwable = t, raw = str)
                    // Each parse failure builds a format error and returns at once, so the code
                    // checks below always see a parsed envelope.
                    return
                } catch (e: IllegalStateException) {
                    if (debug) {
                        e.printStackTrace()
                    }
                    // An `IllegalStateException` here comes from `asJsonObject` when the text is
                    // valid JSON but not an object, for example `[1,2]`.
                    ErrorType.BackFormatError.buildResult(
                        throwable = IllegalArgumentException("返回数据不是JSON对象", e),
                        raw = str
                    )
                    return
                } catch (e: NumberFormatException) {
                    if (debug) {
                        e.printStackTrace()
                    }
                    ErrorType.BackFormatError.buildResult(raw = str, throwable = e)
                    return
                }
                // The branch rests on `code` alone. An envelope without `code` gets -1 and goes to
                // the error path.
                if (pair.second.code == 0) {
                    try {
                        // A `data` key that is absent or JSON null both become null.
                        val json = pair.first.get("data")?.takeIf { !it.isJsonNull }
                        ErrorType.SUCCESS.buildResult(
                            data = when (json) {
                                null -> null
                                is JsonPrimitive -> json.asString
                                else -> json.toString()
                            },
                            raw = str, extra = pair.second.extra
                        )
                    } catch (t: JsonParseException) {
                        if (debug) {
                            t.printStackTrace()
                        }
                        ErrorType.ParseBackError.buildResult(
                            throwable = t,
                            raw = str, extra = pair.second.extra
                        )
                    } catch (e: IllegalStateException) {
                        if (debug) {
                            e.printStackTrace()
                        }
                        ErrorType.ParseBackError.buildResult(
                            throwable = IllegalArgumentException("data结构解析失败", e),
                            raw = str, extra = pair.second.extra
                        )
                    }
                } else {
                    // The interceptor result, when non-null, replaces the default service error
                    // and ends the function. A null result falls through to the error below.
                    if (isInterceptor) {
                        HttpConfig.failInterceptorCall?.invoke(pair.second)?.also {
                            it.buildResult(raw = str, extra = pair.second.extra)
                            return
                        }
                    }
                    ErrorType.BackServiceError(
                        pair.second.code, when (pair.second.code) {
                            // Code 10000 always shows the fixed message, ignoring the server's
                            // `message`. Other codes use `message` when it is present.
                            10000 -> "服务异常，请联系技术支持"
                            else -> pair.second.message ?: "服务异常，请联系技术支持"
                        }
                    ).buildResult(
                        raw = str, extra = pair.second.extra
                    )
                }
            }
        } else if (data is Response<*>) {
            // On a non-2xx status `body()` is null, so `errorBody()` is streamed instead and its
            // status decides the result type below.
            data.raw().also { rawResponse ->
                ((data.body() ?: data.errorBody()) as? ResponseBody)?.also { body ->
                    try {
                        val inputStream = body.byteStream()
                        val buffer = ByteArray(8192)
                        var bytesRead: Int
                        val str = "服务数据返回异常"
                        if (temFile == null) {
                            // `contentLength()` is -1 when the length is unknown, so this early
                            // check only rejects bodies with a declared size over 31,457,280 bytes
                            // (30 MiB).
                            if (body.contentLength() > (30 * 1024 * 1024L)) {
                                ErrorType.ERROR().buildResult(
                                    throwable = IllegalStateException("字节流过大")
                                )
                                return
                            }
                            val byteArrayOutputStream = ByteArrayOutputStream()
                            var totalBytesReadLength = 0L
                            // A running total enforces the same 30 MiB cap for bodies of unknown
                            // length, stopping once the bytes read pass 31,457,280.
                            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                                totalBytesReadLength += bytesRead
                                if (totalBytesReadLength > (30 * 1024 * 1024L)) {
                                    ErrorType.ERROR().buildResult(
                                        throwable = IllegalStateException("字节流过大")
                                    )
                                    return
                                }
                                byteArrayOutputStream.write(buffer, 0, bytesRead)
                            }
                            // The bytes are read before the status is checked, so a failed
                            // response still has its error body drained.
                            if (rawResponse.isSuccessful) {
                                ErrorType.SUCCESS.buildResult(data = byteArrayOutputStream.toByteArray())
                            } else {
                                ErrorType.BackServiceError(rawResponse.code, rawResponse.message.ifEmpty { str }).buildResult()
                            }
                        } else {
                            // With a target file, no size cap applies and the whole body is
                            // written before the status is known.
                            temFile.parentFile?.mkdirs()
                            FileOutputStream(temFile).use { fos ->
                                while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                                    fos.write(buffer, 0, bytesRead)
                                }
                            }
                            if (rawResponse.isSuccessful) {
                                ErrorType.SUCCESS.buildResult(data = temFile)
                            } else {
                                // The file already holds the error body at this point, so it is
                                // deleted to leave no failed download behind.
                                temFile.delete()
                                ErrorType.BackServiceError(rawResponse.code, rawResponse.message.ifEmpty { str }).buildResult()
                            }
                        }
                    } catch (e: Exception) {
                        if (model.isDebug) {
                            e.printStackTrace()
                        }
                        // Any I/O or write failure during streaming is reported as a format error
                        // with the thrown exception.
                        ErrorType.BackFormatError.buildResult(throwable = e)
                    } finally {
                        // The body is closed on every path, including the early size-cap returns
                        // inside the `try`.
                        body.close()
                    }
                } ?: ErrorType.ERROR().buildResult(throwable = IllegalArgumentException("定义返回数据类型不支持"))
            }
        } else {
            // Neither a `String` nor a `Response`, so the declared return type is reported as
            // unsupported.
            ErrorType.ERROR().buildResult(throwable = IllegalArgumentException("定义返回数据类型不支持"))
        }
    }
}
