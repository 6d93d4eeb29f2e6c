/*
 * Fetches the meeting configuration, turns whatever the repository returns into one XResult, and
 * posts it to meetingConfig. The call goes through appRepository.getMeetingConfig. A thrown
 * exception is posted at once as an HttpError. A String reply is read as a JSON envelope: code 0
 * means success, other codes can be handed to the fail interceptor. A retrofit Response is treated
 * as a byte stream, either written to the given file or held in memory up to a size limit. Every
 * branch ends in exactly one post, made either in the catch or at the end.
 */
package com.tortalix.mmcp.module.agora.model

import com.google.gson.JsonParser
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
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
import com.tortalix.libmmcpcommon.bean.MeetingConfig
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import okhttp3.ResponseBody

/**
 * Suspends only while awaiting the repository call. When file is non-null and the reply is a
 * retrofit Response, the bytes go to that file; otherwise they are buffered. isInterceptor only
 * affects String replies whose code is not 0.
 */
suspend fun AgoraModel.requestMeetingConfig(
    viewModel: IViewModel,
    isInterceptor: Boolean,
    file: File?,
    api: String
) {
    viewModel.apply {
        // The api string is passed unchanged as the repository argument.
        val json = api
        var result: XResult?
        var response: Any?

        response = try {
            // The declared result is Any?, so the when below must handle a String, a retrofit
            // Response and anything else.
            appRepository.getMeetingConfig(json)
        } catch (e: Exception) {
            if (viewModel.isDebug()) e.printStackTrace()
            result =
                ErrorType.HttpError().buildResult(
                    null,
                    null,
                    e
                )
            // Posts the failure and returns from the whole function, so the parsing below and the
            // final post never run for this call.
            meetingConfig.post(result)
            return
        }

        result = run {
            when (response) {
                //String 直接解析结果
                is String -> {
                    val str = response
                    // An empty or whitespace-only body is a format error and keeps the raw text
                    // for inspection.
                    if (str.isBlank()) {
                        ErrorType.BackFormatError.buildResult(
                            null,
                            str,
                            IllegalArgumentException("返回数据为空")
                        )
                    } else if (str.isMemoryOutBigData()) {
                        ErrorType.ERROR(msg = "数据过大无法解析").buildResult(
                            null,
                            null,
                            IllegalStateException("服务端返回数据过大！")
                        )
                    } else if (str.isBigData()) {
                        // Large but manageable replies are not parsed. They succeed with no data,
                        // the raw string, and a {"bigData":true} marker as the extra field.
                        ErrorType.SUCCESS.buildResult(
                            null, str, null,
                            "{\"bigData\":true}"
                        )
                    } else {
                        val isDebug = libMMCPApiIsDebug
                        val root: JsonObject
                        val json1: XBaseResponse
                        try {
                            // parseString throws a JsonParseException subclass on malformed text.
                            // asJsonObject throws IllegalStateException when the root is valid
                            // JSON but not an object, for example [1,2]. That is why the catches
                            // below handle both.
                            root = JsonParser.parseString(str).asJsonObject
                            //解出基础字段
                            json1 = XBaseResponse(
                                (root["message"] as? JsonPrimitive)?.asString,
                                (root["code"] as? JsonPrimitive)?.asInt ?: -1,
                                null,
                                (root["success"] as? JsonPrimitive)?.asBoolean ?: false,
                                (root["extra"] as? JsonPrimitive)?.asString
                            )
                        } catch (e: JsonParseException) {
                            // A code given as non-numeric text, such as {"code":"abc"}, makes
                            // asInt throw NumberFormatException, which is handled by the third
                            // catch. A missing code becomes -1 and a missing success becomes
                            // false, so these cases never throw.
                            if (isDebug) e.printStackTrace()
                            return@run ErrorType.BackFormatError.buildResult(
                                null,
                                str,
                                e
                            )
                        } catch (e: IllegalStateException) {
                            if (isDebug) e.printStackTrace()
                            return@run ErrorType.BackFormatError.buildResult(
                                null,
                                str,
                                IllegalArgumentException("返回数据不是JSON对象", e)
                            )
                        } catch (e: NumberFormatException) {
                            if (isDebug) e.printStackTrace()
                            return@run ErrorType.BackFormatError.buildResult(
                                null,
                                str,
                                e
                            )
                        }
                        //一般情况，code为0，即后台返回了正确的结果
                        if (json1.code == 0) {
                            try {
                                // The success flag is not consulted; only code 0 decides success.
                                // When data is absent or JSON null, Gson returns null and the
                                // result is a success with null info.
                                val info: MeetingConfig? =
                                    xbaseGson.fromJson(
                                        root["data"],
                                        MeetingConfig::class.java
                                    )
                                ErrorType.SUCCESS.buildResult(
                                    info,
                                    str,
                                    null,
                                    json1.extra
                                )
                            } catch (e: JsonParseException) {
                                // A data value whose shape does not fit MeetingConfig, such as an
                                // array or a string, ends here. It is reported as ParseBackError
                                // and keeps the extra field.
                                if (isDebug) e.printStackTrace()
                                ErrorType.ParseBackError.buildResult(
                                    null,
                                    str,
                                    e,
                                    json1.extra
                                )
                            } catch (e: IllegalStateException) {
                                if (isDebug) e.printStackTrace()
                                ErrorType.ParseBackError.buildResult(
                                    null,
                                    str,
                                    IllegalArgumentException("data结构解析失败", e),
                                    json1.extra
                                )
                            }
                        } else {
                            //执行拦截器
                            if (isInterceptor) {
                                // The interceptor receives the parsed envelope. A non-null
                                // ErrorType replaces the default service error. A null return, or
                                // a missing interceptor, falls through to the code below.
                                val errorType = HttpConfig.failInterceptorCall?.invoke(json1)
                                if (errorType != null) {
                                    return@run errorType.buildResult(
                                        null,
                                        str,
                                        null,
                                        json1.extra
                                    )
                                }
                            }

                            var errorMsg = "服务异常，请联系技术支持"
                            // Code 10000 always shows the generic message. For other codes the
                            // server message is used when present. Example: code 500 with message
                            // "x" gives "x"; code 10000 with message "x" gives the generic text.
                            if (json1.code != 10000) {
                                json1.message?.let {
                                    errorMsg = it
                                }
                            }
                            ErrorType.BackServiceError(
                                json1.code,
                                errorMsg
                            ).buildResult(
                                null,
                                str, null,
                                json1.extra
                            )
                        }
                    }
                }
                is retrofit2.Response<*> -> {
                    val raw = response.raw();
                    // When the body is null, the error body is used instead, so non-2xx replies
                    // are still drained and closed below.
                    val body = response.body() ?: response.errorBody()
                    if (body is ResponseBody) {
                        try {
                            var buffer: ByteArray? = null;
                            //仅处理ResponseBody的流结果，即下载的是文件等byte数组的场景，不处理ResponseBody的string()结果
                            val bytes = body.byteStream();
                            // Built ahead of time so both size checks can return the same result.
                            val defRes =
                                ErrorType.ERROR().buildResult(
                                    null,
                                    null,
                                    IllegalStateException("字节流过大")
                                )
                            val defBuffer = ByteArray(8192)
                            // The file path has no size limit. The stream is copied in 8 KiB
                            // chunks, and use closes the output even if a read or write throws.
                            if (file is File) {
                                file.parentFile?.mkdirs()
                                FileOutputStream(file).use { fos ->
                                    var readBytes = bytes.read(defBuffer)
                                    while (readBytes != -1) {
                                        fos.write(defBuffer, 0, readBytes)
                                        readBytes = bytes.read(defBuffer)
                                    }
                                }
                            } else {
                                // contentLength is -1 when the length is unknown, so it passes
                                // this precheck. The running count in the loop then enforces the
                                // limit.
                                val length = body.contentLength()
                                // 1024 * 1024 * 30 = 31,457,280 bytes. A body of 35 MiB that
                                // declares no length is stopped once the count passes this value.
                                val limit = 1024 * 1024 * 30L;
                                if (length > limit) {
                                    return@run defRes
                                }
                                val byteArrayOutputStream = ByteArrayOutputStream()
                                var streamSize = 0L
                                var readBytes: Int = bytes.read(defBuffer)
                                while (readBytes != -1) {
                                    streamSize += readBytes
                                    if (streamSize > limit) {
                                        return@run defRes
                                    }
                                    byteArrayOutputStream.write(defBuffer, 0, readBytes)
                                    readBytes = bytes.read(defBuffer)
                                }
                                buffer = byteArrayOutputStream.toByteArray()
                            }
                            // Success means an HTTP status in the 2xx range. The payload is the
                            // File itself, or the buffered bytes when no file was given.
                            if (raw.isSuccessful) {
                                return@run if (file is File) {
                                    ErrorType.SUCCESS.buildResult(
                                        file,
                                        null,
                                        null,
                                        null
                                    )
                                } else {
                                    ErrorType.SUCCESS.buildResult(
                                        buffer,
                                        null,
                                        null,
                                        null
                                    )
                                }
                            }
                            // On a non-2xx status the error body has already been written to the
                            // file, so the file is removed.
                            if (file is File) {
                                file.delete()
                            }
                            // OkHttp can report an empty reason phrase, so a fixed fallback text
                            // is used in that case.
                            val errorMsg = raw.message.let {
                                if (it.isNotEmpty()) {
                                    it
                                } else {
                                    "服务数据返回异常"
                                }
                            }
                            // The HTTP status, for example 404, becomes the error code.
                            ErrorType.BackServiceError(
                                raw.code,
                                errorMsg
                            ).buildResult(
                                null,
                                null,
                                null,
                                null
                            )
                        } catch (e: Exception) {
                            // Any I/O or other failure while reading or writing the stream is
                            // reported as a format error.
                            if (viewModel.isDebug()) e.printStackTrace()
                            ErrorType.BackFormatError.buildResult(
                                null,
                                null,
                                e
                            )
                        } finally {
                            // Runs on every path out of the try, including the early size-limit
                            // returns, so the body is always closed.
                            body.close()
                        }
                    } else {
                        // Reached when both body and errorBody are null or are not a ResponseBody.
                        ErrorType.ERROR().buildResult(
                            null,
                            null,
                            IllegalArgumentException("定义返回数据类型不支持")
                        )
                    }
                }
                else -> {
                    // Any other return type from the repository is reported as unsupported.
                    ErrorType.ERROR().buildResult(
                        null,
                        null,
                        IllegalArgumentException("定义返回数据类型不支持")
                    )
                }
            }
        }
        // Posts the single result that the when produced.
        if (result != null)
            meetingConfig.post(result)
    }
}
