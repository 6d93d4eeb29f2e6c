/*
 * Runs one CA channel request through webModel.repository.getCaChannel() and hands the outcome
 * back by resuming the suspended continuation. Every branch resumes with Result.success carrying
 * an XResult, so errors reach the caller as ErrorType results rather than as exceptions. run picks
 * a handler by the type of the returned value: a String goes to jsonReturn, which checks size and
 * parses a JSON envelope, and a retrofit Response goes to readBody, which streams the body either
 * to filePath or into memory. isInterceptor only matters in jsonReturn, where it lets
 * HttpConfig.failInterceptorCall replace the result for a non-zero code.
 */
package com.tortalix.libjsbridge.model

import com.google.gson.JsonParser
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * 执行CA信道服务请求任务
 */
class CaChannelRequest(
    private val viewModel: IViewModel,
    private val isInterceptor: Boolean,
    private val filePath: File?,
    private val webModel: WebModel,//用于封装方法进行Ca信道请求
    private val continuation: CancellableContinuation<XResult>//协程挂起返回结果
) {
    suspend fun run() {//执行请求
        // Only the repository call is guarded here; failures further down are handled inside the
        // branches below.
        val requestResult = try {
            webModel
                .repository
                .getCaChannel()//直接执行请求
        } catch (exception: Exception) {//Call失败之类的会抛出异常
            if (viewModel.isDebug()) {
                exception.printStackTrace()
            }
            // Call failures become an HttpError result that carries the exception.
            continuation.resumeWith(
                kotlin.Result.success(
                    ErrorType.HttpError()
                        .buildResult(
                            null,
                            null,
                            exception,
                            null
                        )
                )
            )
            // Returning here is needed because requestResult has no value on this path and the
            // continuation has already been resumed.
            return
        }
        // The repository result is untyped, so its runtime type decides which handler builds the
        // XResult.
        when (requestResult) {
            null -> {//请求失败或无返回数据
                continuation.resumeWith(
                    kotlin.Result.success(
                        ErrorType.BackFormatError.buildResult(
                            null, null, IllegalArgumentException("返回数据为空"), null
                        )
                    )
                )
            }
            is String -> {//普通请求返回
                continuation.resumeWith(kotlin.Result.success(jsonReturn(requestResult)))//直接处理返回
            }
            is retrofit2.Response<*> -> {//流数据处理
                val bodyResponse = requestResult.raw()//原始响应
                val response = requestResult.body()//实际数据内容
                // The nullable check also matches a null body, so readBody gets to report it as a
                // BackServiceError with the HTTP status code.
                val result = if (response is ResponseBody?) {
                    try {
                        readBody(bodyResponse, response)
                    } catch (e: Exception) {
                        if (viewModel.isDebug()) {
                            e.printStackTrace()
                        }
                        ErrorType.BackFormatError.buildResult(null, null, e, null)
                    } finally {
                        // The finally block closes the body whether readBody returned, returned
                        // early at the size limit or threw.
                        response?.close()
                    }
                } else {
                    // A body that was converted to any other type cannot be streamed, so it is
                    // rejected with an error.
                    ErrorType.ERROR()
                        .buildResult(
                            null,
                            null,
                            IllegalArgumentException("定义返回数据类型不支持"),
                            null
                        )
                }
                continuation.resumeWith(kotlin.Result.success(result))//直接处理返回
            }
            else -> {
                continuation.resumeWith(
                    kotlin.Result.success(
                        ErrorType.ERROR()
                            .buildResult(
                                null,
                                null,
                                IllegalArgumentException("定义返回数据类型不支持"),
                                null
                            )
                    )
                )
            }
        }
    }

    /**
     * Checks run in a fixed order: blank text, the memory limit, the big-data limit, and only then
     * JSON parsing. Only code 0 gives SUCCESS with the data field as text, and every result except
     * the memory-limit error keeps the raw JSON as its second argument.
     */
    private fun jsonReturn(result: String): XResult {//解析JSON返回
        var jsonResult = result
        if (jsonResult.isBlank()) {
            val error = "返回数据为空"
            return ErrorType.BackFormatError.buildResult(
                null,
                jsonResult,
                IllegalArgumentException(error),
                null
            )
        }

        // Because this check comes first, a string that meets both size helpers gets this error
        // and never the bigData success below.
        if (isMemoryOutBigData(jsonResult)) {//显示内存过大不能解析
            return ErrorType.ERROR(message = "数据过大无法解析").buildResult(
                null,
                null,
                IllegalStateException("服务端返回数据过大！"),
                null
            )
        } else if (isBigData(jsonResult)) {//数据过大 不解析直接返回
            // Large data skips parsing: the raw string is still returned, with no data value and a
            // fixed bigData marker as the extra.
            return ErrorType.SUCCESS.buildResult(
                null,
                jsonResult,
                null,
                "{\"bigData\":true}"
            )
        } else {
            val debug = libMMCPApiIsDebug
            lateinit var protocolJson: JsonObject
            val responseElement = try {//解析协议
                val protocolJsonElement = JsonParser.parseString(jsonResult)
                protocolJson = protocolJsonElement.asJsonObject
                // A missing or non-primitive code becomes -1 and so counts as a failure; the
                // success field is read but the outcome below depends only on code.
                XBaseResponse(
                    (protocolJson.get("message") as? JsonPrimitive)?.asString,
                    (protocolJson.get("code") as? JsonPrimitive)?.asInt ?: -1,
                    null,
                    (protocolJson.get("success") as? JsonPrimitive)?.asBoolean == true,
                    (protocolJson.get("extra") as? JsonPrimitive)?.asString
                )
            } catch (exception: JsonSyntaxException) {
                if (debug) {
                    exception.printStackTrace()
                }
                return ErrorType.BackFormatError.buildResult(
                    null,
                    jsonResult,
                    exception,
                    null
                )//解析出错
            } catch (exception: IllegalStateException) {
                if (debug) {
                    exception.printStackTrace()
                }
                return ErrorType.BackFormatError.buildResult(
                    null,
                    jsonResult,
                    IllegalArgumentException("返回数据不是JSON对象", exception),
                    null
                )
            } catch (exception: NumberFormatException) {
                if (debug) {
                    exception.printStackTrace()
                }
                return ErrorType.BackFormatError.buildResult(
                    null,
                    jsonResult,
                    exception,
                    null
                )//解析出错
            }
            // Code 0 is the only success value.
            if (responseElement.code != 0) {
                if (isInterceptor) {//自动拦截
                    // The interceptor sees the parsed envelope; a non-null ErrorType from it
                    // replaces the default service error.
                    val interceptor = HttpConfig.failInterceptorCall?.invoke(responseElement)
                    if (interceptor != null) {
                        return interceptor.buildResult(
                            null,
                            jsonResult,
                            null,
                            responseElement.extra
                        )
                    }
                }
                // Code 10000 always gets the generic message. Other codes use the server message
                // if there is one, so code 500 with message "x" gives BackServiceError(500, "x").
                return ErrorType.BackServiceError(
                    responseElement.code,
                    if (responseElement.code != 10000) (responseElement.message
                        ?: "服务异常，请联系技术支持") else "服务异常，请联系技术支持"
                )
                    .buildResult(
                        null,
                        jsonResult,
                        null,
                        responseElement.extra
                    )
            } else {
                try {//解析数据
                    val data = protocolJson.get("data")
                    // A primitive gives its plain value, so "abc" stays abc without quotes and 5
                    // becomes "5". An object or array is kept as JSON text, and a field that is
                    // absent or JSON null gives null.
                    val dataString: String? = when {
                        data == null || data.isJsonNull -> null
                        data is JsonPrimitive -> data.asString
                        else -> data.toString()
                    }
                    return ErrorType.SUCCESS.buildResult(
                        dataString,
                        jsonResult,
                        null,
                        responseElement.extra
                    )
                } catch (exception: JsonSyntaxException) {//解析出错
                    if (debug) {
                        exception.printStackTrace()
                    }
                    return ErrorType.ParseBackError
                        .buildResult(
                            null,
                            jsonResult,
                            exception,
                            responseElement.extra
                        )
                } catch (exception: IllegalStateException) {
                    if (debug) {
                        exception.printStackTrace()
                    }
                    return ErrorType.ParseBackError.buildResult(
                        null,
                        jsonResult,
                        IllegalArgumentException("data结构解析失败", exception),
                        responseElement.extra
                    )
                }
            }
        }
    }

    /**
     * If filePath is set, the body is written to that file. Otherwise it is buffered in memory up
     * to 30 MiB. The HTTP status is checked only after the body has been fully read.
     */
    private fun readBody(respBody: Response, response: ResponseBody?): XResult {//读取响应体到文件或字节数组并处理返回
        val serverError = "服务数据返回异常"
        // A missing body is reported with the HTTP status code and no data.
        if (response == null) {
            return ErrorType.BackServiceError(respBody.code, "响应体为空")
                .buildResult(null, null, null, null)
        }

        var file: File? = null
        val inputStream = response.byteStream()
        // One 8 KiB buffer serves whichever copy loop runs.
        val buffer = ByteArray(8 * 1024)

        // 如果指定了文件路径则写入文件
        filePath?.let { targetFile ->
            targetFile.parentFile?.mkdirs()
            // The file is recorded before writing, so the final step can delete it when the status
            // is not successful.
            file = targetFile
            FileOutputStream(targetFile).use { fileOutputStream ->
                while (true) {
                    val count = inputStream.read(buffer)
                    if (count == -1) break
                    fileOutputStream.write(buffer, 0, count)
                }
            }
        } ?: run {
            // 没有文件路径时的处理
            val totalSize = response.contentLength()
            // 30 * 1024 * 1024 = 31,457,280 bytes.
            if (totalSize > 30 * 1024 * 1024) {
                return ErrorType.ERROR().buildResult(
                    null, null, IllegalStateException("字节流过大"), null
                )
            }
            val byteArrayOutputStream = ByteArrayOutputStream()
            var totalReadLength = 0L
            while (true) {
                val readLength = inputStream.read(buffer)
                if (readLength == -1) break
                totalReadLength += readLength
                // The count is cumulative, so a body without a declared length is still cut off as
                // soon as it passes the limit.
                if (totalReadLength > 30 * 1024 * 1024) {
                    return ErrorType.ERROR().buildResult(
                        null, null, IllegalStateException("字节流过大"), null
                    )
                }
                byteArrayOutputStream.write(buffer, 0, readLength)
            }
            val data = byteArrayOutputStream.toByteArray()
            // The body is read fully even for an error status, but its bytes are only returned
            // when the status is successful.
            return if (respBody.isSuccessful) {
                ErrorType.SUCCESS.buildResult(
                    data, null, null, null
                )
            } else {
                ErrorType.BackServiceError(
                    respBody.code,
                    respBody.message.takeIf { it.isNotEmpty() } ?: serverError
                ).buildResult(null, null, null, null)
            }
        }

        // Only the file branch reaches this point, because the memory branch returns from inside
        // run.
        return if (respBody.isSuccessful) {
            ErrorType.SUCCESS.buildResult(
                file, null, null, null
            )
        } else {
            // For an error status the partly or fully written file is removed, so no error-page
            // content is left at the target path.
            file?.delete()
            ErrorType.BackServiceError(
                respBody.code,
                respBody.message.takeIf { it.isNotEmpty() } ?: serverError
            )
                .buildResult(null, null, null, null)
        }
    }

}
