/*
 * Requests a CA authorization code for the current msspId and, when one comes back, passes it to
 * the CA provider to fetch a certificate. requestCaAuthCode sends a JSON parameter map through
 * appRepository. The reply may be a raw String or a Retrofit Response, and handleResponse turns
 * either into an XResult; Response bodies go through readBody, which streams them to a file or
 * into memory. parseAuthResponse maps the JSON text to SUCCESS or to a failure ErrorType.
 * handleResult then either calls startCert with the extracted authCode or posts the failure to
 * baseInfoState.
 */
package com.tortalix.mmcp.module.login.model

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.getStringOrNull
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libbase.base.util.toJsonObject
import com.tortalix.libca.CAManager
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import java.io.ByteArrayOutputStream
import java.io.File
import com.google.gson.JsonParser
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf
import okhttp3.ResponseBody
import retrofit2.Response

internal suspend fun LoginViewModel.requestCaAuthCode(
    model: IViewModel,
    isInterceptor: Boolean,
    filePath: File?,
) {
    // Any exception while building or sending the request is reported as an HttpError result, and
    // the early return skips all response handling.
    val response = try {
        val params = mapOf(
            "msspId" to msspIdBean?.msspId.nullTOEmpty(),
            "manufacturer" to "2"
        )
        val paramsJsonStr = params.toJson()
        appRepository.caAuthCodeQuery(paramsJsonStr)
    } catch (e: Exception) {
        handleRequestError(model, e)
        return
    }
    // A null response is dropped silently, so nothing is posted to baseInfoState.
    response?.let {
        handleResponse(model, it, isInterceptor, filePath)
    }
}

private fun LoginViewModel.handleResponse(
    model: IViewModel,
    response: Any,
    isInterceptor: Boolean,
    filePath: File?
) {
    // A String reply is parsed directly and a Response has its body read. Any other reply type, or
    // a body that is not a ResponseBody, becomes a generic ERROR result.
    when (response) {
        is String -> handleResult(parseAuthResponse(response, isInterceptor))
        is Response<*> -> {
            // Retrofit leaves body() null for non-2xx replies, so errorBody is read instead.
            // readBody still returns failResult for it because isSuccessful is false.
            val body = response.body() ?: response.errorBody()
            if (body is ResponseBody) {
                // Exceptions from reading or parsing become BackFormatError. The finally closes
                // the body on every path, including early returns inside readBody.
                try {
                    handleResult(readBody(body, response, filePath, isInterceptor))
                } catch (e: Exception) {
                    handleBodyError(model, e)
                } finally {
                    body.close()
                }
            } else {
                handleResult(unsupportedType())
            }
        }

        else -> handleResult(unsupportedType())
    }
}

private fun LoginViewModel.handleBodyError(model: IViewModel, error: Throwable) {
    if (model.isDebug()) {
        error.printStackTrace()
    }
    handleResult(
        ErrorType.BackFormatError.buildResult(
            errorMsg = error
        )
    )
}

/**
 * Same shape as handleBodyError, except that request failures are tagged HttpError rather than
 * BackFormatError. Stack traces are printed only in debug.
 */
private fun LoginViewModel.handleRequestError(model: IViewModel, error: Throwable) {
    if (model.isDebug()) {
        error.printStackTrace()
    }
    handleResult(
        ErrorType.HttpError().buildResult(
            errorMsg = error
        )
    )
}

/**
 * SUCCESS data is expected to be JSON text with an authCode field, e.g. {"authCode":"x"} leads to
 * startCert("x"). A missing or empty authCode posts a fixed failure message, and FAIL results are
 * posted unchanged.
 */
private fun LoginViewModel.handleResult(xResult: XResult) {
    when (xResult) {
        is XResult.SUCCESS -> {
            val data = xResult.data as String?
            XLog.d(data.nullTOEmpty(), LogTag.APP)

            val authCode =
                data.nullTOEmpty().toJsonObject().getStringOrNull("authCode")
            if (authCode.isNullOrEmpty()) {
                baseInfoState.postFail("获取authCode失败")
            } else {
                startCert(authCode)
            }
        }

        is XResult.FAIL -> {
            baseInfoState.postFail(xResult)
        }
    }

}

/**
 * The certificate outcome is delivered to a CaAuthCodeCallback built with this view model, not
 * returned here.
 */
private fun LoginViewModel.startCert(authCode: String) {
    CAManager.getCaProvider()
        .getCert(
            msspIdBean?.msspId.nullTOEmpty(),
            authCode,
            CaAuthCodeCallback(this)
        )
}

private fun unsupportedType(): XResult = ErrorType.ERROR().buildResult(
    errorMsg = IllegalArgumentException("定义返回数据类型不支持")
)

/**
 * Checks run in order: blank text; text too large to handle; large text passed through as SUCCESS
 * with null data and extra {"bigData":true}; then JSON parsing into code, message, success and
 * extra.
 */
private fun parseAuthResponse(
    jsonString: String,
    isInterceptor: Boolean,
): XResult {
    if (jsonString.isBlank()) {
        return ErrorType.BackFormatError.buildResult(
            backData = jsonString,
            errorMsg = IllegalArgumentException("返回数据为空")
        )
    }

    if (jsonString.isMemoryOutBigData()) {
        return ErrorType.ERROR(errorMsg = "数据过大无法解析").buildResult(
            errorMsg = IllegalStateException("服务端返回数据过大！")
        )
    }

    if (jsonString.isBigData()) {
        return ErrorType.SUCCESS.buildResult(
            data = null,
            backData = jsonString,
            extra = "{\"bigData\":true}"
        )
    }

    val debug = libMMCPApiIsDebug

    // asJsonObject throws IllegalStateException when the top level is an array or primitive, which
    // becomes the "not a JSON object" error. A non-numeric code throws NumberFormatException.
    val (jsonElement, response) = try {
        val parsed = JsonParser.parseString(jsonString).asJsonObject
        parsed to parsed.parseBaseResponse()
    } catch (e: JsonSyntaxException) {
        if (debug) e.printStackTrace()
        return ErrorType.BackFormatError.buildResult(
            backData = jsonString,
            errorMsg = e
        )
    } catch (e: IllegalStateException) {
        if (debug) e.printStackTrace()
        return ErrorType.BackFormatError.buildResult(
            backData = jsonString,
            errorMsg = IllegalArgumentException("返回数据不是JSON对象", e)
        )
    } catch (e: NumberFormatException) {
        if (debug) e.printStackTrace()
        return ErrorType.BackFormatError.buildResult(
            backData = jsonString,
            errorMsg = e
        )
    }

    // Only code 0 counts as success; the parsed success flag is never consulted.
    if (response.code == 0) {
        try {
            // A JSON null for data is treated like an absent key.
            val dataField = jsonElement.get("data")?.takeIf { !it.isJsonNull }
            // Decoding of "data" for a String result type
            val dataClass: Class<*> = String::class.java
            val data: String? =
                when {

                    // An absent key or a JSON null gives null and a string primitive gives its raw
                    // text without quotes. An object or array keeps its JSON text. For
                    // "data":{"authCode":"x"} the result is {"authCode":"x"}, which
                    // handleResult parses again.
                    dataClass == String::class.java -> when (dataField) {
                        null -> null
                        is JsonPrimitive -> dataField.asString
                        else -> dataField.toString()
                    }

                    dataClass == List::class.java -> xbaseGson.fromJson(
                        dataField,
                        typeOf<String>().javaType
                    )

                    else -> xbaseGson.fromJson(
                        dataField,
                        String::class.java
                    )
                }


            return ErrorType.SUCCESS.buildResult(
                data = data,
                backData = jsonString,
                extra = response.extra
            )

        } catch (e: JsonSyntaxException) {
            if (debug) e.printStackTrace()
            return ErrorType.ParseBackError.buildResult(
                backData = jsonString,
                errorMsg = e,
                extra = response.extra
            )
        } catch (e: IllegalStateException) {
            if (debug) e.printStackTrace()
            return ErrorType.ParseBackError.buildResult(
                backData = jsonString,
                errorMsg = IllegalArgumentException("data结构解析失败", e),
                extra = response.extra
            )
        }
    }

    // With isInterceptor set, a non-null ErrorType from HttpConfig.failInterceptorCall replaces
    // the default service error. A null return falls through.
    if (isInterceptor) {
        HttpConfig.failInterceptorCall?.invoke(response)?.let { errorType ->

            return errorType.buildResult(
                backData = jsonString,
                extra = response.extra
            )
        }
    }

    // Code 10000 always uses the fixed support message, even when the server sent one. Other codes
    // use the server message, or the fixed one when it is absent. For example, code 500 with
    // message "x" gives BackServiceError(500, "x").
    val errorMsg = when (response.code) {
        10000 -> null
        else -> response.message
    } ?: "服务异常，请联系技术支持"

    return ErrorType.BackServiceError(response.code, errorMsg).buildResult(
        backData = jsonString,
        extra = response.extra
    )
}

/**
 * Missing or non-primitive fields fall back to code -1, success false, and null message and extra.
 * Since -1 is not 0, such replies reach the service-error path.
 */
private fun JsonObject.parseBaseResponse(): XBaseResponse {
    val code = get("code")?.takeIf { it.isJsonPrimitive }?.asInt ?: -1
    val message = get("message")?.takeIf { it.isJsonPrimitive }?.asString
    val success = get("success")?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false
    val extra = get("extra")?.takeIf { it.isJsonPrimitive }?.asString
    return XBaseResponse(message, code, null, success, extra)
}

/**
 * With filePath the whole body is streamed to disk with no size limit and read back as text.
 * Without it, the body is buffered in memory under a 30 MB cap.
 */
private fun readBody(
    body: ResponseBody?,
    response: Response<*>,
    filePath: File?,
    isInterceptor: Boolean,
): XResult {
    if (body == null) {
        return ErrorType.BackServiceError(response.code(), "响应体为空").buildResult()
    }

    val inputStream = body.byteStream()
    val buffer = ByteArray(8 * 1024)
    val failMessage = "服务数据返回异常"

    if (filePath != null) {
        // The result of mkdirs is not checked; outputStream creates or overwrites the file.
        filePath.parentFile?.mkdirs()
        filePath.outputStream().use { out ->
            while (true) {
                val count = inputStream.read(buffer)
                if (count == -1) break
                out.write(buffer, 0, count)
            }
        }

        // The file is kept after a successful response and deleted for a failed one.
        return if (response.isSuccessful) {
            parseAuthResponse(filePath.readText(Charsets.UTF_8), isInterceptor)
        } else {
            filePath.delete()
            failResult(response, failMessage)
        }
    }

    // In-memory reads are limited to 30 MB
    if (body.contentLength() > 31457280L) {
        return ErrorType.ERROR().buildResult(
            errorMsg = IllegalStateException("字节流过大")
        )
    }

    val bytes = ByteArrayOutputStream().use { out ->
        var total = 0L
        while (true) {
            val count = inputStream.read(buffer)
            if (count == -1) break
            total += count
            // Exceeding the cap mid-stream returns at once, discarding what was buffered. The
            // caller's finally still closes the body.
            if (total > 31457280L) {
                return ErrorType.ERROR().buildResult(
                    errorMsg = IllegalStateException("字节流过大")
                )
            }
            out.write(buffer, 0, count)
        }
        out.toByteArray()
    }

    // Bodies of unsuccessful responses are read fully but never parsed.
    return if (response.isSuccessful) {
        parseAuthResponse(String(bytes, Charsets.UTF_8), isInterceptor)
    } else {
        failResult(response, failMessage)
    }
}

private fun failResult(response: Response<*>, failMessage: String): XResult {
    // The HTTP reason phrase is used as the message. It is empty for HTTP/2 replies, in which case
    // failMessage is used instead.
    val errorMsg = response.message().ifEmpty { failMessage }
    return ErrorType.BackServiceError(response.code(), errorMsg).buildResult()
}
