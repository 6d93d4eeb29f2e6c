/*
 * Requests a mobile-number login for the most recently used account. Whatever the repository
 * returns is turned into an XResult, and getBaseInfo is called whenever that result reports
 * success. A String reply goes through parseLoginResponse, which uses parseBaseResponse to read
 * the envelope fields. A retrofit Response with a ResponseBody goes through readResponseBody,
 * which keeps the bytes in memory or streams them to filePath. Exceptions from the request and
 * from reading the body are caught and turned into ErrorType results, and each path ends by
 * returning.
 */
package com.tortalix.libmmcpcommon.model

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.state.isSuccessful
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpcommon.bean.LoginBean
import okhttp3.Response
import okhttp3.ResponseBody
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Fallback service message, used when the server message is null or the code is 10000.
 */
private const val SERVICE_ERROR_MESSAGE = "\u670d\u52a1\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u6280\u672f\u652f\u6301"

/**
 * Message for a result that is neither a String nor a Response whose body is a ResponseBody.
 */
private const val UNSUPPORTED_TYPE_MESSAGE = "\u5b9a\u4e49\u8fd4\u56de\u6570\u636e\u7c7b\u578b\u4e0d\u652f\u6301"

suspend fun CloudViewModel.requestLoginForMobile(
    baseCloudViewModel: IViewModel,
    isInterceptor: Boolean,
    filePath: File?,
    baseUrl: String
) {
    // This try covers both building the request and the call, so a failure in either ends the
    // function through the catch.
    val result = try {
        val account = appRepository.lruAccount
        // The request body is a JSON object with a single "mobile" key, and a missing account or
        // number goes through nullTOEmpty.
        val mobile = toJson(
            mapOf<String, String?>(
                "mobile" to nullTOEmpty(account?.userMobile)
            )
        )
        appRepository.loginForMobile(baseUrl, mobile)
    } catch (ex: Exception) {
        if (baseCloudViewModel.isDebug()) {
            ex.printStackTrace()
        }
        // The exception becomes an HttpError result, and getBaseInfo runs only if that result
        // reports success; the function returns either way.
        if (ErrorType.HttpError().buildResult(exception = ex).isSuccessful()) {
            getBaseInfo()
        }
        return
    }
    // A null reply ends the call quietly, without getBaseInfo.
    result ?: return
    // The ResponseBody branch returns on its own, so only the String branch and the
    // unsupported-type errors reach the check below.
    val isSuccessful = when (result) {
        is String -> {
            parseLoginResponse(result, isInterceptor)
        }

        is retrofit2.Response<*> -> {
            // 解析字节流
            val response = result.raw()
            val body = result.body()
            // Any other body type, including null, falls through to the unsupported-type error.
            if (body is ResponseBody) {
                try {
                    if (readResponseBody(response, body, filePath).isSuccessful()) {
                        getBaseInfo()
                    }
                } catch (ex: Exception) {
                    if (baseCloudViewModel.isDebug()) {
                        ex.printStackTrace()
                    }
                    if (ErrorType.BackFormatError.buildResult(exception = ex).isSuccessful()) {
                        getBaseInfo()
                    }
                } finally {
                    // Closing here covers success, failure and exception before the return.
                    body.close()
                }
                return
            }
            ErrorType.ERROR().buildResult(
                exception = IllegalArgumentException(UNSUPPORTED_TYPE_MESSAGE)
            )
        }

        else -> ErrorType.ERROR().buildResult(
            exception = IllegalArgumentException(UNSUPPORTED_TYPE_MESSAGE)
        )
    }.isSuccessful()
    if (isSuccessful) {
        getBaseInfo()
    }
}

private fun parseLoginResponse(
    result: String,
    isInterceptor: Boolean
): XResult<*> {
    if (result.isBlank()) {
        return ErrorType.BackFormatError.buildResult(
            backResult = result,
            exception = IllegalArgumentException("\u8fd4\u56de\u6570\u636e\u4e3a\u7a7a")
        )
    }
    // This check must stay before isBigData, so a string matching both is rejected instead of
    // passed on as success.
    if (isMemoryOutBigData(result)) {
        return ErrorType.ERROR(message = "\u6570\u636e\u8fc7\u5927\u65e0\u6cd5\u89e3\u6790").buildResult(
            exception = IllegalStateException("\u670d\u52a1\u7aef\u8fd4\u56de\u6570\u636e\u8fc7\u5927\uff01")
        )
    }
    // Big data skips JSON parsing: it succeeds with no bean, the raw string as backResult and a
    // bigData flag in extra.
    if (isBigData(result)) {
        return ErrorType.SUCCESS.buildResult(
            null,
            result,
            extra = "{\"bigData\":true}"
        )
    }
    val isDebug = libMMCPApiIsDebug
    val jsonObject: JsonObject
    val baseResponse = try {
        // Malformed text throws JsonSyntaxException, and a non-object top level such as "[1]"
        // throws IllegalStateException. A non-numeric code such as "abc" makes asInt in
        // parseBaseResponse throw NumberFormatException.
        jsonObject = JsonParser.parseString(result).asJsonObject
        parseBaseResponse(jsonObject)
    } catch (ex: JsonSyntaxException) {
        if (isDebug) {
            ex.printStackTrace()
        }
        return ErrorType.BackFormatError.buildResult(backResult = result, exception = ex)
    } catch (ex: IllegalStateException) {
        if (isDebug) {
            ex.printStackTrace()
        }
        return ErrorType.BackFormatError.buildResult(
            backResult = result,
            exception = IllegalArgumentException("\u8fd4\u56de\u6570\u636e\u4e0d\u662fJSON\u5bf9\u8c61", ex)
        )
    } catch (ex: NumberFormatException) {
        if (isDebug) {
            ex.printStackTrace()
        }
        return ErrorType.BackFormatError.buildResult(backResult = result, exception = ex)
    }

    // Only code 0 counts as success; a missing code becomes -1 and takes the error branch.
    return if (baseResponse.code == 0) {
        try {
            val data = jsonObject.q("data")
            // If decoding data into LoginBean fails, the result is a ParseBackError that still
            // carries extra.
            val jsonBean = xbaseGson.fromJson<LoginBean>(data, LoginBean::class.java)
            ErrorType.SUCCESS.buildResult(
                jsonBean,
                result,
                extra = baseResponse.extra
            )
        } catch (ex: JsonSyntaxException) {
            if (isDebug) {
                ex.printStackTrace()
            }
            ErrorType.ParseBackError.buildResult(backResult = result, exception = ex, extra = baseResponse.extra)
        } catch (ex: IllegalStateException) {
            if (isDebug) {
                ex.printStackTrace()
            }
            ErrorType.ParseBackError.buildResult(
                backResult = result,
                exception = IllegalArgumentException("data\u7ed3\u6784\u89e3\u6790\u5931\u8d25", ex),
                extra = baseResponse.extra
            )
        }
    } else {
        // Only interceptor calls consult HttpConfig.failInterceptorCall. A missing hook or a null
        // return falls back to BackServiceError.
        val error = if (isInterceptor) {
            HttpConfig.failInterceptorCall?.invoke(baseResponse)
        } else null
        // Message choice: code 5 with message "x" gives "x", code 5 with a null message gives
        // SERVICE_ERROR_MESSAGE, and code 10000 always gives SERVICE_ERROR_MESSAGE.
        error?.let {
            it.buildResult(backResult = result, extra = baseResponse.extra)
        } ?: ErrorType.BackServiceError(
            baseResponse.code,
            if (baseResponse.code != 10000)
                (baseResponse.message ?: SERVICE_ERROR_MESSAGE)
            else SERVICE_ERROR_MESSAGE
        ).buildResult(
            backResult = result,
            extra = baseResponse.extra
        )
    }
}

private fun parseBaseResponse(jsonObject: JsonObject): XBaseResponse {
    // A field that is absent or is not a JsonPrimitive (an object, an array or JsonNull) becomes
    // null. That gives code -1, success false and a null message or extra.
    val codeElement = jsonObject.q("code") as? JsonPrimitive
    val messageElement = jsonObject.q("message") as? JsonPrimitive
    val successElement = jsonObject.q("success") as? JsonPrimitive
    val extraElement = jsonObject.q("extra") as? JsonPrimitive
    return XBaseResponse(
        messageElement?.asString,
        codeElement?.asInt ?: -1,
        null,
        successElement?.a() ?: false,
        extraElement?.asString
    )
}

private fun readResponseBody(
    response: Response,
    body: ResponseBody,
    filePath: File?
): XResult<*> {
    val serviceErrorMessage = "\u670d\u52a1\u6570\u636e\u8fd4\u56de\u5f02\u5e38"
    // With no filePath the bytes are buffered in memory; otherwise they are streamed to the file.
    return if (filePath == null) {
        // The cap is 30 * 1024 * 1024 = 31,457,280 bytes. An unknown length is -1 in OkHttp, which
        // passes this check and leaves the limit to the loop.
        if (body.contentLength() > (30L * 1024L * 1024L)) // 给出错误msg
        {
            return ErrorType.ERROR().buildResult(
                exception = IllegalStateException("字节流过大")
            )
        }
        val byteArrayOutputStream = ByteArrayOutputStream()
        val userByteArray = body.byteStream()
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        var length: Int
        var sum = 0L
        // The sum is checked before writing, so the chunk that crosses the cap is never stored.
        // Exactly 31,457,280 bytes passes, and one byte more fails.
        while (userByteArray.read(buffer).also { length = it } != -1) {
            sum += length
            if(sum>(30L * 1024L * 1024L)){
                return ErrorType.ERROR().buildResult(
                    exception = IllegalStateException("字节流过大")
                )
            }
            byteArrayOutputStream.write(buffer, 0, length)
        }
        // The whole body is read before the status is checked, and only a 2xx status returns the
        // bytes.
        if (response.isSuccessful) {
            return ErrorType.SUCCESS.buildResult(byteArrayOutputStream.toByteArray())
        }
        // An empty HTTP status message is replaced by the local fallback message.
        val message = response.message.ifEmpty { serviceErrorMessage }
        val error = ErrorType.BackServiceError(response.code, message)
        error.buildResult()
    } else {
        // 写入本地文件
        val parentFile = filePath.parentFile
        // The mkdirs result is not checked, and a path with no parent skips this step.
        parentFile?.mkdirs()
        body.byteStream().let {
            // use closes only the file stream; the input stream is released when the caller closes
            // the body.
            filePath.outputStream().use { outputStream ->
                it.copyTo(outputStream)
            }
        }

        // The file is written before the status is checked, so a non-2xx body is saved and then
        // deleted.
        if (response.isSuccessful.not()) {
            // 失败删除文件
            filePath.delete()
            val message = response.message.ifEmpty { serviceErrorMessage }
            val error = ErrorType.BackServiceError(response.code, message)
            return error.buildResult()
        }
        ErrorType.SUCCESS.buildResult(filePath)
    }
}
