/*
 * Runs the exit-user request through repository.exitUseApp and turns its outcome into one result
 * that is posted to exitState. Any error thrown while making the request becomes HttpError. A
 * String reply is read as a JSON envelope, and its code picks either success or a business error.
 * A retrofit Response is read as raw bytes, either buffered in memory up to 30 MB or streamed into
 * saveFile. Results are built through ErrorType.buildResult, and isInterceptor decides whether
 * HttpConfig.failInterceptorCall may replace the business error type.
 */
package com.tortalix.mmcp.module.home.model

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.state.ErrorType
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
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * saveFile only matters for retrofit Response replies: null keeps the bytes in memory, otherwise
 * the body is written to that file.
 */
suspend fun MainViewModel.httpExitUser(
    model: IViewModel,
    isInterceptor: Boolean,
    saveFile: File?
) {
    // Declared outside the try so the when below can read it; the catch always returns, so it is
    // assigned whenever that code runs.
    val response: Any?
    try {
        // The request body is the accountRequest result serialized with toJson; if exitUseApp
        // returns null the function returns without posting anything to exitState.
        val result = accountRequest()
        // 请求网络请求
        response = repository.exitUseApp(result.toJson()) ?: return
    } catch (exception: Exception) {
        if (model.isDebug()) {
            exception.printStackTrace()
        }
        // Any exception from building or sending the request, including serialization, is reported
        // as HttpError and ends the call here.
        val errorType = ErrorType.HttpError()
        val requestResult = errorType.buildResult(e = exception)
        exitState.post(requestResult)
        return
    }
    // 请求正确返回
    val requestResult = when (response) {
        is String -> {
            // Checks run in this order, so blank text is a format error first, and a string that
            // passes both size tests gets the too-large error rather than the bigData success.
            if (response.isBlank()) {
                val errorType = ErrorType.BackFormatError
                errorType.buildResult(source = response, e = IllegalArgumentException("返回数据为空"))
            } else if (response.isMemoryOutBigData()) {
                val errorType = ErrorType.ERROR(message = "数据过大无法解析")
                errorType.buildResult(e = IllegalStateException("服务端返回数据过大！"))
            } else if (response.isBigData()) {
                // Big payloads are not parsed: the result is a success with null data, the raw
                // text kept as source and extra set to the bigData flag.
                val errorType = ErrorType.SUCCESS
                errorType.buildResult(data = null, source = response, extra = "{\"bigData\":true}")
            } else run parse@{
                val debug = libMMCPApiIsDebug
                val responseJO: JsonObject
                val xBaseResponse: XBaseResponse
                try {
                    // 确定数据是有效的JSON对象并转换
                    responseJO = JsonParser.parseString(response).asJsonObject
                    // Missing or non-primitive fields fall back: code to -1, success to false,
                    // message and extra to null; a non-numeric code such as "abc" makes asInt
                    // throw NumberFormatException, caught below.
                    val code = (responseJO.get("code") as? JsonPrimitive)?.asInt ?: -1
                    val message = (responseJO.get("message") as? JsonPrimitive)?.asString
                    val isSuccess = (responseJO.get("success") as? JsonPrimitive)?.asBoolean ?: false
                    val extra = (responseJO.get("extra") as? JsonPrimitive)?.asString
                    // Data is left null here and read from responseJO later, only when code is 0.
                    xBaseResponse = XBaseResponse(message, code, null, isSuccess, extra)
                } catch (exception: JsonSyntaxException) {
                    if (debug) {
                        exception.printStackTrace()
                    }
                    val errorType = ErrorType.BackFormatError
                    return@parse errorType.buildResult(source = response, e = exception)
                } catch (exception: IllegalStateException) {
                    if (debug) {
                        exception.printStackTrace()
                    }
                    // Reached when the text is valid JSON but not an object, e.g. [1] or 5, since
                    // asJsonObject then throws IllegalStateException.
                    val errorType = ErrorType.BackFormatError
                    return@parse errorType.buildResult(
                        source = response,
                        e = IllegalArgumentException("返回数据不是JSON对象", exception)
                    )
                } catch (exception: NumberFormatException) {
                    if (debug) {
                        exception.printStackTrace()
                    }
                    // Comes from a field value that is not a valid number, such as "code":"abc".
                    val errorType = ErrorType.BackFormatError
                    return@parse errorType.buildResult(source = response, e = exception)
                }
                // 开始解析data节点
                if (xBaseResponse.code == 0) {
                    // Only code 0 counts as success; the parsed success flag is not consulted, so
                    // {"success":true} with no code gets -1 and takes the error branch.
                    try {
                        // JSON null and a missing data key both give null data. A primitive is
                        // unwrapped, so "data":5 becomes "5" and "data":"a" becomes a without
                        // quotes, while objects and arrays are passed on as their JSON text.
                        val dataElement = responseJO.get("data")?.takeIf { !it.isJsonNull }
                        val data = when (dataElement) {
                            null -> null
                            is JsonPrimitive -> dataElement.asString
                            else -> dataElement.toString()
                        }
                        val errorType = ErrorType.SUCCESS
                        errorType.buildResult(
                            data = data,
                            source = response,
                            extra = xBaseResponse.extra
                        )
                    } catch (exception: JsonSyntaxException) {
                        if (debug) {
                            exception.printStackTrace()
                        }
                        // Failures while reading data are reported as ParseBackError and still
                        // carry the envelope's extra, unlike the format errors above.
                        val errorType = ErrorType.ParseBackError
                        errorType.buildResult(source = response, e = exception, extra = xBaseResponse.extra)
                    } catch (exception: IllegalStateException) {
                        if (debug) {
                            exception.printStackTrace()
                        }
                        val errorType = ErrorType.ParseBackError
                        errorType.buildResult(
                            source = response,
                            e = IllegalArgumentException("data结构解析失败", exception),
                            extra = xBaseResponse.extra
                        )
                    }
                } else {
                    // 业务异常拦截器
                    if (isInterceptor) {
                        // The hook receives the whole parsed envelope; a null hook or a null
                        // return falls through to the default business error, while a returned
                        // ErrorType is used as is with source and extra attached.
                        val temp = HttpConfig.failInterceptorCall?.invoke(xBaseResponse)
                        if (temp != null) {
                            temp.buildResult(
                                source = response,
                                extra = xBaseResponse.extra
                            )
                        } else {
                            // 未成功时，服务端未返回消息（或code为10000）则使用默认提示
                            ErrorType.BackServiceError(
                                xBaseResponse.code,
                                (if (xBaseResponse.code != 10000) xBaseResponse.message else null)
                                    ?: "服务异常，请联系技术支持"
                            ).buildResult(source = response, extra = xBaseResponse.extra)
                        }
                    } else {
                        // Without the interceptor every non-zero code, including the -1 default
                        // for a missing code, ends here as BackServiceError carrying that code.
                        ErrorType.BackServiceError(
                            xBaseResponse.code,
                            (if (xBaseResponse.code != 10000) xBaseResponse.message else null)
                                ?: "服务异常，请联系技术支持"
                        ).buildResult(source = response, extra = xBaseResponse.extra)
                    }
                }
            }
        }

        is retrofit2.Response<*> -> {
            // The raw OkHttp response supplies the HTTP status code and message used for the
            // results below.
            val resp: Response = response.raw()
            // For non-2xx statuses Retrofit leaves body() null, so the error body is read instead
            // and goes through the same byte path.
            val body = response.body() ?: response.errorBody()
            // Only a ResponseBody can be streamed; null or any other converted body type is
            // rejected.
            if (body !is ResponseBody) {
                val errorType = ErrorType.ERROR()
                errorType.buildResult(e = IllegalArgumentException("定义返回数据类型不支持"))
            } else {
                try {
                    // One 8 KB buffer serves both the in-memory path and the file path.
                    val chunk = 8 * 1024
                    val buffer = ByteArray(chunk)
                    val errorMsg = "服务数据返回异常"
                    if (body == null) {
                        ErrorType.BackServiceError(resp.code, "响应体为空").buildResult()
                    } else if (saveFile == null) {
                        // 限制最大 30MB
                        val maxSize = (30 * 1024 * 1024).toLong()
                        // contentLength() is -1 when the size is unknown, so this only rejects
                        // bodies that declare more than 31457280 bytes up front; the counting loop
                        // below covers the rest.
                        if (body.contentLength() > maxSize) {
                            ErrorType.ERROR().buildResult(e = IllegalStateException("字节流过大"))
                        } else {
                            var size = 0L
                            val input = body.byteStream()
                            val output = ByteArrayOutputStream()
                            var end = false
                            while (!end) {
                                when (val len = input.read(buffer)) {
                                    -1 -> {
                                        end = true
                                    }
                                    else -> {
                                        size += len
                                        // Reading stops once the running total passes the limit,
                                        // and the chunk that crossed it is not written; e.g. after
                                        // 31457000 bytes, a further 8192-byte chunk gives 31465192
                                        // > 31457280 and ends the loop.
                                        if (size > maxSize) {
                                            end = true
                                        } else {
                                            output.write(buffer, 0, len)
                                        }
                                    }
                                }
                            }
                            if (size > maxSize) {
                                // 超过最大限制时返回异常
                                ErrorType.ERROR().buildResult(e = IllegalStateException("字节流过大"))
                            } else {
                                // The bytes are read before the status is checked; a successful
                                // status returns them as data, otherwise they are dropped and the
                                // HTTP message, or the fixed text if it is empty, becomes the
                                // error.
                                if (resp.isSuccessful) {
                                    val errorType = ErrorType.SUCCESS
                                    errorType.buildResult(data = output.toByteArray())
                                } else {
                                    val errorType = ErrorType.BackServiceError(
                                        resp.code,
                                        resp.message.ifEmpty { errorMsg })
                                    errorType.buildResult()
                                }
                            }
                        }
                    } else {
                        val input = body.byteStream()
                        // 创建父目录（如果不存在）
                        val parentDir = saveFile.parentFile
                        if (parentDir != null && !parentDir.exists()) {
                            parentDir.mkdirs()
                        }
                        // use closes the file stream even if a read or write fails; the body's own
                        // stream is closed by body.close() in finally.
                        saveFile.outputStream().use { output ->
                            while (true) {
                                val len = input.read(buffer)
                                if (len == -1) {
                                    break
                                }
                                output.write(buffer, 0, len)
                            }
                        }
                        // 保存文件后判断
                        if (resp.isSuccessful) {
                            val errorType = ErrorType.SUCCESS
                            errorType.buildResult(data = saveFile)
                        } else {
                            // The file is written whatever the status, so for an error response it
                            // would hold the error body; deleting it leaves no such file behind.
                            saveFile.delete()
                            val errorType = ErrorType.BackServiceError(
                                resp.code,
                                resp.message.ifEmpty { errorMsg })
                            errorType.buildResult()
                        }
                    }
                } catch (exception: Exception) {
                    if (model.isDebug()) {
                        exception.printStackTrace()
                    }
                    // Any read, write or file error in this branch becomes BackFormatError,
                    // without source or extra.
                    val errorType = ErrorType.BackFormatError
                    errorType.buildResult(e = exception)
                } finally {
                    // Runs on every path through the try, so the body is closed whether the bytes
                    // were kept, saved or failed.
                    body.close()
                }
            }
        }

        else -> {
            // Any other reply type from the repository, such as a converted bean, is reported as
            // unsupported.
            val errorType = ErrorType.ERROR()
            errorType.buildResult(e = IllegalArgumentException("定义返回数据类型不支持"))
        }
    }
    // 请求网络结果
    exitState.post(requestResult)
}
