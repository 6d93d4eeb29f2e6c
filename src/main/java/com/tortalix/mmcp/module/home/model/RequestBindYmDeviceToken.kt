/*
 * Sends this device's serial and a given device token through the repository's bind call, then
 * turns whatever comes back into an ErrorType result through buildResult. A String reply is
 * checked for blankness and size, then parsed as a JSON envelope of code, message, success and
 * extra. That envelope leads to SUCCESS with its data, to an optional fail interceptor, or to
 * BackServiceError. A Retrofit Response is instead drained from its body or error body, either
 * into memory under a byte cap or into saveFile when one is given.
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
import java.io.ByteArrayOutputStream
import java.io.File
import com.google.gson.JsonParser
import okhttp3.ResponseBody
import retrofit2.Response as RetrofitResponse

/**
 * Nothing is returned, so every outcome is reported only through a buildResult call. jsonCheck
 * turns on the fail interceptor, and a non-null saveFile sends a Retrofit body to disk instead of
 * memory.
 */
internal suspend fun requestBindYmDeviceToken(
    iViewModel: IViewModel,
    jsonCheck: Boolean,
    saveFile: File?,
    mainViewModel: MainViewModel,
deviceToken: String,
) {
    // The reply is typed Any? because the branches below accept either a raw String or a Retrofit
    // Response; any other type ends in the last else.
    val okResponse: Any? = try {
        // The request body is this two-key map serialized with toJson.
        val map = mapOf("clientDeviceSerial" to DeviceUtil.getDeviceId(),"deviceToken" to deviceToken)
        mainViewModel.repository.bindYMDeviceToken(
            map.toJson()
        )
    } catch (e: Exception) {
        if (iViewModel.isDebug()) {
            e.printStackTrace()
        }
        // Any exception from building the request or from the call ends here with an HttpError
        // result, so no parsing below runs.
        ErrorType.HttpError().buildResult(e = e)
        return
    }
    // A null response is silently ignored
    if (okResponse == null) {
        return
    }
    if (okResponse is String) {
        if (okResponse.isBlank()) {
            // Blank covers both empty and whitespace-only text, which could not be parsed as a
            // JSON object anyway.
            ErrorType.BackFormatError.buildResult(
                result = okResponse,
                e = IllegalArgumentException("返回数据为空")
            )
            return
        } else if (okResponse.isMemoryOutBigData()) {
            ErrorType.ERROR(message = "数据过大无法解析").buildResult(
                e = IllegalStateException("服务端返回数据过大！")
            )
            return
        } else if (okResponse.isBigData()) {
            ErrorType.SUCCESS.buildResult(null, result = okResponse, other = "{\"bigData\":true}")
            return
        }
        val debug = libMMCPApiIsDebug
        val jsonObject: JsonObject
        val storeResponse: XBaseResponse
        try {
            //解析返回数据格式
            jsonObject = JsonParser.parseString(okResponse).asJsonObject
            // Missing or non-primitive fields fall back: code to -1, success to false, message and
            // extra to null. A code such as "abc" makes asInt throw NumberFormatException, which
            // the third catch handles.
            storeResponse = XBaseResponse(
                code = (jsonObject["code"] as? JsonPrimitive)?.asInt ?: -1,
                message = (jsonObject["message"] as? JsonPrimitive)?.asString,
                data = null,
                success = ((jsonObject["success"] as? JsonPrimitive)?.asBoolean ?: false),
                extra = (jsonObject["extra"] as? JsonPrimitive)?.asString
            )
        } catch (e: JsonParseException) {
            if (debug) {
                e.printStackTrace()
            }
            ErrorType.BackFormatError.buildResult(result = okResponse, e = e)
            return
        } catch (e: IllegalStateException) {
            if (debug) {
                e.printStackTrace()
            }
            ErrorType.BackFormatError.buildResult(
                result = okResponse,
                e = IllegalArgumentException("返回数据不是JSON对象", e)
            )
            return
        } catch (e: NumberFormatException) {
            if (debug) {
                e.printStackTrace()
            }
            ErrorType.BackFormatError.buildResult(result = okResponse, e = e)
            return
        }

        // Success is decided only by code 0; the parsed success flag is not consulted.
        if (storeResponse.code == 0) {
            try {
                ErrorType.SUCCESS.buildResult(
                    jsonObject["data"]?.takeIf { !it.isJsonNull }?.run {
                        if (this is JsonPrimitive) {
                            this.asString
                        } else {
                            this.toString()
                        }
                    },
                    result = okResponse,
                    other = storeResponse.extra
                )
            } catch (e: JsonParseException) {
                if (debug) {
                    e.printStackTrace()
                }
                ErrorType.ParseBackError.buildResult(
                    result = okResponse,
                    e = e,
                    other = storeResponse.extra
                )
            } catch (e: IllegalStateException) {
                if (debug) {
                    e.printStackTrace()
                }
                ErrorType.ParseBackError.buildResult(
                    result = okResponse,
                    e = IllegalArgumentException("data结构解析失败", e),
                    other = storeResponse.extra
                )
            }
        } else {

            //检测是否存在拦截器
            if (jsonCheck) {
                // A non-null ErrorType from the configured interceptor replaces the default error.
                // A null from it, or no interceptor at all, falls through to BackServiceError.
                val result = HttpConfig.failInterceptorCall?.invoke(storeResponse)
                if (result != null) {
                    result.buildResult(
                        result = okResponse,
                        other = storeResponse.extra
                    )
                    return
                }
            }
            // Code 10000 always shows the generic message
            val errorMessage = if (storeResponse.code != 10000) {
                // For any other code, a missing message falls back to the same generic text.
                storeResponse.message ?: "服务异常，请联系技术支持"
            } else {
                "服务异常，请联系技术支持"
            }
            ErrorType.BackServiceError(storeResponse.code, errorMessage).buildResult(
                result = okResponse,
                other = storeResponse.extra
            )
        }

    } else if (okResponse is RetrofitResponse<*>) {
        val rawResponse = okResponse.raw()
        // Retrofit leaves body() null on a non-2xx status, so the error body is read instead; the
        // finally block closes whichever was used.
        val byteStream = okResponse.body() ?: okResponse.errorBody()
        if (byteStream is ResponseBody) {
            try {
                val inputStream = byteStream.byteStream()
                val data = ByteArray(DEFAULT_BUFFER_SIZE)
                val message = "服务数据返回异常"
                var bytesWritten = 0L
                if (saveFile == null) {
                    // OkHttp reports -1 when the length is unknown, which passes this check. The
                    // running count in the loop then enforces the same 31457280-byte limit (30 ×
                    // 1024 × 1024).
                    if (byteStream.contentLength() > 31457280L) {
                        ErrorType.ERROR().buildResult(e = IllegalStateException("字节流过大"))
                        return
                    }
                    val outputStream = ByteArrayOutputStream()
                    while (true) {
                        val bytesRead = inputStream.read(data)
                        if (bytesRead == -1) {
                            break
                        }
                        bytesWritten += bytesRead
                        // The count is checked before writing, so a body of exactly 31457280 bytes
                        // is accepted and one more byte fails.
                        if (bytesWritten > 31457280L) {
                            ErrorType.ERROR().buildResult(e = IllegalStateException("字节流过大"))
                            return
                        }
                        outputStream.write(data, 0, bytesRead)
                    }
                    // The body is read fully before the status is checked. For an error status the
                    // bytes are dropped, and an empty status message is replaced by the default
                    // text.
                    if (rawResponse.isSuccessful) {
                        ErrorType.SUCCESS.buildResult(outputStream.toByteArray())
                    } else {
                        ErrorType.BackServiceError(
                            code = rawResponse.code,
                            message = rawResponse.message.ifEmpty { message })
                            .buildResult()
                    }
                } else {
                    //创建文件夹
                    saveFile.parentFile?.mkdirs()
                    // Streaming to the file has no size cap and runs for every status. On an error
                    // status the file is deleted afterwards; on success the result carries the
                    // file itself.
                    saveFile.outputStream().use { outputStream ->
                        while (true) {
                            val bytesRead = inputStream.read(data)
                            if (bytesRead == -1) {
                                break
                            }
                            outputStream.write(data, 0, bytesRead)
                        }
                    }
                    if (rawResponse.isSuccessful) {
                        ErrorType.SUCCESS.buildResult(saveFile)
                    } else {
                        //删除文件
                        saveFile.delete()
                        ErrorType.BackServiceError(
                            code = rawResponse.code,
                            message = rawResponse.message.ifEmpty { message })
                            .buildResult()
                    }

                }

            } catch (e: Exception) {
                if (iViewModel.isDebug()) {
                    e.printStackTrace()
                }
                // Read, write and disk errors all end as BackFormatError.
                ErrorType.BackFormatError.buildResult(e = e)
            } finally {
                byteStream.close()
            }
        } else {
            // Reached when both body() and errorBody() are null.
            ErrorType.ERROR().buildResult(e = IllegalArgumentException("定义返回数据类型不支持"))
        }
    } else {
        // Any reply that is neither a String nor a Retrofit Response lands here.
        ErrorType.ERROR().buildResult(e = IllegalArgumentException("定义返回数据类型不支持"))
    }
}
