/*
 * Sends a QR-code confirmation request through the repository and turns the reply into one XResult
 * posted to stateConfirm. A String reply is first sorted by size. It is then parsed as a JSON
 * envelope of code, message, success and extra, and mapped to a success, format, parse or business
 * error; for non-zero codes an optional failure interceptor is asked first. A retrofit Response
 * reply is streamed by readBody, either into memory or into a target file. Each path posts a
 * single result, except a null reply from the repository, which posts nothing.
 */
package com.tortalix.libmmcpcommon.model

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.UiState
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpcommon.repository.AppRepository
import com.google.gson.JsonParser
import okhttp3.Response
import okhttp3.ResponseBody
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

class CommonViewModel(
    private val repository: AppRepository,
    val stateConfirm: UiState<XResult>,
    private val model: IViewModel
) {
    /**
     * Suspends on the repository call. isInterceptor only controls whether
     * HttpConfig.failInterceptorCall is consulted for business errors, and file only matters when
     * the reply is a retrofit Response.
     */
    suspend fun qrcodeConfirm(isInterceptor: Boolean, file: File?, qrcode: String) {
        val map = mapOf(
            "qrCode" to qrcode,
        )
        // Any exception from the repository is posted as HttpError and ends the call, so the steps
        // below only see a completed reply.
        val backValue = try {
            repository.qrCodeConfirm(map.toJson())
        } catch (e: Exception) {
            if (model.isDebug()) e.printStackTrace()
            stateConfirm.post(ErrorType.HttpError().buildResult(error = e))
            return
        }
        // A null reply returns without posting, so observers of stateConfirm get no update for
        // this call.
        if (backValue == null) return
        val backResult: XResult
        when (backValue) {
            is String -> {
                backResult = when {
                    backValue.isBlank() -> ErrorType.BackFormatError.buildResult(
                        error = IllegalArgumentException("返回数据为空"),
                        originData = backValue
                    )
                    // The memory-limit check runs before isBigData, so a reply that matches both
                    // is reported as an error rather than as big data.
                    backValue.isMemoryOutBigData() -> ErrorType.ERROR(show = "数据过大无法解析").buildResult(
                        error = IllegalStateException("服务端返回数据过大！")
                    )
                    // Big data is reported as success with null data and a bigData marker in
                    // extra, leaving the raw text in originData for the caller to handle.
                    backValue.isBigData() -> ErrorType.SUCCESS.buildResult(
                        data = null,
                        originData = backValue,
                        extra = "{\"bigData\":true}"
                    )
                    else -> {
                        val jsonObject: JsonObject
                        val backResponse = try {
                            // asJsonObject throws IllegalStateException when the top level is not
                            // an object, such as an array; the second catch below maps that to
                            // BackFormatError.
                            jsonObject = JsonParser.parseString(backValue).asJsonObject
                            // A missing or non-primitive field falls back to a default: code -1,
                            // which leads to the business-error branch, success false, and null
                            // for message and extra. A non-numeric code such as "abc" makes asInt
                            // throw NumberFormatException, which the third catch handles.
                            val code = jsonObject["code"]?.let { it as? JsonPrimitive }?.asInt ?: -1
                            val message =
                                jsonObject["message"]?.let { it as? JsonPrimitive }?.asString
                            val success = jsonObject["success"]?.let { it as? JsonPrimitive }?.asBoolean ?: false
                            val extra = jsonObject["extra"]?.let { it as? JsonPrimitive }?.asString
                            // data is left null in the envelope; it is read from jsonObject only
                            // once the code is known to be 0.
                            XBaseResponse(message, code, null, success, extra)
                        } catch (e: JsonSyntaxException) {
                            if (libMMCPApiIsDebug) e.printStackTrace()
                            stateConfirm.post(
                                ErrorType.BackFormatError.buildResult(
                                    error = e,
                                    originData = backValue
                                )
                            )
                            return
                        } catch (e: IllegalStateException) {
                            if (libMMCPApiIsDebug) e.printStackTrace()
                            //JsonObject：不是JsonObject
                            stateConfirm.post(
                                ErrorType.BackFormatError.buildResult(
                                    error = IllegalArgumentException("返回数据不是JSON对象", e),
                                    originData = backValue
                                )
                            )
                            return
                        } catch (e: NumberFormatException) {
                            if (libMMCPApiIsDebug) e.printStackTrace()
                            stateConfirm.post(
                                ErrorType.BackFormatError.buildResult(
                                    error = e,
                                    originData = backValue
                                )
                            )
                            return
                        }
                        // Only code 0 counts as success; the parsed success flag is not consulted
                        // here.
                        if (backResponse.code == 0) {
                            try {
                                // A missing or JSON-null data gives null. A string primitive is
                                // unwrapped, so "data":"abc" yields abc, while "data":{"a":1}
                                // yields the text {"a":1}.
                                val dataString = jsonObject["data"]?.takeIf { !it.isJsonNull }?.let {
                                    if (it is JsonPrimitive) it.asString else it.toString()
                                }
                                ErrorType.SUCCESS.buildResult(
                                    data = dataString,
                                    originData = backValue,
                                    extra = backResponse.extra
                                )
                            } catch (e: JsonSyntaxException) {
                                if (libMMCPApiIsDebug) e.printStackTrace()
                                //data 对象错误
                                ErrorType.ParseBackError.buildResult(
                                    error = e,
                                    originData = backValue,
                                    extra = backResponse.extra
                                )
                            } catch (e: IllegalStateException) {
                                if (libMMCPApiIsDebug) e.printStackTrace()
                                //data 字符串对象错误
                                ErrorType.ParseBackError.buildResult(
                                    error = IllegalArgumentException(
                                        "data结构解析失败",
                                        e
                                    ),
                                    originData = backValue,
                                    extra = backResponse.extra
                                )
                            }
                        } else {//业务错误
                            // A non-null ErrorType from the interceptor replaces the default
                            // business error and is posted at once. A null return, or no
                            // interceptor set, falls through to BackServiceError.
                            if (isInterceptor) {//优先执行拦截器
                                HttpConfig.failInterceptorCall?.invoke(backResponse)
                                    ?.let { errorType ->
                                        stateConfirm.post(
                                            errorType.buildResult(
                                                originData = backValue,
                                                extra = backResponse.extra
                                            )
                                        )
                                        return
                                    }
                            }
                            // Code 10000 always shows the fixed support text. Other codes show the
                            // server message, falling back to the same text when the message is
                            // null.
                            ErrorType.BackServiceError(
                                code = backResponse.code,
                                show = if (backResponse.code == 10000) "服务异常，请联系技术支持" else backResponse.message
                                    ?: "服务异常，请联系技术支持"
                            ).buildResult(originData = backValue, extra = backResponse.extra)
                        }
                    }
                }
            }
            is retrofit2.Response<*> -> {
                // raw() supplies the status code and message that readBody uses to choose between
                // success and BackServiceError.
                val response = backValue.raw()
                // Falling back to errorBody lets a failed HTTP status still have its payload read
                // and judged by readBody.
                val body = backValue.body() ?: backValue.errorBody()
                backResult = if (body is ResponseBody) {
                    try {
                        // The finally block closes the body whether readBody returns or throws.
                        stateConfirm.post(readBody(body = body, response = response, targetFile = file))
                        return
                    } catch (e: Exception) {
                        if (model.isDebug()) e.printStackTrace()
                        //ResponseBody：读取失败
                        ErrorType.BackFormatError.buildResult(
                            error = e
                        )
                    } finally {
                        body.close()
                    }
                } else {
                    // A body that is not a ResponseBody, such as an object already converted by
                    // retrofit, is reported as unsupported.
                    ErrorType.ERROR().buildResult(
                        error = IllegalArgumentException("定义返回数据类型不支持")
                    )
                }
            }
            else -> backResult = ErrorType.ERROR().buildResult(
                error = IllegalArgumentException("定义返回数据类型不支持")
            )
        }
        stateConfirm.post(backResult)
    }

    /**
     * With no targetFile, the body is buffered in memory with a 30 MiB cap (31,457,280 bytes);
     * otherwise it is streamed to the file with no cap. Either way, the HTTP status decides
     * success.
     */
    private fun readBody(body: ResponseBody?, response: Response, targetFile: File?): XResult {
        if (body == null) return ErrorType.BackServiceError(response.code, "响应体为空")
                .buildResult()
        val stream = body.byteStream()                          // 获取底层字节流
        val buffer = ByteArray(8 * 1024)
        if (targetFile == null) {
            // contentLength returns -1 when the length is unknown, which passes this pre-check and
            // leaves the limit to the loop below.
            if (body.contentLength() > 30 * 1024 * 1024) return ErrorType.ERROR()
                .buildResult(error = IllegalStateException("字节流过大"))
            val outBuffer = ByteArrayOutputStream()
            var total = 0L
            var read = 0
            while (stream.read(buffer).also { read = it } != -1) {
                total += read
                // The total is checked before the chunk is written. With 8 KiB reads, 3840 full
                // chunks reach exactly the limit and are allowed, while a 3841st chunk makes
                // 31,465,472 and returns an error.
                if (total > 30 * 1024 * 1024) return ErrorType.ERROR().buildResult(
                    error = IllegalStateException("字节流过大")
                )
                outBuffer.write(buffer, 0, read)   // 写到内存
            }
            // The body is read fully even for a failed status; the buffered bytes are then
            // discarded.
            return if (response.isSuccessful) {
                ErrorType.SUCCESS.buildResult(outBuffer.toByteArray())
            } else {
                ErrorType.BackServiceError(response.code, response.message.ifEmpty { "服务数据返回异常" })
                    .buildResult()
            }
        } else {
            // Creates any missing parent directories so that opening the stream below does not
            // fail on a fresh path.
            targetFile.parentFile?.mkdirs()
            // FileOutputStream truncates an existing file, and use closes it even if a read or
            // write throws.
            FileOutputStream(targetFile).use { fileOut ->
                var read = 0
                while (stream.read(buffer).also { read = it } != -1) {
                    fileOut.write(buffer, 0, read)   // 写到磁盘
                }
            } // 关闭文件输出流
            return if (response.isSuccessful) {
                ErrorType.SUCCESS.buildResult(targetFile)
            } else {
                // On a failed status the file holds the error payload, so it is deleted before the
                // error is returned.
                targetFile.delete()
                ErrorType.BackServiceError(response.code, response.message.ifEmpty { "服务数据返回异常" })
                    .buildResult()
            }
        }
    }

}
