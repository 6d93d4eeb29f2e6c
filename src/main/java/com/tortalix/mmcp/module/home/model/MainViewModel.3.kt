/*
 * Sends the JSON log payload through repository.uploadLog and turns whatever comes back into
 * exactly one ErrorType.buildResult call, then stops. A String reply is checked in a fixed order:
 * first for blankness, then for size and big-data handling, and only then parsed as a common
 * envelope of message, code, success and extra. A Retrofit Response is streamed either into
 * memory, capped at 30 MiB, or into filePath, and the HTTP status then picks success or service
 * error. When isInterceptor is true, a failed envelope is first offered to
 * HttpConfig.failInterceptorCall.
 */
package com.tortalix.mmcp.module.home.model

import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpcommon.repository.AppRepository
import retrofit2.Response
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import okhttp3.ResponseBody

class MainViewModel(private val repository: AppRepository) {

    suspend fun uploadLog(
        model: IViewModel,
        isInterceptor: Boolean,
        filePath: File?,
        json:String

    ) {
        // The result is typed Any? because it may be a String or a Retrofit Response. Any
        // exception from the call builds an HttpError result and yields null, so the check below
        // ends the method.
        val byte: Any? = try {
            repository.uploadLog(json)
        } catch (e: Exception) {
            if (model.isDebug())
                e.printStackTrace()
            ErrorType.HttpError().buildResult(throwable = e)
            null
        }
        if (byte == null)
            return
        if (byte is String) {
            // Blank text is rejected before the size checks, so an empty reply never reaches the
            // JSON parser.
            if (byte.isBlank()) {
                // 返回为空
                ErrorType.BackFormatError.buildResult(
                    state = byte,
                    throwable = IllegalArgumentException("返回数据为空")
                )
                return
            } else if (isMemoryOutBigData(byte)) {
                // 阈值判断（超过阈值无法进行gson、json解析）
                ErrorType.ERROR(message = "数据过大无法解析").buildResult(
                    throwable = IllegalStateException("服务端返回数据过大！")
                )
                return
            } else if (isBigData(byte)) {
                // 返回数据支持大数据返回
                ErrorType.SUCCESS.buildResult(
                    data = null,
                    state = byte,
                    extra = "{\"bigData\":true}"
                )
                return
            }

            // Reaching here means the text was non-blank and neither size check matched. The order
            // matters: oversized text is rejected before isBigData could pass it through as a
            // success carrying the bigData extra.
            val isLibDebug = libMMCPApiIsDebug
            val jsonObj: JsonObject
            val response: XBaseResponse
            try {
                // 解析公共的头
                jsonObj = JsonParser.parseString(byte).asJsonObject
                // Missing or non-primitive fields fall back to defaults: code becomes -1,
                // isSuccess becomes false, and message and extra become null. A non-numeric code
                // such as "code":"ok" makes asInt throw NumberFormatException, which is handled by
                // the last catch.
                response = XBaseResponse(
                    message = (jsonObj["message"] as? JsonPrimitive)?.asString,
                    code = (jsonObj["code"] as? JsonPrimitive)?.asInt ?: -1,
                    data = null,
                    isSuccess = (jsonObj["success"] as? JsonPrimitive)?.asBoolean ?: false,
                    extra = (jsonObj["extra"] as? JsonPrimitive)?.asString
                )
            } catch (t: JsonParseException) {
                // json解析异常（非Json数据）
                if (isLibDebug)
                    t.printStackTrace()
                ErrorType.BackFormatError.buildResult(
                    state = byte,
                    throwable = t
                )
                return
            } catch (t: IllegalStateException) {
                // json解析异常（非Json对象数据落在非JsonPrimitive）
                if (isLibDebug)
                    t.printStackTrace()
                // asJsonObject throws IllegalStateException when the top level is an array or a
                // primitive. The cause is wrapped in IllegalArgumentException so the result names
                // the shape problem.
                ErrorType.BackFormatError.buildResult(
                    state = byte,
                    throwable = IllegalArgumentException("返回数据不是JSON对象", t)
                )
                return
            } catch (t: NumberFormatException) {
                // 类型转换异常
                if (isLibDebug)
                    t.printStackTrace()
                ErrorType.BackFormatError.buildResult(
                    state = byte,
                    throwable = t
                )
                return
            }

            // Only code 0 counts as success; the parsed isSuccess flag is never consulted.
            if (response.code == 0) {
                try {
                    // A JSON null or absent data field becomes null. Primitives are unwrapped with
                    // asString, so "data":"abc" gives abc rather than "abc" in quotes, while
                    // objects and arrays are serialized with toString, for example {"a":1}.
                    val dataElement = jsonObj["data"]?.takeIf { !it.isJsonNull }
                    ErrorType.SUCCESS.buildResult(
                        data = if (dataElement is JsonPrimitive) dataElement.asString else dataElement?.toString(),
                        state = byte,
                        extra = response.extra
                    )
                } catch (t: JsonParseException) {
                    // 解析异常
                    if (isLibDebug)
                        t.printStackTrace()
                    // Failures here happen after the envelope parsed, so they use ParseBackError
                    // and still carry the envelope's extra.
                    ErrorType.ParseBackError.buildResult(
                        state = byte,
                        throwable = t,
                        extra = response.extra
                    )
                } catch (t: IllegalStateException) {
                    // json解析异常（非Json对象数据落在非JsonPrimitive）
                    if (isLibDebug)
                        t.printStackTrace()
                    ErrorType.ParseBackError.buildResult(
                        state = byte,
                        throwable = IllegalArgumentException("data结构解析失败", t),
                        extra = response.extra
                    )
                }
                return
            } else {
                // 服务返回异常
                // 开始判断外部服务是否需要拦截
                if (isInterceptor) {
                    // The hook is optional: a null hook or a null return from it falls through to
                    // the default BackServiceError.
                    val errorType = HttpConfig.failInterceptorCall?.invoke(response)
                    if (errorType != null) {
                        errorType.buildResult(state = byte, extra = response.extra)
                        return
                    }
                }
                // 执行默认操作
                ErrorType.BackServiceError(
                    code = response.code,
                    message = when (response.code) {
                        // Code 10000 always gets the fixed generic message, even when the server
                        // sent one. Other codes use the server message, or the same text when it
                        // is null.
                        10000 -> "服务异常，请联系技术支持"
                        else -> response.message ?: "服务异常，请联系技术支持"
                    }
                ).buildResult(
                    state = byte,
                    extra = response.extra
                )
            }
        } else if (byte is Response<*>) {
            // raw() supplies the HTTP status code and message. Falling back to errorBody lets
            // non-2xx replies still be streamed.
            val rawResponse = byte.raw()
            val responseBody = byte.body() ?: byte.errorBody()
            // Any body type other than ResponseBody (or null) falls to the unsupported-type result
            // further down.
            if (responseBody is ResponseBody?) {
                try {
                    // A missing body yields BackServiceError carrying only the HTTP code and no
                    // state.
                    if (responseBody == null) {
                        ErrorType.BackServiceError(
                            code = rawResponse.code,
                            message = "响应体为空"
                        ).buildResult()
                        return
                    }
                    val buffered: InputStream = responseBody.byteStream()
                    // One 8 KiB buffer is shared by whichever copy loop runs.
                    val bytes = ByteArray(8192) // 8k
                    // A null filePath selects in-memory collection, rejected up front when the
                    // declared length exceeds 30 MiB.
                    if (filePath == null) {
                        // 写入到字节流
                        if (responseBody.contentLength() > 30 * 1024 * 1024) {
                            ErrorType.ERROR().buildResult(
                                throwable = IllegalStateException("字节流过大")
                            )
                            return
                        }
                        val bos = ByteArrayOutputStream()
                        // contentLength returns -1 when the length is unknown, so the pre-check
                        // passes and this running total enforces the same cap. The total is
                        // checked before each write, so bos never holds more than 30 MiB.
                        var totalBytes = 0L
                        while (true) {
                            val read = buffered.read(bytes)
                            if (read == -1)
                                break
                            totalBytes += read
                            if (totalBytes > 30 * 1024 * 1024) {
                                ErrorType.ERROR().buildResult(
                                    throwable = IllegalStateException("字节流过大")
                                )
                                return
                            }
                            bos.write(bytes, 0, read)
                        }
                        // The body is read in full even for a non-2xx status, but only the success
                        // branch keeps the bytes. An empty status message falls back to a fixed
                        // text.
                        if (rawResponse.isSuccessful) {
                            // 请求成功
                            ErrorType.SUCCESS.buildResult(
                                data = bos.toByteArray()
                            )
                        } else {
                            // 请求失败
                            ErrorType.BackServiceError(
                                code = rawResponse.code,
                                message = rawResponse.message.let {
                                    if (it.isNotEmpty())
                                        it
                                    else
                                        "服务数据返回异常"
                                }
                            ).buildResult()
                        }
                        return
                    }
                    // The mkdirs result is ignored; if the directory cannot be made, outputStream
                    // throws and the catch below handles it.
                    filePath.parentFile?.mkdirs()
                    // use closes the file stream. This path has no size cap.
                    filePath.outputStream().use { output ->
                        while (true) {
                            val read = buffered.read(bytes)
                            if (read == -1)
                                break
                            output.write(bytes, 0, read)
                        }
                    }
                    // The file is written before the status is checked, and on failure it is
                    // deleted before the error is built.
                    if (rawResponse.isSuccessful) {
                        // 请求成功
                        ErrorType.SUCCESS.buildResult(
                            data = filePath
                        )
                    } else {
                        // 请求失败
                        filePath.delete()
                        ErrorType.BackServiceError(
                            code = rawResponse.code,
                            message = rawResponse.message.let {
                                if (it.isNotEmpty())
                                    it
                                else
                                    "服务数据返回异常"
                            }
                        ).buildResult()
                    }
                } catch (t: Exception) {
                    // Any exception during streaming or file I/O becomes a BackFormatError with no
                    // state.
                    if (model.isDebug())
                        t.printStackTrace()
                    ErrorType.BackFormatError.buildResult(
                        throwable = t
                    )
                } finally {
                    // This runs on every exit from the try, including the early returns, so the
                    // body is closed even when the size cap trips.
                    responseBody?.close()
                }
            } else {
                // Reached when the Response body is neither a ResponseBody nor null.
                ErrorType.ERROR().buildResult(
                    throwable = IllegalArgumentException("定义返回数据类型不支持")
                )
            }
        } else {
            // Reached for any uploadLog result that is neither a String nor a Response.
            ErrorType.ERROR().buildResult(
                throwable = IllegalArgumentException("定义返回数据类型不支持")
            )
        }
    }
}
