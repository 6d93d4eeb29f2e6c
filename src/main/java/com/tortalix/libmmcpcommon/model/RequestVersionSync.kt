/*
 * Fetches the latest version record through AppRepository and resumes the caller's suspended
 * continuation with an XResult instead of returning or throwing. A String reply goes to
 * parseResponseString, which reads the code, message, success and extra header fields and maps
 * code 0 to a WebVersionVO. A Retrofit Response has its body streamed either into the given file
 * or into memory, with the in-memory copy capped at MAX_MEMORY_SIZE. Each failure, whether a
 * network exception, an empty or oversized body, bad JSON or a nonzero code, becomes an ErrorType
 * result.
 */
package com.tortalix.libmmcpcommon.model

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
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpcommon.bean.WebVersionVO
import com.tortalix.libmmcpcommon.repository.AppRepository
import com.google.gson.JsonParser
import kotlinx.coroutines.CancellableContinuation
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlin.coroutines.resume

// 小于30M是可以的
private const val MAX_MEMORY_SIZE: Long = 1024 * 1024 * 30 // 30M limit for memory output

/**
 * The function resumes cont itself on every path, so the caller must not resume it again. A
 * non-null file selects streaming to disk, and a null file selects the size-capped in-memory
 * buffer.
 */
suspend fun requestVersionSync(
    model: IViewModel,
    isInterceptor: Boolean,
    file: File?,
    cont: CancellableContinuation<XResult>,
    appRepository: AppRepository,
    languageParamsValue: String
) {

    // Typed as Any? because the when below accepts a String, a Response or anything else.
    val data:Any? = try {
       appRepository.queryLastVersion(languageParamsValue,"winning-web-winex-my-allinone")
    } catch (ex: Exception) {
        if (model.isDebug()) ex.printStackTrace()
        // Returning the resume call ends the function here, so the resume at the end is not
        // reached a second time.
        return cont.resume(ErrorType.HttpError().buildResult(exception = ex))
    }
    val result = when (data) {
        null -> ErrorType.BackFormatError.buildResult(exception = IllegalArgumentException("返回数据为空"))
        is String -> {
            parseResponseString(
                json = data,
                isInterceptor = isInterceptor
            )
        }
        is Response<*> -> {
            val response = data.raw()
            // Falling back to errorBody lets a non-2xx reply still be drained and closed;
            // response.isSuccessful decides the outcome afterwards.
            val body = data.body() ?: data.errorBody()
            when(body){
                is ResponseBody ->{
                    try {
                        // Even with this early return, the finally block still closes the body.
                        val input = body?.byteStream() ?: return cont.resume(
                            ErrorType.BackServiceError(
                                response.code,
                                "响应体为空"
                            ).buildResult()
                        )
                        var sum = 0L
                        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                        val tip = "服务数据返回异常"
                        // In file mode no size cap applies and sum stays unused.
                        if (file != null) {
                            file.parentFile?.mkdirs()
                            FileOutputStream(file).use {
                                while (true) {
                                    val bytesRead = input.read(buffer)
                                    if (bytesRead == -1) break
                                    it.write(buffer, 0, bytesRead)
                                }
                            }
                            if (response.isSuccessful) {
                                ErrorType.SUCCESS.buildResult(file)
                            } else {
                                // On a non-success status the written error payload is deleted, so
                                // a caller never finds it as if it were a download.
                                file.delete()
                                ErrorType.BackServiceError(
                                    response.code, response.message.ifEmpty { tip }
                                ).buildResult()
                            }
                        } else {
                            // OkHttp reports -1 when the length is unknown, so this check then
                            // passes and the running sum below enforces the cap. For example, a
                            // declared 40 MB body is rejected before any byte is read.
                            if (body.contentLength() > MAX_MEMORY_SIZE) return cont.resume(
                                ErrorType.ERROR().buildResult(
                                    exception = IllegalStateException("字节流过大")
                                )
                            )
                            val byteArrayOutputStream = ByteArrayOutputStream()
                            while (true) {
                                val bytesRead = input.read(buffer)
                                if (bytesRead == -1) break
                                sum += bytesRead
                                // The check runs before the chunk is written, so the buffer never
                                // holds more than 31457280 bytes. A chunk that lifts sum from
                                // 31457000 to 31457500 aborts the read.
                                if (sum > MAX_MEMORY_SIZE) return cont.resume(
                                    ErrorType.ERROR().buildResult(
                                        exception = IllegalStateException("字节流过大")
                                    )
                                )
                                byteArrayOutputStream.write(buffer, 0, bytesRead)
                            }
                            if (response.isSuccessful) {
                                ErrorType.SUCCESS.buildResult(byteArrayOutputStream.toByteArray())
                            } else {
                                ErrorType.BackServiceError(
                                    response.code, response.message.ifEmpty { tip }
                                ).buildResult()
                            }
                        }
                    } catch (ex: Exception) {
                        if (model.isDebug()) ex.printStackTrace()
                        // Any failure while streaming, I/O errors included, is reported as
                        // BackFormatError.
                        ErrorType.BackFormatError.buildResult(exception = ex)
                    } finally {
                        // Runs on every exit from the try, including the early returns that resume
                        // with an error.
                        body.close()
                    }
                }
                else->{
                    ErrorType.ERROR().buildResult(
                        exception = IllegalArgumentException("定义返回数据类型不支持")
                    )
                }
            }
        }
        else->{
            ErrorType.ERROR().buildResult(
                exception = IllegalArgumentException("定义返回数据类型不支持")
            )
        }
    }
    // Single resume for every path that did not already return.
    cont.resume(result)

}

/**
 * Checks run in this order: blank input, the memory-overflow size test, the big-data test, and
 * only then JSON parsing. Oversized text is therefore never parsed.
 */
private fun parseResponseString(json: String, isInterceptor: Boolean): XResult {
    if (json.isBlank()) return ErrorType.BackFormatError.buildResult(
        exception = IllegalArgumentException("返回数据为空"), text = json
    )
    if (json.isMemoryOutBigData()) return ErrorType.ERROR(
        clientTip = "数据过大无法解析"
    ).buildResult(
        exception = IllegalStateException("服务端返回数据过大！")
    )
    // Big data is reported as SUCCESS with a null body and the raw text. The caller has to spot
    // the bigData flag in extra.
    if (json.isBigData()) return ErrorType.SUCCESS.buildResult(
        body = null, text = json, extra = "{\"bigData\":true}"
    )
    val isDebug = libMMCPApiIsDebug
    // kept outside the try so the "data" node can be read after the header is parsed
    lateinit var jsonObj: JsonObject
    val response = try {
        jsonObj = JsonParser.parseString(json).asJsonObject
        // A missing or non-primitive field falls back to a default: code -1, message null, success
        // false, extra null. A non-numeric string in code throws NumberFormatException, which is
        // caught below.
        val code = jsonObj.get("code").let { if (it is JsonPrimitive) it.asInt else -1 }
        val message = jsonObj.get("message").let { if (it is JsonPrimitive) it.asString else null }
        val success = jsonObj.get("success").let { if (it is JsonPrimitive) it.asBoolean else false }
        val extra = jsonObj.get("extra").let { if (it is JsonPrimitive) it.asString else null }
        XBaseResponse(
            success = success,
            code = code,
            message = message,
            data = null,
            extra = extra
        )
    } catch (ex: JsonSyntaxException) {
        if (isDebug) ex.printStackTrace()
        return ErrorType.BackFormatError.buildResult(
            exception = ex, text = json
        )
    } catch (ex: IllegalStateException) {
        // asJsonObject throws this when the top-level JSON is an array or a primitive.
        if (isDebug) ex.printStackTrace()
        return ErrorType.BackFormatError.buildResult(
            exception = IllegalArgumentException("返回数据不是JSON对象", ex), text = json
        )
    } catch (ex: NumberFormatException) {
        if (isDebug) ex.printStackTrace()
        return ErrorType.BackFormatError.buildResult(
            exception = ex, text = json
        )
    }
    // Only code 0 counts as success here; the parsed success flag plays no part in this branch.
    if (response.code == 0) {
        return try {
            ErrorType.SUCCESS.buildResult(
                body = xbaseGson.fromJson(
                    jsonObj.get("data"), WebVersionVO::class.java
                ),
                text = json, extra = response.extra
            )
        } catch (jsonEx: JsonSyntaxException) {
            if (isDebug) jsonEx.printStackTrace()
            ErrorType.ParseBackError.buildResult(
                exception = jsonEx, text = json, extra = response.extra
            )
        } catch (ex: IllegalStateException) {
            if (isDebug) ex.printStackTrace()
            // IllegalStateException from Gson is wrapped here so that a malformed data node is
            // reported as ParseBackError, not BackFormatError.
            ErrorType.ParseBackError.buildResult(
                exception = IllegalArgumentException("data结构解析失败", ex),
                text = json, extra = response.extra
            )
        }
    } else {
        if (isInterceptor) {
            // A non-null ErrorType from the interceptor replaces the default service error. A null
            // result falls through to the BackServiceError below.
            HttpConfig.failInterceptorCall?.invoke(response)?.also {
                return it.buildResult(text = json, extra = response.extra)
            }
        }
        return ErrorType.BackServiceError(
            response.code, when (response.code) {
                // Code 10000 always uses this generic tip and ignores the server's message; other
                // codes use the server message when it is present.
                10000 -> "服务异常，请联系技术支持"
                else -> response.message ?: "服务异常，请联系技术支持"
            }
        ).buildResult(text = json, extra = response.extra)
    }
}
