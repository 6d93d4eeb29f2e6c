/*
 * Sends a log payload through mainViewModel.repository.uploadLog and reports the outcome through
 * ErrorType.buildResult. run is the entry point: it catches request failures, then routes a String
 * result to handleString and a retrofit Response to handleResponse. handleString reads a JSON
 * envelope with code, message, success and extra fields, treats code 0 as success and passes extra
 * along as headers. handleResponse either buffers the body in memory under a size cap or writes it
 * to filePath.
 */
package com.tortalix.mmcp.module.home.model

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.state.ErrorType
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
import retrofit2.Response

/**
 * filePath picks the branch in handleResponse (null means buffer in memory), isInterceptor decides
 * whether HttpConfig.failInterceptorCall is consulted, and json is the body handed to uploadLog.
 */
class UploadLogRequest(private val model: IViewModel, private val isInterceptor: Boolean, private val filePath: File?, private val mainViewModel: MainViewModel, private val json: String) {
    /**
     * 请求网络数据
     */
    suspend fun run() {
        // Typed as Any? because uploadLog may yield either a String or a Response, which the when
        // below tells apart.
        val result: Any? = try {
            mainViewModel.repository.uploadLog(json)
        } catch (e: Exception) {
            // Any exception from the request ends here as an HttpError, so nothing below runs for
            // a failed call.
            if (model.isDebug()) {
                e.printStackTrace()
            }
            //异常错误预处理
            ErrorType.HttpError().buildResult(e = e)
            return
        }
        // A null result returns without calling buildResult, so no outcome is reported at all.
        if (result == null) {
            return
        }
        //返回数据预处理
        when (result) {
            is String -> {
                handleString(result)
            }

            is Response<*> -> {
                handleResponse(result)
            }

            else -> {
                ErrorType.ERROR().buildResult(e = IllegalArgumentException("定义返回数据类型不支持"))
            }
        }
    }

    /**
     * 解析响应结果
     * @param result :接口返回结果
     */
    private fun handleString(result: String) {
        if (result.isBlank()) {
            ErrorType.BackFormatError.buildResult(e = IllegalArgumentException("返回数据为空"),
                                                  backData = result)
            return
        }
        // This check runs before isBigData, so a string that matches both ends as an error rather
        // than as a success.
        if (result.isMemoryOutBigData()) {
            ErrorType.ERROR(e = "数据过大无法解析").buildResult(e = IllegalStateException("服务端返回数据过大！"))
            return
        }
        if (result.isBigData()) {
            ErrorType.SUCCESS.buildResult(null, result, headers = "{\"bigData\":true}")
            return
        }
        //服务器返回数据不为空
        var response: XBaseResponse
        val data: JsonObject
        try {
            // A top-level array or primitive makes asJsonObject throw IllegalStateException,
            // caught below.
            data = JsonParser.parseString(result).asJsonObject
            // A missing or non-primitive code becomes -1, so it falls to the error path; a
            // non-numeric primitive such as "abc" throws NumberFormatException instead.
            val code = (data["code"] as? JsonPrimitive)?.asInt ?: -1
            val message = (data["message"] as? JsonPrimitive)?.asString
            val success = (data["success"] as? JsonPrimitive)?.asBoolean ?: false
            val extra = (data["extra"] as? JsonPrimitive)?.asString
            response = XBaseResponse(message,
                                     code,
                                     null,
                                     success,
                                     extra)
        } catch (e: JsonSyntaxException) {
            if (libMMCPApiIsDebug) {
                e.printStackTrace()
            }
            //若结果不可转json（服务器返回非json字符串），BackFormatError处理，结果返回原始result
            ErrorType.BackFormatError.buildResult(backData = result, e = e)
            return
        } catch (e: IllegalStateException) {
            if (libMMCPApiIsDebug) {
                e.printStackTrace()
            }
            //若结果不可转json（服务器返回非json字符串），BackFormatError处理，结果返回原始result
            ErrorType.BackFormatError.buildResult(backData = result, e = IllegalArgumentException(
                    "返回数据不是JSON对象", e))
            return
        } catch (e: NumberFormatException) {
            if (libMMCPApiIsDebug) {
                e.printStackTrace()
            }
            ErrorType.BackFormatError.buildResult(backData = result, e = e)
            //若返回值code不可转int，BackFormatError处理，结果返回原始result
            return
        }
        // Only code 0 counts as success here; success and message play no part in this choice.
        if (response.code == 0) {
            try {
                // Examples: "data":5 gives "5", "data":{"a":1} gives {"a":1}, and "data":null
                // or a missing key gives null.
                val tmp = data["data"]?.takeIf { !it.isJsonNull }
                // 基本类型取其字符串值，其余结构按JSON文本返回
                val converted: String? = if (tmp == null) {
                    null
                } else if (tmp is JsonPrimitive) {
                    tmp.asString
                } else {
                    tmp.toString()
                }
                ErrorType.SUCCESS.buildResult(converted,
                                              result,
                                              headers = response.extra)
            } catch (e: JsonSyntaxException) {
                if (libMMCPApiIsDebug) {
                    e.printStackTrace()
                }
                //返回数据data结构解析失败，结果返回原始result
                ErrorType.ParseBackError.buildResult(backData = result, e = e,
                                                     headers = response.extra)
            } catch (e: IllegalStateException) {
                if (libMMCPApiIsDebug) {
                    e.printStackTrace()
                }
                //返回数据data结构解析失败，结果返回原始result
                ErrorType.ParseBackError.buildResult(backData = result,
                                                     e = IllegalArgumentException("data结构解析失败",
                                                                                  e),
                                                     headers = response.extra)
            }
            return
        }

        // The interceptor may return its own ErrorType for this response, which then replaces the
        // BackServiceError below; a null return falls through.
        if (isInterceptor) {
            val interceptorErrorType = HttpConfig.failInterceptorCall?.invoke(response)
            if (interceptorErrorType != null) {
                interceptorErrorType.buildResult(backData = result, headers = response.extra)
                return
            }
        }
        // Code 10000 always gets the fixed support text; any other code uses the server message,
        // falling back to the same text when message is null, e.g. code 5 with "timeout" reports
        // "timeout".
        ErrorType.BackServiceError(response.code,
                                   if (response.code != 10000) response.message
                                       ?: "服务异常，请联系技术支持" else "服务异常，请联系技术支持").buildResult(
                backData = result, headers = response.extra)
    }

    private fun handleResponse(result: Response<*>) {
        val raw = result.raw()
        // An error response still carries a readable body in errorBody, so both cases are streamed
        // the same way.
        val body = result.body() ?: result.errorBody()

        // Also covers both bodies being null, since null is not a ResponseBody.
        if (body !is ResponseBody) {
            ErrorType.ERROR()
                .buildResult(e = IllegalArgumentException("定义返回数据类型不支持"))
            return
        }

        try {
            val input = body.byteStream()
            val errorMessage = "服务数据返回异常"
            if (filePath == null) {
                // 30 MiB, that is 31,457,280 bytes.
                val maxSize = 30 * 1024 * 1024L
                // contentLength is -1 when the length is unknown, so this only rejects declared
                // sizes; the running total in the loop catches the rest.
                if (body.contentLength() > maxSize) {
                    ErrorType.ERROR()
                        .buildResult(e = IllegalStateException("字节流过大"))
                    return
                }

                val out = ByteArrayOutputStream()
                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                var total = 0L
                while (true) {
                    val read = input.read(buffer)
                    if (read == -1) break
                    total += read
                    // Checked before writing, so at most maxSize bytes are ever held in out.
                    if (total > maxSize) {
                        ErrorType.ERROR()
                            .buildResult(e = IllegalStateException("字节流过大"))
                        return
                    }
                    out.write(buffer, 0, read)
                }

                // The bytes are fully read even for a non-2xx status, but only a successful one
                // reports them.
                if (raw.isSuccessful) {
                    ErrorType.SUCCESS.buildResult(out.toByteArray())
                } else {
                    val message = if (raw.message.isNotEmpty()) raw.message else errorMessage
                    ErrorType.BackServiceError(raw.code, message).buildResult()
                }
            } else {
                // mkdirs result is ignored; a failure surfaces as an exception from outputStream
                // and lands in the catch below.
                filePath.parentFile?.mkdirs()
                filePath.outputStream().use { input.copyTo(it) }
                if (raw.isSuccessful) {
                    ErrorType.SUCCESS.buildResult(filePath)
                } else {
                    // The file was already written, so it is removed to avoid leaving an error
                    // body at filePath.
                    filePath.delete()
                    val message = if (raw.message.isNotEmpty()) raw.message else errorMessage
                    ErrorType.BackServiceError(raw.code, message).buildResult()
                }
            }
        } catch (e: Exception) {
            // Any I/O or size failure during reading or writing is reported as a BackFormatError.
            if (model.isDebug()) e.printStackTrace()
            ErrorType.BackFormatError.buildResult(e = e)
        } finally {
            // Runs on every path, including the early returns for oversized streams.
            body.close()
        }
    }
}
