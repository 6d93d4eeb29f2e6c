/*
 * Calls the speech-recognition web model, turns whatever it returns into an XResult, and passes it
 * to a callback as a data/message pair. requestSpeechRecognize branches on the runtime type of the
 * reply. A string is checked for blankness and size, and then parseSpeechResponse reads its
 * code/message/success/extra envelope. A Retrofit Response is streamed by readBody into memory or
 * into a file. Every branch ends in toTuple, so the callback gets either a value with an empty
 * message or null with the failure text.
 */
package com.tortalix.libjsbridge.model

import com.google.gson.JsonParser
import com.google.gson.s_2
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.Tuple2
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libjsbridge.bean.SpeechCommand
import com.tortalix.libmmcpapi.api.HttpConfig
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
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Every outcome is reported through callBack with an empty code string.
 */
internal suspend fun requestSpeechRecognize(
    model: IViewModel,
    isInterceptor: Boolean,
    filePath: File?,
    speechModel: ISpeechDialogModel,
    text: String,
    userIdRoles: List<*>,
    callBack: (data: Any?, code: String, msg: String?) -> Unit,
) {
    // Declared outside the try so the catch can return early and the later when sees a
    // definitely-assigned value.
    val resp: Any?
    try {
        resp = speechModel.webModel.speechRecognize(text, userIdRoles)
    } catch (e: Exception) {
        if (model.isDebug()) e.printStackTrace()
        // Any exception from the web call becomes an HttpError result and ends the request here.
        val result = ErrorType.HttpError().buildResult(null, null, e, null)
        val tuple = toTuple(result)
        callBack(tuple.first, "", tuple.second)
        return
    }

    val result: XResult = when (resp) {
        null -> ErrorType.BackFormatError.buildResult(
            null, null,
            IllegalArgumentException("返回数据为空"), null
        )
        is String -> {
            when {
                resp.isBlank() -> ErrorType.BackFormatError.buildResult(
                    null, resp,
                    IllegalArgumentException("返回数据为空"), null
                )
                // isMemoryOutBigData is tested before isBigData, so a string that meets both fails
                // instead of being passed on as big data.
                resp.isMemoryOutBigData() -> ErrorType.ERROR(msg = "数据过大无法解析").buildResult(
                    null, null,
                    IllegalStateException("服务端返回数据过大！"), null
                )
                // Skips parsing and passes the raw string with a bigData marker in the last
                // argument.
                resp.isBigData() -> ErrorType.SUCCESS.buildResult(
                    null, resp, null, """{"bigData":true}"""
                )
                else -> parseSpeechResponse(resp, isInterceptor)
            }
        }
        is Response<*> -> {
            // The value from a() must be null or a ResponseBody to be read; any other type is
            // rejected as unsupported.
            if (resp.a() != null && resp.a() !is ResponseBody) {
                ErrorType.ERROR().buildResult(
                    null, null,
                    IllegalArgumentException("定义返回数据类型不支持"), null
                )
            } else {
                try {
                    val body = resp.a() as ResponseBody?
                    val tuple = readBody(resp, body, filePath, "服务数据返回异常")
                    // readBody already returns a finished tuple, so the callback runs here and the
                    // function returns instead of reaching the shared toTuple call below.
                    callBack(tuple.first, "", tuple.second)
                    return
                } catch (e: Exception) {
                    // Any exception thrown inside readBody, such as a failed read or file write,
                    // becomes a BackFormatError.
                    if (model.isDebug()) e.printStackTrace()
                    ErrorType.BackFormatError.buildResult(null, null, e, null)
                }
            }
        }
        else -> ErrorType.ERROR().buildResult(
            null, null,
            IllegalArgumentException("定义返回数据类型不支持"), null
        )
    }
    val tuple = toTuple(result)
    callBack(tuple.first, "", tuple.second)
}

/**
 * A field that is missing or fails the l() check takes a default: code falls back to -1 and
 * success to false. A body without a code is therefore treated as a service error.
 */
private fun parseSpeechResponse(json: String, isInterceptor: Boolean): XResult {
    val debug = libMMCPApiIsDebug
    // Only the envelope parsing is guarded here; failures while reading "data" are handled separately below.
    val (obj, xbase) = try {
        val parsed = JsonParser.parseString(json).g()
        val code = parsed.q("code")?.takeIf { it.l() }?.e() ?: -1
        parsed to XBaseResponse(
            parsed.q("message")?.takeIf { it.l() }?.k(),
            code,
            null,
            parsed.q("success")?.takeIf { it.l() }?.a() ?: false,
            parsed.q("extra")?.takeIf { it.l() }?.k()
        )
    } catch (e: JsonSyntaxException) {
        if (debug) e.printStackTrace()
        return ErrorType.BackFormatError.buildResult(null, json, e, null)
    } catch (e: IllegalStateException) {
        // The original exception is kept as the cause of the not-a-JSON-object error.
        if (debug) e.printStackTrace()
        return ErrorType.BackFormatError.buildResult(
            null, json,
            IllegalArgumentException("返回数据不是JSON对象", e), null
        )
    } catch (e: NumberFormatException) {
        if (debug) e.printStackTrace()
        return ErrorType.BackFormatError.buildResult(null, json, e, null)
    }
    // Only code 0 leads to the success path; the success flag read into XBaseResponse plays no
    // part in this choice.
    return if (xbase.code == 0) {
        try {
            val dataElement = obj.q("data")
            val data: Any? = if (SpeechCommand::class.java == String::class.java) {
                when {
                    dataElement == null -> null
                    dataElement is s_2 -> dataElement.k()
                    else -> dataElement.toString()
                }
            } else if (SpeechCommand::class.java == List::class.java) {
                xbaseGson.d(dataElement, typeOf<SpeechCommand>().javaType)
            } else {
                xbaseGson.c(dataElement, SpeechCommand::class.java)
            }
            // extra from the envelope is passed on for success as well as for failure.
            ErrorType.SUCCESS.buildResult(data, json, null, xbase.extra)
        } catch (e: JsonSyntaxException) {
            if (debug) e.printStackTrace()
            // Errors while mapping data are reported as ParseBackError, distinct from the
            // BackFormatError used when the envelope itself cannot be read.
            ErrorType.ParseBackError.buildResult(null, json, e, xbase.extra)
        } catch (e: IllegalStateException) {
            if (debug) e.printStackTrace()
            ErrorType.ParseBackError.buildResult(
                null, json,
                IllegalArgumentException("data结构解析失败", e), xbase.extra
            )
        }
    } else {
        // If interception is on and failInterceptorCall is set and returns a non-null error type,
        // that type replaces the default service error.
        if (isInterceptor) {
            HttpConfig.failInterceptorCall?.invoke(xbase)?.let {
                return it.buildResult(null, json, null, xbase.extra)
            }
        }
        val defaultMsg = "服务异常，请联系技术支持"
        // Code 10000 always shows the generic message instead of the server's one.
        val errorMsg = if (xbase.code != 10000) xbase.message ?: defaultMsg else defaultMsg
        // Example: code 500 with message "x" reports "x"; code 500 with no message, or code 10000,
        // reports defaultMsg.
        ErrorType.BackServiceError(xbase.code, errorMsg).buildResult(
            null, json, null, xbase.extra
        )
    }
}

/**
 * Drains the body once, into memory or into file, and decides success with resp.c() only after
 * reading, so the body is consumed even for a failed response.
 */
private fun readBody(
    resp: Response<*>, body: ResponseBody?, file: File?, errMsg: String
): Tuple2<Any?, String?> {
    // A null body becomes a service error with resp.b() as its code.
    if (body == null) {
        return toTuple(
            ErrorType.BackServiceError(resp.b(), "响应体为空").buildResult(null, null, null, null)
        )
    }
    // body.use closes the body on every exit, including the early return inside the read loop,
    // because use is inline with a finally block.
    val input = body.byteStream()
    val buffer = ByteArray(8192)
    return body.use { if (file == null) {
        // In-memory downloads are capped at 30 MB.
        if (body.contentLength() > 30 * 1024 * 1024) {
            toTuple(
                ErrorType.ERROR().buildResult(
                    null, null,
                    IllegalStateException("字节流过大"), null
                )
            )
        } else {
            val output = ByteArrayOutputStream()
            // contentLength can be -1 when the length is unknown, and that passes the check above.
            // This running count enforces the same 31457280-byte cap during reading, so a chunk
            // that brings the count to 31457281 aborts before it is written.
            var count = 0L
            var read = input.read(buffer)
            while (read != -1) {
                count += read
                if (count > 30 * 1024 * 1024) {
                    return toTuple(
                        ErrorType.ERROR().buildResult(
                            null, null,
                            IllegalStateException("字节流过大"), null
                        )
                    )
                }
                output.write(buffer, 0, read)
                read = input.read(buffer)
            }
            if (resp.c())
                toTuple(ErrorType.SUCCESS.buildResult(output.toByteArray(), null, null, null))
            else serviceErrorTuple(resp, errMsg)
        }
    } else {
        // Missing parent directories are created and any existing file is overwritten; unlike the
        // in-memory path, no size cap applies here.
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { out ->
            var read = input.read(buffer)
            while (read != -1) {
                out.write(buffer, 0, read)
                read = input.read(buffer)
            }
        }
        if (resp.c())
            toTuple(ErrorType.SUCCESS.buildResult(file, null, null, null))
        else {
            // A file written for an unsuccessful response is deleted before the error is returned.
            file.delete()
            serviceErrorTuple(resp, errMsg)
        }
    }
    }
}

/**
 * Uses resp.d() as the message unless it is empty, in which case the caller's errMsg is used.
 */
private fun serviceErrorTuple(resp: Response<*>, errMsg: String): Tuple2<Any?, String?> =
    toTuple(
        ErrorType.BackServiceError(resp.b(), resp.d().ifEmpty { errMsg }).buildResult(
            null, null, null, null
        )
    )

/**
 * Because this when is an expression, SUCCESS and FAIL cover every XResult; success pairs data
 * with an empty message and failure pairs null with the message.
 */
private fun toTuple(result: XResult): Tuple2<Any?, String?> = when (result) {
    is XResult.SUCCESS -> Tuple2(result.data, "")
    is XResult.FAIL -> Tuple2(null, result.msg)
}
