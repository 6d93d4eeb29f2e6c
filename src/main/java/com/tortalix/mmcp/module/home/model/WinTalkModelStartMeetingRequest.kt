/*
 * Sends a save-meeting request through the repository and turns whatever comes back into a result
 * posted to startMeetingState, so callers see the outcome only through that state. A plain String
 * reply goes straight to the JSON envelope parser. For a Retrofit response, the success or error
 * body is first read into memory or into a file, and the resulting text is parsed the same way.
 * The parser reads a message/code/success/extra envelope and treats code 0 as success. Any other
 * code goes to the optional HttpConfig.failInterceptorCall before a service error is built.
 * Network failures, oversized bodies and malformed JSON all become error results on the same
 * state.
 */
package com.tortalix.mmcp.module.home.model

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.state.isSuccessful
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libbase.base.util.toJsonObject
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import java.io.ByteArrayOutputStream
import java.io.File
import okhttp3.Response
import okhttp3.ResponseBody
import com.google.gson.JsonParser

/**
 * Saves the meeting and posts the returned meeting id, or the error, to the start meeting state.
 */
internal suspend fun WinTalkModel.requestStartMeeting(
    viewModel: IViewModel,
    isInterceptor: Boolean,
    filePath: File? = null,
    params: Map<String, Any?>,
    isCloud: Boolean
) {
    // The repository call is typed as Any? because it may return either a raw String or a
    // retrofit2.Response. A thrown exception is posted as an HTTP error, and null then acts as a
    // marker so the branch below is skipped.
    val response: Any? = try {
        repository.saveMeeting(params.toJson(), isCloud)
    } catch (err: Exception) {
        if (viewModel.isDebug()) err.printStackTrace()
        publishStartMeeting(
            requestBody = ErrorType.HttpError().buildResult(throwable = err)
        )
        null
    }
    // Null covers both the failed call above and a repository that itself returned null; in the
    // second case nothing is posted at all.
    if (response != null) {
        when (response) {
            is String -> publishStartMeeting(
                requestBody = response.parseStartMeetingResponse(isInterceptor)
            )
            is retrofit2.Response<*> -> {
                val raw = response.raw()
                // Falling back to errorBody lets non-2xx replies still be read; readRetrofitBody
                // decides success from raw.isSuccessful, not from which body was present.
                val body = response.body() ?: response.errorBody()
                if (body is ResponseBody) {
                    try {
                        // use closes the body after reading, whether reading returns or throws.
                        val result = body.use { raw.readRetrofitBody(it, filePath) }
                        // Only in-memory bytes or a written file are turned back into text; an
                        // error result leaves text null and is posted unchanged by the elvis
                        // below.
                        val text = when (val data = (result as? XResult.SUCCESS<*>)?.data) {
                            is ByteArray -> String(data, Charsets.UTF_8)
                            is File -> data.readText(Charsets.UTF_8)
                            else -> null
                        }
                        publishStartMeeting(
                            requestBody = text?.parseStartMeetingResponse(isInterceptor) ?: result
                        )
                    } catch (err: Exception) {
                        if (viewModel.isDebug()) err.printStackTrace()
                        publishStartMeeting(
                            requestBody = ErrorType.BackFormatError.buildResult(throwable = err)
                        )
                    }
                } else {
                    publishStartMeeting(
                        requestBody = ErrorType.ERROR().buildResult(
                            throwable = IllegalArgumentException("定义返回数据类型不支持")
                        )
                    )
                }
            }
            else -> publishStartMeeting(
                requestBody = ErrorType.ERROR().buildResult(
                    throwable = IllegalArgumentException("定义返回数据类型不支持")
                )
            )
        }
    }
}

/**
 * Posts the meeting id on success; a successful result without "meetingId" is posted as a failure.
 */
private fun WinTalkModel.publishStartMeeting(requestBody: XResult): Unit =
    if (requestBody.isSuccessful) {
        // The success data is the "data" string built by parseStartMeetingResponse, and null is
        // turned into an empty string before conversion. For example, data {"meetingId":"42"}
        // posts "42".
        val result = ((requestBody as XResult.SUCCESS<*>).data as String?)?.nullTOEmpty().toJsonObject()
        if (result.has("meetingId")) {
            startMeetingState.postSuccess(result.get("meetingId").asString)
        } else {
            startMeetingState.postFail("数据异常")
        }
    } else startMeetingState.post(requestBody)

/**
 * Checks run in a fixed order: blank text, text too large to hold, large text, then JSON parsing.
 * Large text is returned as success with a bigData extra and the whole text as response, without
 * being parsed.
 */
private fun String.parseStartMeetingResponse(isInterceptor: Boolean): XResult {
    if (isBlank()) {
        return ErrorType.BackFormatError.buildResult(
            response = this,
            throwable = IllegalArgumentException("返回数据为空")
        )
    }
    if (this.isMemoryOutBigData) {
        return ErrorType.ERROR(message = "数据过大无法解析").buildResult(
            throwable = IllegalStateException("服务端返回数据过大！")
        )
    }
    if (this.isBigData) {
        return ErrorType.SUCCESS.buildResult(null, this, extra = "{\"bigData\":true}")
    }
    val isDebug = libMMCPApiIsDebug
    val jsonObject: JsonObject
    val responseData: XBaseResponse
    try {
        // JsonParser.parseString fails with JsonSyntaxException on malformed text. asJsonObject throws
        // IllegalStateException when the root is not an object, and asInt throws
        // NumberFormatException for a non-numeric "code".
        jsonObject = JsonParser.parseString(this).asJsonObject
        // Example: {"code":"abc"} makes asInt throw NumberFormatException, which is caught below
        // as a format error; {"code":0} with no message gives a null message and success false.
        responseData = jsonObject.run {
            // Fields that are missing or not primitives fall back to defaults
            XBaseResponse(
                get("message")?.takeIf { it is JsonPrimitive }?.asString,
                get("code")?.takeIf { it is JsonPrimitive }?.asInt ?: -1,
                null,
                get("success")?.takeIf { it is JsonPrimitive }?.asBoolean ?: false,
                get("extra")?.takeIf { it is JsonPrimitive }?.asString
            )
        }
    } catch (e: JsonSyntaxException) {
        if (isDebug) {
            e.printStackTrace()
        }
        return ErrorType.BackFormatError.buildResult(
            response = this,
            throwable = e
        )
    } catch (e: IllegalStateException) {
        if (isDebug) {
            e.printStackTrace()
        }
        return ErrorType.BackFormatError.buildResult(
            response = this,
            throwable = IllegalArgumentException("返回数据不是JSON对象", e)
        )
    } catch (e: NumberFormatException) {
        if (isDebug) {
            e.printStackTrace()
        }
        return ErrorType.BackFormatError.buildResult(
            response = this,
            throwable = e
        )
    }
    // Only code 0 counts as success; the parsed "success" flag is not consulted in this decision.
    return when (responseData.code) {
        0 -> try {
            // A primitive "data" is returned as its plain string value, and an object or array as
            // its JSON text. A missing or JSON null "data" gives null.
            val responseString = jsonObject.get("data")?.takeIf { !it.isJsonNull }?.run {
                if (this is JsonPrimitive) asString else toString()
            }
            ErrorType.SUCCESS.buildResult(
                responseString,
                this,
                extra = responseData.extra
            )
        } catch (e: JsonSyntaxException) {
            if (isDebug) {
                e.printStackTrace()
            }
            ErrorType.ParseBackError.buildResult(
                response = this,
                throwable = e,
                extra = responseData.extra
            )
        } catch (e: IllegalStateException) {
            if (isDebug) {
                e.printStackTrace()
            }
            ErrorType.ParseBackError.buildResult(
                response = this,
                throwable = IllegalArgumentException("data结构解析失败", e),
                extra = responseData.extra
            )
        }
        else -> {
            // When interception is requested and a global handler is set, a non-null ErrorType
            // from it replaces the service error below, keeping the raw text and extra.
            if (isInterceptor) {
                val interceptorError = HttpConfig.failInterceptorCall?.invoke(responseData)
                if (null != interceptorError) {
                    return interceptorError.buildResult(
                        response = this,
                        extra = responseData.extra
                    )
                }
            }
            // Code 10000 always shows the generic message
            var message = "服务异常，请联系技术支持"
            // Example: code 500 with message "busy" posts BackServiceError(500, "busy"); code 500
            // without a message, or code 10000 with any message, keeps the default text.
            if (responseData.code != 10000) {
                responseData.message?.let { message = it }
            }
            ErrorType.BackServiceError(responseData.code, message)
                .buildResult(response = this, extra = responseData.extra)
        }
    }
}

/**
 * Reads the whole body either into filePath or into memory and wraps it as a result. The stream is
 * not closed here because the caller's use block owns the body.
 */
private fun Response.readRetrofitBody(
    body: ResponseBody?,
    filePath: File?
): XResult {
    if (body == null) {
        return ErrorType.BackServiceError(code, "响应体为空").buildResult()
    }
    val inputStream = body.byteStream()
    val buf = ByteArray(DEFAULT_BUFFER_SIZE)
    val fallbackMessage = "服务数据返回异常"
    // With a target file, the body is streamed to disk with no size cap. The file is deleted again
    // when the HTTP status is not successful, so an error body is not left behind as a download.
    return if (null != filePath) {
        filePath.parentFile?.mkdirs()
        filePath.outputStream().use { outputStream ->
            var len: Int
            while (inputStream.read(buf).also { len = it } != -1) {
                outputStream.write(buf, 0, len)
            }
        }
        if (isSuccessful) ErrorType.SUCCESS.buildResult(filePath) else {
            filePath.delete()
            val msg = message.ifEmpty { fallbackMessage }
            ErrorType.BackServiceError(code, msg).buildResult()
        }
    } else {
        // contentLength is -1 when the length is unknown, which passes this check, so the read
        // loop below enforces the same limit as bytes arrive.
        val contentLength = body.contentLength()
        // In-memory bodies are limited to 30 MB
        if (contentLength > 31457280L) {
            ErrorType.ERROR().buildResult(
                throwable = IllegalStateException("字节流过大")
            )
        } else {
            var len: Int
            var sum = 0L
            val byteSteam = ByteArrayOutputStream()
            while (inputStream.read(buf).also { len = it } != -1) {
                sum += len
                // 31457280 is 30 × 1024 × 1024. For example, a chunked body whose running total
                // reaches 31457281 bytes stops here, and the bytes buffered so far are dropped.
                if (sum > 31457280L) {
                    return ErrorType.ERROR().buildResult(
                        throwable = IllegalStateException("字节流过大")
                    )
                }
                byteSteam.write(buf, 0, len)
            }
            // The body is read in full even for an unsuccessful status; only the status decides
            // whether the bytes or a service error with the reason phrase is returned.
            if (isSuccessful) ErrorType.SUCCESS.buildResult(byteSteam.toByteArray()) else {
                val msg = message.ifEmpty { fallbackMessage }
                ErrorType.BackServiceError(code, msg).buildResult()
            }
        }
    }
}
