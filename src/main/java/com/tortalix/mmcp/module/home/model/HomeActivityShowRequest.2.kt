/*
 * Fetches the home-screen activity notifications for the current employee number and working
 * roles, turns whatever the repository returns into an XResult and posts it to homeActivityState.
 * A String response goes through parsing of the code/success/message envelope and then the data
 * list of HomeActivityNotification. A retrofit Response has its body streamed either into a file
 * or into memory with a 30 MB cap. Request and read failures are posted as error results instead
 * of being thrown to the caller.
 */
package com.tortalix.mmcp.module.home.model

import com.google.gson.JsonParser
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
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
import com.tortalix.libmmcpcommon.bean.HomeActivityNotification
import okhttp3.Response
import okhttp3.ResponseBody
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf

suspend fun MainViewModel.fetchHomeActivityShow(model: IViewModel, isInterceptor: Boolean, filePath: File?) {
    val response = try {
        // Either value may be null when the work info or its fields are missing; both are placed
        // into the request map as they are.
        val empNo = repository.getWorkInfo()?.data?.employee?.empNo
        val roleIds = repository.getWorkInfo()?.data?.workingRoleIds
        val json = (mapOf("empNo" to empNo, "roleId" to roleIds)).toJson()
        repository.getHomeActivityShow(json)
    } catch (e: Exception) {
        if (model.isDebug()) e.printStackTrace()
        val error = ErrorType.HttpError().buildResult<Any?>(e = e)
        homeActivityState.post(error)
        null
    } ?: return
    // The Response branch exits early when readResponseResult has already posted the read result;
    // any other response type becomes an unsupported-type error.
    val result = when (response) {
        is String -> parseHomeActivityJson(response, isInterceptor)
        is retrofit2.Response<*> -> readResponseResult(model, response, filePath) ?: return
        else -> ErrorType.ERROR().buildResult<Any?>(e = IllegalArgumentException("定义返回数据类型不支持"))
    }
    homeActivityState.post(result)
}

// Returns null once the read result has been posted; otherwise the error to post.
private fun MainViewModel.readResponseResult(
    model: IViewModel,
    result: retrofit2.Response<*>,
    filePath: File?
): XResult<*>? {
    // Falling back to errorBody lets non-2xx responses be read too; readBody then reports the
    // failure from the raw status.
    val body = result.body() ?: result.errorBody()
    if (body !is ResponseBody) {
        return ErrorType.ERROR().buildResult<Any?>(e = IllegalArgumentException("定义返回数据类型不支持"))
    }
    return try {
        // use closes the body even when readBody throws; that exception is turned into a
        // BackFormatError, which the caller posts.
        homeActivityState.post(body.use { readBody(it, result.raw(), filePath) })
        null
    } catch (e: Exception) {
        if (model.isDebug()) e.printStackTrace()
        ErrorType.BackFormatError.buildResult<Any?>(e = e)
    }
}

/**
 * Copies the body in 8 KB chunks, either into filePath or into a memory buffer, and only
 * afterwards picks success or BackServiceError from the HTTP status.
 */
private fun readBody(body: ResponseBody, rawResponse: Response, filePath: File?): XResult<*> {
    val inputStream = body.byteStream()
    val buff = ByteArray(8 * 1024)
    val msgErrorData = "服务数据返回异常"

    if (filePath != null) {
        val fileParent = filePath.parentFile
        // The parent directories are created first so that opening the output stream does not fail
        // on a missing folder.
        if (fileParent?.exists() != true) fileParent?.mkdirs()
        filePath.outputStream().use {
            var hasRead = true
            while (hasRead) {
                val len = inputStream.read(buff)
                when (len) {
                    -1 -> hasRead = false
                    else -> it.write(buff, 0, len)
                }
            }
        }
        if (rawResponse.isSuccessful) {
            return ErrorType.SUCCESS.buildResult(data = filePath)
        } else {
            // On a failed status the file holds the error body rather than the requested content,
            // so it is removed.
            filePath.delete()
            val errorType = ErrorType.BackServiceError(rawResponse.code, rawResponse.message.ifEmpty { msgErrorData })
            return errorType.buildResult<Any?>()
        }
    }
    
    // contentLength is -1 when the length is unknown, so this check passes and the running count
    // below enforces the 31,457,280-byte cap instead.
    if (body.contentLength() > 30 * 1024 * 1024) {
        return ErrorType.ERROR().buildResult<Any?>(e = IllegalStateException("字节流过大"))
    }

    var hasRead = true
    var totalCount = 0L
    ByteArrayOutputStream().use {
        while (hasRead) {
            val len = inputStream.read(buff)
            when (len) {
                -1 -> hasRead = false
                else -> {
                    totalCount += len
                    // For example, after 3,840 full chunks the total equals the cap exactly; the
                    // next full chunk brings it to 31,465,472 bytes, so the read stops and the
                    // buffered data is dropped.
                    if (totalCount > 30 * 1024 * 1024) {
                        return ErrorType.ERROR().buildResult<Any?>(e = IllegalStateException("字节流过大"))
                    }
                    it.write(buff, 0, len)
                }
            }
        }
        if (rawResponse.isSuccessful) {
            return ErrorType.SUCCESS.buildResult(data = it.toByteArray())
        } else {
            val errorType = ErrorType.BackServiceError(rawResponse.code, rawResponse.message.ifEmpty { msgErrorData })
            return errorType.buildResult<Any?>()
        }
    }
}

/**
 * The checks run in order: blank, too large to parse, large enough to skip parsing (success with
 * null data, the raw text in msg and a bigData extra), then the envelope.
 */
private fun parseHomeActivityJson(jsonString: String, isInterceptor: Boolean): XResult<*> {
    val isDebug = libMMCPApiIsDebug
    if (jsonString.isBlank()) {
        val errorType = ErrorType.BackFormatError.buildResult<Any?>(msg = jsonString, e = IllegalArgumentException("返回数据为空"))
        return errorType
    }
    if (jsonString.isMemoryOutBigData()) {
        val error = ErrorType.ERROR(msg = "数据过大无法解析").buildResult<Any?>(e = IllegalStateException("服务端返回数据过大！"))
        return error
    }
    if (jsonString.isBigData()) {
        return ErrorType.SUCCESS.buildResult<Any?>(data = null, msg = jsonString, extra = """{"bigData":true}""")
    }
    // This is assigned inside runCatching and read later only on the path where parsing succeeded,
    // because every failure returns early.
    lateinit var asJsonObject: JsonObject
    val baseData = runCatching {
        val json = JsonParser.parseString(jsonString)
        asJsonObject = json.asJsonObject
        val message = (asJsonObject.get("message") as? JsonPrimitive)?.asString
        // A missing or non-primitive code becomes -1, which leads to the service-error result.
        val code = (asJsonObject.get("code") as? JsonPrimitive)?.asInt ?: -1
        val success = (asJsonObject.get("success") as? JsonPrimitive)?.asBoolean ?: false
        val extra = (asJsonObject.get("extra") as? JsonPrimitive)?.asString
        XBaseResponse(message, code, null, success, extra)
    }.getOrElse {
        // Only these exception types become format errors; any other exception is rethrown.
        // IllegalStateException comes from asJsonObject when the root is not an object.
        val error = when (it) {
            is JsonParseException -> it
            is IllegalStateException -> IllegalArgumentException("返回数据不是JSON对象", it)
            is NumberFormatException -> it
            else -> throw it
        }
        if (isDebug) it.printStackTrace()
        val errorType = ErrorType.BackFormatError.buildResult<Any?>(msg = jsonString, e = error)
        return errorType
    }

    // Code 0 alone means success; the success flag is not consulted.
    if (baseData.code == 0) {
        return runCatching {
            val dataJson = asJsonObject["data"]
            val listData = xbaseGson.fromJson<Any?>(
                dataJson,
                typeOf<List<HomeActivityNotification>>().javaType
            ) as List<HomeActivityNotification>?
            ErrorType.SUCCESS.buildResult(listData, jsonString, extra = baseData.extra)
        }.getOrElse {
            val error = when (it) {
                is JsonParseException -> it
                is IllegalStateException -> IllegalArgumentException("data结构解析失败", it)
                else -> throw it
            }
            if (isDebug) it.printStackTrace()
            val errorType = ErrorType.ParseBackError.buildResult<Any?>(msg = jsonString, e = error, extra = baseData.extra)
            errorType
        }
    } else if (isInterceptor) {
        // A non-null type from the configured callback overrides the generic service error below.
        val errorType = HttpConfig.failInterceptorCall?.invoke(baseData)?.buildResult<Any?>(msg = jsonString, extra = baseData.extra)
        if (errorType != null) return errorType
    }

    // Code 10000 always gets the fixed message, even when the server sent one.
    val msgError = if (baseData.code != 10000) baseData.message ?: "服务异常，请联系技术支持" else "服务异常，请联系技术支持"
    val errorType = ErrorType.BackServiceError(baseData.code, msgError).buildResult<Any?>(msg = jsonString, extra = baseData.extra)
    return errorType
}
