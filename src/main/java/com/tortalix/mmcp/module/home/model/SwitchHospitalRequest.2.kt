/*
 * Sends a hospital-switch request whose JSON body holds only the hospital id. It turns whatever
 * the repository returns into one XResult, clears the stored token when that result is successful,
 * and posts it to switchHospitalState. String bodies go through parseSwitchResponse, which checks
 * size, reads the code/message/success/extra envelope and unwraps data. Raw Response bodies go
 * through readResponseBody, which streams bytes into memory or a file. Caught exceptions are
 * posted as XResults rather than rethrown, while a null body posts nothing.
 */
package com.tortalix.mmcp.module.home.model

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.state.isSuccessful
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.google.gson.JsonParser
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.File

/**
 * isInterceptor decides whether a non-zero code may be remapped by HttpConfig.failInterceptorCall.
 * A non-null filePath makes a raw response body stream to that file instead of into memory.
 */
suspend fun MainViewModel.switchHospitalRequest(model: IViewModel, isInterceptor: Boolean, filePath: File?, hospitalId: String) {
    val body = try {
        repository.switchHospitalId(
            toJson(
                mapOf(Pair("hospitalId", hospitalId))
            ))
    } catch (e: Exception) {
        if (model.isDebug()) e.printStackTrace()
        //网络请求失败！
        ErrorType.HttpError().buildResult(throwable = e).also {
            if (it.isSuccessful()) {
                repository.clearToken()
            }
            this.switchHospitalState.post(it)
        }
        // Returning here keeps the result posted above from being followed by a second post below.
        return
    }
    // A null body ends the call without posting any state, so observers receive no result for it.
    if (body == null) {
        return
    }
    (if (body is String) {
        parseSwitchResponse(body, isInterceptor)
    } else if (body is Response<*> && (body.body() == null || body.body() is ResponseBody)) {
        try {
            (body.body() as ResponseBody?).use { readResponseBody(body.raw(), it, filePath) }.also {
                if (it.isSuccessful()) {
                    repository.clearToken()
                }
                this.switchHospitalState.post(it)
            }
            // Returning here stops the shared also block below from posting a second time; only
            // exceptions fall through to it, as BackFormatError.
            return
        } catch (e: Exception) {
            if (model.isDebug()) e.printStackTrace()
            //数据返回异常~
            ErrorType.BackFormatError.buildResult(throwable = e)
        }
    } else {
        //定义返回数据类型不支持
        //类型错误，正常情况下不可达~
        ErrorType.ERROR().buildResult(throwable = java.lang.IllegalArgumentException("定义返回数据类型不支持"))
    }).also {
        if (it.isSuccessful()) {
            repository.clearToken()
        }
        this.switchHospitalState.post(it)
    }
}

/**
 * Checks run in order: blank, then too large to hold, then big data. Big data returns success with
 * data null and the raw body in backData.
 */
private fun parseSwitchResponse(body: String, isInterceptor: Boolean): XResult {
    //数据返回异常~
    if (body.isBlank()) return ErrorType.BackFormatError.buildResult(throwable = java.lang.IllegalArgumentException("返回数据为空"), backData = body)
    //服务端返回超大数据。
    if (isMemoryOutBigData(body)) return ErrorType.ERROR(message = "数据过大无法解析").buildResult(throwable = java.lang.IllegalStateException("服务端返回数据过大！"))
    //大数据
    if (isBigData(body)) return ErrorType.SUCCESS.buildResult(data = null, backData = body, extra = "{\"bigData\":true}")
    val status: XBaseResponse
    val rawJson: JsonObject
    val isDebug = libMMCPApiIsDebug
    try {
        rawJson = JsonParser.parseString(body).asJsonObject
        //code缺省为-1
        val code = (rawJson.q("code") as? JsonPrimitive)?.asInt ?: -1
        status = XBaseResponse(
            (rawJson.q("message") as? JsonPrimitive)?.asString,
            code,
            null,
            (rawJson.q("success") as? JsonPrimitive)?.a() == true,
            (rawJson.q("extra") as? JsonPrimitive)?.asString
        )
    } catch (e: JsonSyntaxException) {
        if (isDebug) e.printStackTrace()
        //数据返回异常~
        return ErrorType.BackFormatError.buildResult(backData = body, throwable = e)
    } catch (e: java.lang.IllegalStateException) {
        // asJsonObject throws IllegalStateException when the text parses to a non-object, for
        // example [1,2].
        if (isDebug) e.printStackTrace()
        //数据返回异常~
        return ErrorType.BackFormatError.buildResult(backData = body, throwable = java.lang.IllegalArgumentException("返回数据不是JSON对象", e))
    } catch (e: NumberFormatException) {
        if (isDebug) e.printStackTrace()
        //数据返回异常~
        return ErrorType.BackFormatError.buildResult(backData = body, throwable = e)
    }
    // Only code 0 is treated as success.
    return if (status.code == 0) {
        try {
            // An explicit JSON null is handled like a missing field. For example, data {"a":1}
            // yields the text {"a":1}, and data 5 yields "5".
            val data = rawJson.q("data")?.takeIf { !it.isJsonNull }
            // Primitives are read as their string value, any other element as its JSON text
            val value: String? = when (data) {
                null -> null
                is JsonPrimitive -> data.asString
                else -> data.toString()
            }
            ErrorType.SUCCESS.buildResult(data = value, backData = body, extra = status.extra)
        } catch (e: JsonSyntaxException) {
            if (isDebug) e.printStackTrace()
            //数据解析出错
            ErrorType.ParseBackError.buildResult(backData = body, extra = status.extra, throwable = e)
        } catch (e: java.lang.IllegalStateException) {
            if (isDebug) e.printStackTrace()
            //数据解析出错
            ErrorType.ParseBackError.buildResult(backData = body, extra = status.extra, throwable = java.lang.IllegalArgumentException("data结构解析失败", e))
        }
    } else {
        // A non-null ErrorType from the interceptor replaces the default service error; a null
        // answer or a missing callback falls through. Code 10000 always gets the fixed support
        // message instead of the server's message.
        if (isInterceptor) {
            val type = HttpConfig.failInterceptorCall?.invoke(status)
            if (type != null) return type.buildResult(backData = body, extra = status.extra)
        }
        //服务端提供错误信息和状态码，需要额外提供错误信息
        ErrorType.BackServiceError(status.code, message = if (status.code == 10000) "服务异常，请联系技术支持" else (status.message ?: "服务异常，请联系技术支持")).buildResult(backData = body, extra = status.extra)
    }
}

/**
 * 处理文件数据流回调。
 *
 * 结果类型：File,ByteArray
 */
private fun readResponseBody(response: okhttp3.Response, body: ResponseBody?, filePath: File?): XResult {
    // With no body there is no payload, so only the HTTP status code is reported.
    if (body == null) return ErrorType.BackServiceError(response.code(), message = "响应体为空").buildResult()
    // This 8192-byte chunk buffer is reused by both the memory and the file branches.
    val buf = ByteArray(8192)
    val byteStream = body.byteStream()
    val defaultServiceMsg = "服务数据返回异常"
    // In memory mode the 30 MiB limit (31,457,280 bytes) is checked twice. It is checked first
    // against the declared contentLength, which OkHttp gives as -1 when unknown and so passes. It
    // is checked again on the running total while reading.
    if (filePath == null) {
        //通过内存返回
        if(body.contentLength() > (30L * (1024L * 1024L))){
            //字节流过大。
            return ErrorType.ERROR().buildResult(throwable = java.lang.IllegalStateException("字节流过大"))
        }
        val byteArrayOutputStream = java.io.ByteArrayOutputStream()
        var total = 0L
        while (true) {
            val len = byteStream.read(buf)
            if (len == -1) {
                // The HTTP status is checked only after the stream is fully read, so an error body
                // is drained and then discarded.
                return if (response.isSuccessful) {
                    ErrorType.SUCCESS.buildResult(data = byteArrayOutputStream.toByteArray())
                } else {
                    //服务端提供的错误信息
                    ErrorType.BackServiceError(response.code(), message = response.message().ifEmpty { defaultServiceMsg }).buildResult()
                }
            }
            total += len
            if (total > (30L * (1024L * 1024L))) {
                return ErrorType.ERROR().buildResult(throwable = java.lang.IllegalStateException("字节流过大"))
            }
            byteArrayOutputStream.write(buf, 0, len)
        }
    } else {
        // File mode has no size limit. The file is written in full before the status check and is
        // deleted when the response was not successful.
        filePath.parentFile?.mkdirs()
        //通过指定文件返回。
        java.io.FileOutputStream(filePath).use { fileOutputStream ->
            while (true) {
                val len = byteStream.read(buf)
                if (len == -1) break
                fileOutputStream.write(buf, 0, len)
            }
        }
        return if (response.isSuccessful) {
            ErrorType.SUCCESS.buildResult(data = filePath)
        } else {
            filePath.delete()
            //服务端提供的错误信息
            ErrorType.BackServiceError(response.code(), message = response.message().ifEmpty { defaultServiceMsg }).buildResult()
        }
    }
}
