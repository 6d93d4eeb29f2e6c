/*
 * Fetches the CA channel from the repository and reports the outcome by resuming the given
 * continuation with an XResult instead of returning one. A String response is checked for being
 * blank, too large or big data, then parsed as a JSON envelope whose code decides between success
 * with its data, an interceptor-supplied error and a service error. A retrofit Response with a
 * ResponseBody is streamed either into memory under a size cap or into the given file, and the
 * HTTP status then picks success or error. Any other response type resolves to an unsupported-type
 * error.
 */
package com.tortalix.libjsbridge.model

import com.google.gson.JsonParser
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf
import kotlinx.coroutines.CancellableContinuation
import okhttp3.ResponseBody

/**
 * Callers must suspend on result, since the function returns Unit. isInterceptor enables the
 * global fail interceptor for non-zero codes, and a non-null file makes body responses stream to
 * disk instead of memory.
 */
suspend fun WebModel.requestCaChannel(
    model: IViewModel,
    isInterceptor: Boolean,
    file: File? = null,
    result: CancellableContinuation<XResult>,
) {
    // An exception from the repository becomes an HttpError result, and a null response becomes a
    // BackFormatError. Both resume result and return early, so the when below never sees them.
    val response: Any = try {
        repository.getCaChannel()
    } catch (e: Exception) {
        if (model.isDebug())
            e.printStackTrace()
        result.resumeWith(Result.success(ErrorType.HttpError().buildResult(e = e)))
        return
    } ?: return result.resumeWith(
        Result.success(ErrorType.BackFormatError.buildResult(e = IllegalArgumentException("返回数据为空")))
    )
    // Every branch yields an XResult for the final resume, except a finished body download, which
    // resumes and returns by itself.
    val xResult: XResult = when (response) {
        is String -> run safeResponse@{
            val content = response
            // The guards run before any JSON parsing: blank text first, then text too large to
            // hold, then big data.
            if (content.isBlank()) {
                return@safeResponse ErrorType.BackFormatError.buildResult(
                    rawContent = content,
                    e = IllegalArgumentException("返回数据为空")
                )
            }
            if (isMemoryOutBigData(content)) {
                return@safeResponse ErrorType.ERROR(message = "数据过大无法解析")
                    .buildResult(e = IllegalStateException("服务端返回数据过大！"))
            }
            // Big data is not parsed. The raw text is returned as success with null data and an
            // extra flag, so callers must read rawContent.
            if (isBigData(content)) {
                return@safeResponse ErrorType.SUCCESS.buildResult(
                    data = null,
                    rawContent = content,
                    extra = "{\"bigData\":true}"
                )
            }
            val isDebug = libMMCPApiIsDebug
            val joService: JsonObject
            val code: Int
            val msg: String?
            val isSuccess: Boolean
            val extra: String?
            try {
                joService = JsonParser.parseString(content).asJsonObject
                code = (joService["code"] as? JsonPrimitive)?.asInt ?: -1
                msg = (joService["message"] as? JsonPrimitive)?.asString
                isSuccess = (joService["success"] as? JsonPrimitive)?.asBoolean ?: false
                extra = (joService["extra"] as? JsonPrimitive)?.asString
            } catch (e: JsonSyntaxException) {
                if (isDebug)
                    e.printStackTrace()
                return@safeResponse ErrorType.BackFormatError.buildResult(rawContent = content,e = e)
            } catch (e: IllegalStateException) {
                if (isDebug)
                    e.printStackTrace()
                return@safeResponse ErrorType.BackFormatError.buildResult(
                    rawContent = content,
                    e = IllegalArgumentException("返回数据不是JSON对象", e)
                )
            } catch (e: NumberFormatException) {
                if (isDebug)
                    e.printStackTrace()
                return@safeResponse ErrorType.BackFormatError.buildResult(rawContent = content,e = e)
            }

            // Only the envelope fields are kept here. The data field stays in joService and is
            // read only when code is 0.
            val xResponse = XBaseResponse(msg, code, null, isSuccess, extra)

            // Success is decided by code alone; the success flag is carried in xResponse but not
            // consulted at this point.
            if (xResponse.code == 0) {
                try {
                    val dataString = when {
                        // Primitive data yields its string value, objects and arrays yield their
                        // JSON text, and absent or JSON null data yields null.
                        String::class.java == String::class.java ->
                            (joService["data"])?.takeIf { !it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
                        String::class.java == List::class.java -> xbaseGson.fromJson<Any>(joService["data"],
                            typeOf<String>().javaType) as String
                        else -> xbaseGson.fromJson(joService["data"], String::class.java)
                    }

                    return@safeResponse ErrorType.SUCCESS.buildResult(data = dataString,rawContent = content, extra = extra)
                } catch (e: JsonSyntaxException) {
                    if (isDebug)
                        e.printStackTrace()
                    return@safeResponse ErrorType.ParseBackError.buildResult(rawContent = content,e = e,extra = extra)
                } catch (e: IllegalStateException) {
                    if (isDebug)
                        e.printStackTrace()
                    return@safeResponse ErrorType.ParseBackError.buildResult(
                        rawContent = content,
                        e = IllegalArgumentException("data结构解析失败", e),
                        extra = extra
                    )
                }
            } else {
                // The interceptor sees the failed envelope first. A non-null ErrorType from it
                // replaces the default service error, and null falls through to it.
                if (isInterceptor) {
                    //调用拦截器
                    val interceptorErrorType = com.tortalix.libmmcpapi.api.HttpConfig.failInterceptorCall?.invoke(xResponse)
                    if (interceptorErrorType != null) {
                        return@safeResponse interceptorErrorType.buildResult(rawContent = content,extra = extra)
                    }
                }
                // Code 10000 always gets the generic message, whatever the server sent. Any other
                // code uses the server message, or the generic one when it is absent. For example,
                // code 500 with message "x" yields BackServiceError(500, "x").
                val errorType = ErrorType.BackServiceError(xResponse.code, if (xResponse.code != 10000) xResponse.message
                        ?: "服务异常，请联系技术支持" else "服务异常，请联系技术支持")
                errorType.buildResult(rawContent = content, extra = extra)
            }
        }
        is retrofit2.Response<*> -> {
            // Either the success body or the error body is used, so a non-2xx response is still
            // read before its status decides the result.
            val rawResponse = response.raw()
            val body = response.body() ?: response.errorBody()
            if (body is ResponseBody) {
                try {
                    val downloadResult = run download@{
                        val responseBody = body as ResponseBody?
                        if (responseBody == null) {
                            return@download ErrorType.BackServiceError(rawResponse.code, "响应体为空").buildResult()
                        }
                        val stream = responseBody.byteStream()
                        val buffer = ByteArray(8192)
                        val defaultMessage = "服务数据返回异常"
                        // Without a target file the body is buffered in memory. contentLength is
                        // -1 when unknown, which passes the first check, so the running total
                        // enforces the same cap while reading.
                        if (file == null) {
                            // 读入内存的数据上限为 30MB
                            if (responseBody.contentLength() > 31457280L) {
                                return@download ErrorType.ERROR()
                                    .buildResult(e = IllegalStateException("字节流过大"))
                            }
                            val output = ByteArrayOutputStream()
                            var total = 0L
                            while (true) {
                                val read = stream.read(buffer)
                                if (read == -1) break
                                total += read.toLong()
                                if (total > 31457280L) {
                                    return@download ErrorType.ERROR()
                                        .buildResult(e = IllegalStateException("字节流过大"))
                                }
                                output.write(buffer, 0, read)
                            }
                            // Status is checked only after reading, so an error body is consumed
                            // and then dropped in favour of the HTTP message, with the default
                            // text when that message is empty.
                            if (rawResponse.isSuccessful) {
                                ErrorType.SUCCESS.buildResult(data = output.toByteArray())
                            } else {
                                ErrorType.BackServiceError(
                                    rawResponse.code,
                                    rawResponse.message.ifEmpty { defaultMessage }
                                ).buildResult()
                            }
                        } else {
                            // mkdirs creates any missing parent directories. An existing file is
                            // overwritten, because FileOutputStream opens it without append.
                            file.parentFile?.mkdirs()
                            FileOutputStream(file).use { output ->
                                while (true) {
                                    val read = stream.read(buffer)
                                    if (read == -1) break
                                    output.write(buffer, 0, read)
                                }
                            }
                            if (rawResponse.isSuccessful) {
                                ErrorType.SUCCESS.buildResult(data = file)
                            } else {
                                // On a non-success status the written error body is deleted, so
                                // the target path does not keep it.
                                file.delete()
                                ErrorType.BackServiceError(
                                    rawResponse.code,
                                    rawResponse.message.ifEmpty { defaultMessage }
                                ).buildResult()
                            }
                        }
                    }
                    // Download results resume here and return, skipping the final resume, while
                    // the finally block still closes the body.
                    result.resumeWith(Result.success(downloadResult))
                    return
                } catch (e: Exception) {
                    if (model.isDebug())
                        e.printStackTrace()
                    ErrorType.BackFormatError.buildResult(e = e)
                } finally {
                    // Closing in finally releases the body on every path through the try,
                    // including the early return.
                    body.close()
                }
            } else {
                // A body that is not a ResponseBody, including null when both bodies are absent,
                // gives an unsupported-type error.
                ErrorType.ERROR().buildResult(e = IllegalArgumentException("定义返回数据类型不支持"))
            }
        }
        else -> ErrorType.ERROR().buildResult(e = IllegalArgumentException("定义返回数据类型不支持"))
    }
    // This single resume serves every path that did not resume and return earlier.
    result.resumeWith(Result.success(xResult))
}
