/*
 * Sends an offline speech-recognition upload through webModel and turns whatever comes back into
 * calls of a three-argument callback. The entry function branches on the runtime type of the
 * result. A String goes through JSON envelope parsing, a Retrofit Response carrying a ResponseBody
 * is streamed into memory or a file, and anything else becomes an error result. Each branch ends
 * in notifyResult, which splits an XResult into data and message and takes recognized text from
 * the result's extra field.
 */
package com.tortalix.libjsbridge.model

import com.google.gson.JsonParser
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.toJsonObject
import com.tortalix.libjsbridge.bean.SpeechCommand
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * Cap on a response body buffered in memory, 30 MiB (31,457,280 bytes); it applies only when no
 * target file is given.
 */
private const val STREAM_LIMIT = 30L * 1024L * 1024L

/**
 * Routes on the runtime type returned by the request. Each path calls the callback exactly once.
 */
suspend fun ISpeechDialogModel.aiSpeechRecognizeOfflineRequest(
    model: IViewModel,
    isInterceptor: Boolean,
    filePath: File?,
    file: File,
    userIdRoles: List<Pair<String, Any>>,
    callBack: (Any?, String, CharSequence) -> Unit,
) {
    // Declared outside the try so the when below can use it once the exception path has returned.
    val commandDTO: Any?
    try {
        // Any exception from the request, including network failures, becomes an HttpError result
        // and ends the function.
        commandDTO = webModel.aiSpeechRecognizeOffline(file, userIdRoles)
    } catch (exception: Exception) {
        if (model.isDebug) exception.printStackTrace()
        notifyResult(
            ErrorType.HttpError().buildResult(
                throwable = exception
            ),
            callBack
        )
        return
    }
    when (commandDTO) {
        null -> {
            notifyResult(ErrorType.ERROR().buildResult(), callBack)
        }

        is String -> {
            notifyResult(parseResponseBody(commandDTO, isInterceptor), callBack)
        }

        is Response<*> -> {
            // A Response with a ResponseBody is streamed even when unsuccessful, because
            // handleResponse checks isSuccessful only after reading; a Response with another body
            // type is an error when unsuccessful and unsupported otherwise.
            if (commandDTO.body() is ResponseBody) {
                handleResponse(commandDTO, model, filePath, callBack)
            } else if (!commandDTO.isSuccessful) {
                notifyResult(failureResult(commandDTO), callBack)
            } else {
                notifyResult(unsupportedResult(), callBack)
            }
        }

        else -> {
            notifyResult(unsupportedResult(), callBack)
        }
    }
}

private fun unsupportedResult(): XResult<*> {
    return ErrorType.ERROR().buildResult(
        throwable = IllegalArgumentException("定义返回数据类型不支持")
    )
}

private fun ISpeechDialogModel.notifyResult(
    result: XResult<*>,
    callBack: (Any?, String, CharSequence) -> Unit
) {
    val data: Any?
    val msg: String
    // FAIL yields no data and its msg; SUCCESS yields its data and an empty message, which the
    // default text below then replaces.
    when (result) {
        is XResult.FAIL -> {
            data = null
            msg = result.msg
        }

        is XResult.SUCCESS<*> -> {
            data = result.data
            msg = ""
        }
    }
    val showMsg = msg.ifEmpty { "无识别结果" }
    // Recognized text comes only from a "namesAndValues" array in extra, whose elements are read
    // as strings; for example the bigData extra {"bigData":true} has no such key, so the fixed
    // fallback text is passed.
    val speechCommand = result.extra.toJsonObject()
    if (speechCommand.has("namesAndValues")) {
        val headers = speechCommand.get("namesAndValues").asJsonArray.map { it.asString }
        val text = extractSpeechTextFromHeaders(headers)// 提取识别到的文字
        callBack(data, text, showMsg)
    } else {
        callBack(data, "无识别文字", showMsg)
    }
}

private fun parseResponseBody(
    body: String,
    isInterceptor: Boolean,
): XResult<*> {
    // The blank, memory-limit and big-data checks all run before any JSON parsing, so oversized
    // bodies are never parsed.
    if (body.isBlank()) {
        return ErrorType.BackFormatError.buildResult(
            body = body,
            throwable = IllegalArgumentException("返回数据为空")
        )
    }
    if (isMemoryOutBigData(body)) {
        return ErrorType.ERROR(msg = "数据过大无法解析").buildResult(
            throwable = IllegalStateException("服务端返回数据过大！")
        )
    }
    // A large but manageable body counts as success with null data; the raw body and a bigData
    // marker in extra are kept.
    if (isBigData(body)) {
        return ErrorType.SUCCESS.buildResult(
            data = null,
            body = body,
            extra = """{"bigData":true}"""
        )
    }
    val isDebug = libMMCPApiIsDebug
    val response: JsonObject
    val baseResponse: XBaseResponse
    try {
        // asJsonObject throws IllegalStateException when the top level is an array or primitive,
        // which the second catch reports as not being a JSON object.
        response = JsonParser.parseString(body).asJsonObject
        // Each field is read only if it is a JSON primitive; a missing code becomes -1 and so a
        // server error below, and success defaults to false; a non-numeric code string makes asInt
        // throw NumberFormatException, caught below.
        val code = response.get("code")?.takeIf { it.isJsonPrimitive }?.asInt ?: -1
        val message = response.get("message")?.takeIf { it.isJsonPrimitive }?.asString
        val success = response.get("success")?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false
        val extra = response.get("extra")?.takeIf { it.isJsonPrimitive }?.asString
        baseResponse = XBaseResponse(message, code, null, success, extra)
    } catch (throwable: JsonSyntaxException) {
        if (isDebug) throwable.printStackTrace()
        return ErrorType.BackFormatError.buildResult(
            body = body,
            throwable = throwable
        )
    } catch (throwable: IllegalStateException) {
        if (isDebug) throwable.printStackTrace()
        return ErrorType.BackFormatError.buildResult(
            body = body,
            throwable = IllegalArgumentException("返回数据不是JSON对象", throwable)
        )
    } catch (exception: NumberFormatException) {
        if (isDebug) exception.printStackTrace()
        return ErrorType.BackFormatError.buildResult(
            body = body,
            throwable = exception
        )
    }

    // Only code 0 counts as success; the parsed success flag is not consulted here.
    if (baseResponse.code == 0) {
        try {
            val element = response.get("data")
            // If the envelope has no "data" key the element is null and Gson returns null, so this
            // still yields SUCCESS with null data.
            val data = xbaseGson.fromJson(element, SpeechCommand::class.java)
            return ErrorType.SUCCESS.buildResult(
                data = data,
                body = body,
                extra = baseResponse.extra
            )
        } catch (throwable: JsonSyntaxException) {
            if (isDebug) throwable.printStackTrace()
            return ErrorType.ParseBackError.buildResult(
                body = body,
                throwable = throwable,
                extra = baseResponse.extra
            )
        } catch (throwable: IllegalStateException) {
            if (isDebug) throwable.printStackTrace()
            return ErrorType.ParseBackError.buildResult(
                body = body,
                throwable = IllegalArgumentException("data结构解析失败", throwable),
                extra = baseResponse.extra
            )
        }
    } else {
        // 解析服务端错误
        if (isInterceptor) {
            // The global interceptor is consulted only when isInterceptor is true and one is
            // registered; a non-null ErrorType from it replaces the default BackServiceError.
            val error: ErrorType? = HttpConfig.failInterceptorCall?.invoke(baseResponse)
            if (error != null) {
                return error.buildResult(
                    body = body,
                    extra = baseResponse.extra
                )
            }
        }
        // Code 10000 always gets the fixed support message, even if the server sent one; other
        // codes use the server message or the same default.
        return ErrorType.BackServiceError(
            code = baseResponse.code,
            msg = if (baseResponse.code == 10000) {
                "服务异常，请联系技术支持"
            } else {
                baseResponse.message ?: "服务异常，请联系技术支持"
            },
        ).buildResult(
            body = body,
            extra = baseResponse.extra
        )
    }
}

private fun ISpeechDialogModel.handleResponse(
    clientFile: Response<*>,
    model: IViewModel,
    filePath: File?,
    callBack: (Any?, String, CharSequence) -> Unit
) {
    try {
        val bodyBuilder = clientFile.body() as ResponseBody?
        if (bodyBuilder == null) {
            notifyResult(
                ErrorType.BackServiceError(clientFile.code(), "响应体为空").buildResult(),
                callBack
            )
            return
        }
        val inputStream = bodyBuilder.byteStream()
        val buffer = ByteArray(8 * 1024)
        // Without a target file the body is held in memory and checked twice: the declared
        // contentLength first (-1 when unknown, which passes), then the running total while
        // reading, since the declared length may be absent or wrong.
        if (filePath == null) {
            if (bodyBuilder.contentLength() > STREAM_LIMIT) {
                notifyResult(
                    ErrorType.ERROR().buildResult(
                        throwable = IllegalStateException("字节流过大")
                    ),
                    callBack
                )
                return
            }
            val output = ByteArrayOutputStream()
            var total = 0L
            while (true) {
                val read = inputStream.read(buffer)
                if (read == -1) break
                total += read
                // With 8 KiB reads, the read that takes the total past 31,457,280 stops the loop
                // before its bytes are written, so the buffer never grows beyond the limit.
                if (total > STREAM_LIMIT) {
                    notifyResult(
                        ErrorType.ERROR().buildResult(
                            throwable = IllegalStateException("字节流过大")
                        ),
                        callBack
                    )
                    return
                }
                output.write(buffer, 0, read)
            }
            // The body is read in full even for an unsuccessful response; the bytes are then
            // dropped and failureResult is reported.
            if (clientFile.isSuccessful) {
                val bytes = output.toByteArray()
                notifyResult(
                    ErrorType.SUCCESS.buildResult(
                        data = bytes
                    ),
                    callBack
                )
            } else {
                notifyResult(failureResult(clientFile), callBack)
            }
        } else {
            // With a target file the body is written with no size limit; parent directories are
            // made first, and the file is deleted afterwards if the response was unsuccessful.
            filePath.parentFile?.mkdirs()
            FileOutputStream(filePath).use { output ->
                while (true) {
                    val read = inputStream.read(buffer)
                    if (read == -1) break
                    output.write(buffer, 0, read)
                }
            }
            if (clientFile.isSuccessful) {
                notifyResult(
                    ErrorType.SUCCESS.buildResult(data = filePath),
                    callBack
                )
            } else {
                filePath.delete()
                notifyResult(failureResult(clientFile), callBack)
            }
        }
    } catch (throwable: Exception) {
        // Any exception while reading or writing, I/O errors included, is reported as
        // BackFormatError; the finally block closes the body on every path, early returns
        // included.
        if (model.isDebug) throwable.printStackTrace()
        notifyResult(
            ErrorType.BackFormatError.buildResult(
                throwable = throwable
            ),
            callBack
        )
    } finally {
        (clientFile.body() as ResponseBody?)?.close()
    }
}

/**
 * Uses the HTTP status message, or a default when it is empty, together with the HTTP status code.
 */
private fun failureResult(clientFile: Response<*>): XResult<*> {
    val errorMsg = clientFile.message().ifEmpty { "服务数据返回异常" }
    return ErrorType.BackServiceError(clientFile.code(), errorMsg).buildResult()
}
