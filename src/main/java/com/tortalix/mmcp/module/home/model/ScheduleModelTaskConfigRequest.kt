/*
 * Fetches the task configuration through repository.getTaskConfig and turns whatever comes back
 * into one XResult posted to configState. The repository result is checked by its runtime type. A
 * String reply is screened for being blank or too large, then parsed as a JSON envelope, and only
 * code 0 has its "data" decoded into a TaskBean list. A Retrofit Response carrying a ResponseBody
 * is streamed either into memory, capped at 30 MiB, or into filePath. Results reach callers only
 * through configState, and a null reply ends the call without posting anything.
 */
package com.tortalix.mmcp.module.home.model

import com.google.gson.JsonParser
import com.google.gson.JsonObject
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
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpcommon.bean.TaskBean
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * isInterceptor decides whether HttpConfig.failInterceptorCall may map non-zero codes, and
 * filePath, when not null, switches streamed responses from memory mode to file mode.
 */
internal suspend fun ScheduleModel.taskConfigRequest(
    viewModel: IViewModel, isInterceptor: Boolean,
    filePath: File?
) {
    // The reply is untyped (String, Response or anything else). Any exception from the request is
    // posted as HttpError and the function returns at once, so none of the parsing below runs.
    val backTaskConfig = try {
        repository.getTaskConfig(accountRequest().toJson())
    } catch (error: Exception) {
        if (viewModel.isDebug) {
            error.printStackTrace()
        }
        configState.post(ErrorType.HttpError().buildResult(null, null, error))
        return
    }
    // 请求失败时不再继续处理
    if (backTaskConfig == null) {
        return
    }
    // result is assigned exactly once per branch; branches that post their own error return early
    // instead of assigning it. backStr is kept so failures can carry the raw text.
    val result: XResult
    var backStr = ""
    when (backTaskConfig) {
        is String -> {
            backStr = backTaskConfig
            when {
                // The order matters: blank text is rejected first, and the memory-out check runs
                // before isBigData, so an oversized reply becomes an error instead of being passed
                // through as big data.
                backStr.isBlank() -> {
                    result = ErrorType.BackFormatError.buildResult(
                        null,
                        backStr,
                        IllegalArgumentException("返回数据为空")
                    )
                }

                isMemoryOutBigData(backStr) -> {
                    result = ErrorType.ERROR(message = "数据过大无法解析").buildResult(
                        null,
                        null,
                        IllegalStateException("服务端返回数据过大！")
                    )
                }

                // Large but acceptable text skips JSON parsing entirely and succeeds with null
                // data, the raw string and an extra flag of bigData, so consumers must read the
                // raw string themselves.
                backStr.isBigData() -> {
                    result = ErrorType.SUCCESS.buildResult(null, backStr, extra = """{"bigData":true}""")//假数据过大

                }

                else -> {
                    val response: XBaseResponse
                    val jsonObject: JsonObject
                    try {
                        // asJsonObject throws IllegalStateException for a non-object top level,
                        // such as an array. takeIf keeps asString and asInt off arrays and
                        // objects, a missing code becomes -1 and a missing success becomes false,
                        // and {"code":"abc"} throws NumberFormatException; all three failures are
                        // posted as BackFormatError with the raw text.
                        jsonObject = JsonParser.parseString(backStr).asJsonObject
                        response = XBaseResponse(
                            jsonObject["message"]?.takeIf { it is JsonPrimitive }?.asString,
                            jsonObject["code"]?.takeIf { it is JsonPrimitive }?.asInt ?: -1,
                            null,
                            jsonObject["success"]?.takeIf { it is JsonPrimitive }?.asBoolean ?: false,
                            jsonObject["extra"]?.takeIf { it is JsonPrimitive }?.asString,
                        )
                    } catch (jsonE: JsonSyntaxException) {
                        if (libMMCPApiIsDebug) {
                            jsonE.printStackTrace()
                        }
                        configState.post(
                            ErrorType.BackFormatError.buildResult(
                                null,
                                backStr,
                                jsonE
                            )
                        )
                        return
                    } catch (jsonE: java.lang.IllegalStateException) {
                        if (libMMCPApiIsDebug) {
                            jsonE.printStackTrace()
                        }
                        configState.post(
                            ErrorType.BackFormatError.buildResult(
                                null,
                                backStr,
                                IllegalArgumentException("返回数据不是JSON对象", jsonE)
                            )
                        )
                        return
                    } catch (jsonE: NumberFormatException) {
                        if (libMMCPApiIsDebug) {
                            jsonE.printStackTrace()
                        }
                        configState.post(
                            ErrorType.BackFormatError.buildResult(
                                null,
                                backStr,
                                jsonE
                            )
                        )
                        return
                    }
                    // Only code equal to 0 counts as success; the parsed success field is not
                    // consulted here. "data" is decoded using the reified List<TaskBean> java type
                    // so the element type is kept, and a missing "data" key yields a null list.
                    result = if (response.code == 0) {
                        try {
                            val jsonRet = jsonObject["data"]
                            val data = xbaseGson.fromJson<Any?>(
                                jsonRet,
                                typeOf<List<TaskBean>>().javaType
                            ) as List<TaskBean>?
                            ErrorType.SUCCESS.buildResult(data, backStr, null, response.extra)
                        } catch (jsonE: JsonSyntaxException) {
                            if (libMMCPApiIsDebug) {
                                jsonE.printStackTrace()
                            }
                            ErrorType.ParseBackError.buildResult(
                                null,
                                backStr,
                                jsonE,
                                response.extra
                            )
                        } catch (jsonE: java.lang.IllegalStateException) {
                            if (libMMCPApiIsDebug) {
                                jsonE.printStackTrace()
                            }
                            ErrorType.ParseBackError.buildResult(
                                null,
                                backStr,
                                IllegalArgumentException("data结构解析失败",jsonE),
                                response.extra
                            )
                        }
                    } else {//非状态码0时
                        // The interceptor is consulted only when isInterceptor is true, and a null
                        // answer from it falls back to BackServiceError.
                        var errorType: ErrorType? = null
                        if (isInterceptor) {
                            errorType = HttpConfig.failInterceptorCall?.invoke(response)
                        }
                        if (errorType != null) {
                            errorType.buildResult(null, backStr, null, response.extra)
                        } else {
                            // Code 10000 always gets the generic support message. Other codes use
                            // the server message or the same fallback: code 5 with message "m"
                            // gives "m", and code 5 with no message gives the fallback.
                            ErrorType.BackServiceError(
                                response.code,
                                message = if (response.code != 10000) response.message?:"服务异常，请联系技术支持"
                                else "服务异常，请联系技术支持"
                            ).buildResult(
                                null,
                                backStr,
                                null,
                                response.extra
                            )
                        }
                    }
                }
            }
        }
        is Response<*> -> {
            // Only untyped ResponseBody bodies are supported; a body already converted to another
            // type is rejected without reading anything.
            val rawResponse = backTaskConfig.raw()
            val responseBody = backTaskConfig.body()
            if (responseBody != null && responseBody !is ResponseBody) {
                result = ErrorType.ERROR().buildResult(
                    null,
                    null,
                    IllegalArgumentException("定义返回数据类型不支持")
                )
            } else {
                val respCode = rawResponse.code
                // The HTTP reason phrase may be empty, so a fixed fallback message is used in that
                // case.
                val serviceErrorMsg = rawResponse.message.ifEmpty { "服务数据返回异常" }
                result = try {
                    val body: ResponseBody? = responseBody as ResponseBody?
                    val streamResult = if (body == null) { //回调的是字段流对象，但是响应体为空
                        ErrorType.BackServiceError(
                            respCode,
                            "响应体为空"
                        ).buildResult()
                    } else {
                        val stream = body.byteStream()
                        val bufSize = 8 * 1024
                        val buf = ByteArray(bufSize) // 8KB 缓冲区
                        if (filePath == null) {
                            // 字节流处理模式（内存拷贝）,防太大内存溢出
                            val limit = 30 * 1024 * 1024L
                            val length = body.contentLength() // 可能返回 -1，或者 6000 字节等
                            if (length > limit) {
                                configState.post(
                                    ErrorType.ERROR().buildResult(
                                        null,
                                        null,
                                        IllegalStateException("字节流过大")
                                    )
                                )
                                return
                            }
                            var totalBytes: Long = 0L
                            val stringBuilder = ByteArrayOutputStream()
                            while (true) {
                                // 读取到的字节数
                                val r = stream.read(buf)
                                if (r == -1) { // 已经全部读完
                                    break
                                }
                                totalBytes += r
                                if (totalBytes > limit) {
                                    // This early return posts its own error, while the finally
                                    // block still closes the body.
                                    configState.post(
                                        ErrorType.ERROR().buildResult(
                                            null,
                                            null,
                                            IllegalStateException("字节流过大")
                                        )
                                    )
                                    return
                                } else {
                                    stringBuilder.write(buf, 0, r)
                                }
                            }
                            // The body is read in full even for an HTTP error status and then
                            // discarded; only a successful status hands the bytes on.
                            if (rawResponse.isSuccessful) { //只有小于30M 且成功时才放出
                                ErrorType.SUCCESS.buildResult(stringBuilder.toByteArray())
                            } else {
                                ErrorType.BackServiceError(
                                    respCode,
                                    serviceErrorMsg
                                ).buildResult()
                            }
                        } else {
                            // 文件拷贝处理模式（大内存拷贝），只能写到手机可读写的文件夹
                            filePath.parentFile?.mkdirs()
                            FileOutputStream(filePath).use { output ->
                                while (true) {
                                    val r = stream.read(buf)
                                    if (r == -1) {
                                        break
                                    } else {
                                        output.write(buf, 0, r)
                                    }
                                }
                            }
                            if (rawResponse.isSuccessful) {
                                ErrorType.SUCCESS.buildResult(filePath)
                            } else {
                                // The copied file is removed on an HTTP error status so no error
                                // body is left in place of real data.
                                filePath.delete()
                                ErrorType.BackServiceError(
                                    respCode,
                                    serviceErrorMsg
                                ).buildResult()
                            }
                        }
                    }
                    // Successful and status-error stream results are posted here and the function
                    // returns, so the try expression only yields a value when an exception is
                    // caught.
                    configState.post(streamResult)
                    return
                } catch (e: Exception) {
                    if (viewModel.isDebug) {
                        e.printStackTrace()
                    }
                    // Read and write failures, including I/O errors, become BackFormatError and
                    // are posted by the shared post at the end.
                    ErrorType.BackFormatError.buildResult(null, null, e)
                } finally {
                    (responseBody as? ResponseBody)?.close()
                }
            }
        }
        else -> {//异常类型
            // Any other reply type is reported as an unsupported return type.
            result = ErrorType.ERROR().buildResult(
                null,
                null,
                IllegalArgumentException("定义返回数据类型不支持")
            )
        }
    }
    // This is the single posting point for every branch that did not already post and return.
    configState.post(result)
}
