/*
 * Sends a speech-recognition request through webModel and turns whatever comes back into one
 * callBack call with a result, an empty header and an error message. A Retrofit Response carrying
 * a ResponseBody is streamed either into memory, capped at MAX_STREAM_SIZE, or into filePath. A
 * String reply is read as a JSON envelope with code, message, success, extra and data, and data is
 * decoded to SpeechCommand when code is 0. Each outcome is built as an XResult and flattened by
 * toTuple. The streaming branch calls callBack itself and yields null, so the final step does not
 * report it a second time.
 */
package com.tortalix.libjsbridge.model

import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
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
import com.google.gson.JsonParser
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf
import okhttp3.ResponseBody
import retrofit2.Response

// Upper bound (30 MB) for a response body that is buffered in memory
private const val MAX_STREAM_SIZE = 31457280L

/**
 * Flattens an XResult into (data, message): FAIL gives null data with its msg, and SUCCESS gives
 * its data with an empty message.
 */
private fun XResult<*>.toTuple() = when (this) {
    is XResult.FAIL -> Tuple2(null, msg)
    is XResult.SUCCESS -> Tuple2(data, "")
}

/**
 * text and userIdRoles go straight to webModel.speechRecognize; every callBack call here passes an
 * empty fileHeader, and isInterceptor only matters for a non-zero code in the String branch.
 */
suspend fun ISpeechDialogModel.speechRecognizeRequest(
    model: IViewModel,
    isInterceptor: Boolean,
    filePath: File?,
    text: String,
    userIdRoles: MutableList<Any>,
    callBack: (sourceResult: Any?, fileHeader: String, error: String?) -> Unit
) {
    // An exception from the request itself is reported as an HttpError and the function returns at
    // once, so the parsing below only ever sees a completed call.
    val apiResult = try {
        webModel.speechRecognize(text, userIdRoles)
    } catch (e: Exception) {
        if (model.isDebug) e.printStackTrace()
        val tuple = ErrorType.HttpError().buildResult(throwable = e).toTuple()
        callBack(tuple.first, "", tuple.second)
        return
    }

    // A null reply becomes an empty string, so it reaches the String branch and is reported there
    // as a blank-data format error.
    val xResult = (apiResult ?: "").let {
        when (it) {
            is Response<*> -> when (it.body()) {
                is ResponseBody? -> try {
                    // The nullable type check above also matches a missing body, so the null case
                    // is handled here rather than falling to the unsupported-type branch.
                    val body = it.body() as ResponseBody?
                    val fileResult: XResult<*> = if (body == null) {
                        ErrorType.BackServiceError(it.code(), "响应体为空").buildResult()
                    } else {
                        val inputStream = body.byteStream()
                        val buffer = ByteArray(8192)
                        val errorTip = "服务数据返回异常"
                        // Without filePath the body is buffered in memory; an unknown length of -1
                        // passes this check, which is why the running total below is checked as
                        // well.
                        if (filePath == null) {
                            if (body.contentLength() > MAX_STREAM_SIZE) {
                                ErrorType.ERROR().buildResult(
                                    throwable = IllegalStateException("字节流过大")
                                )
                            } else {
                                val outputStream = ByteArrayOutputStream()
                                var total = 0L
                                var streamResult: XResult<*>
                                while (true) {
                                    val read = inputStream.read(buffer)
                                    if (read == -1) {
                                        // The HTTP status is only checked once the whole body has
                                        // been read: a success returns the bytes, and an error
                                        // returns BackServiceError with the HTTP message or the
                                        // fallback text.
                                        streamResult = if (it.isSuccessful) {
                                            ErrorType.SUCCESS.buildResult(data = outputStream.toByteArray())
                                        } else {
                                            ErrorType.BackServiceError(
                                                it.code(),
                                                it.message().ifEmpty { errorTip }
                                            ).buildResult()
                                        }
                                        break
                                    }
                                    total += read
                                    // With full 8192-byte reads, 3840 reads give exactly 31457280
                                    // bytes, which still passes; the next read pushes the total
                                    // over the limit, and that chunk is not written.
                                    if (total > MAX_STREAM_SIZE) {
                                        streamResult = ErrorType.ERROR().buildResult(
                                            throwable = IllegalStateException("字节流过大")
                                        )
                                        break
                                    }
                                    outputStream.write(buffer, 0, read)
                                }
                                streamResult
                            }
                        } else {
                            // The file path has no size cap; parent directories are created first,
                            // and if the status is unsuccessful the written file is deleted and a
                            // BackServiceError is returned instead of the file.
                            filePath.parentFile?.mkdirs()
                            FileOutputStream(filePath).use { output ->
                                while (true) {
                                    val read = inputStream.read(buffer)
                                    if (read == -1) break
                                    output.write(buffer, 0, read)
                                }
                            }
                            if (it.isSuccessful) {
                                ErrorType.SUCCESS.buildResult(data = filePath)
                            } else {
                                filePath.delete()
                                ErrorType.BackServiceError(
                                    it.code(),
                                    it.message().ifEmpty { errorTip }
                                ).buildResult()
                            }
                        }
                    }
                    // This branch reports through callBack itself and yields null, so the final
                    // ?.let skips it.
                    val tuple = fileResult.toTuple()
                    callBack(tuple.first, "", tuple.second)
                    null
                } catch (e: Exception) {
                    // An exception while reading or writing becomes BackFormatError, which the
                    // final step reports; the finally block closes the body on every path.
                    if (model.isDebug) e.printStackTrace()
                    ErrorType.BackFormatError.buildResult(
                        throwable = e
                    )
                } finally {
                    (it.body() as? ResponseBody)?.close()
                }

                else -> ErrorType.ERROR().buildResult(
                    throwable = IllegalArgumentException("定义返回数据类型不支持")
                )
            }

            is String -> {
                // The checks run in order: blank text, then too large for memory, then big data,
                // and only then JSON parsing.
                if (it.isBlank()) {
                    ErrorType.BackFormatError.buildResult(
                        requestData = it,
                        throwable = IllegalArgumentException("返回数据为空")
                    )
                } else if (isMemoryOutBigData(it)) {
                    ErrorType.ERROR(message = "数据过大无法解析").buildResult(
                        throwable = IllegalStateException("服务端返回数据过大！")
                    )
                } else if (isBigData(it)) {
                    // Big data is reported as a success with null data, the raw text in
                    // requestData and a bigData flag in extra.
                    ErrorType.SUCCESS.buildResult(
                        data = null,
                        requestData = it,
                        extra = "{\"bigData\":true}"
                    )
                } else {
                    // jsonObject is assigned inside the try, and each catch returns from let, so
                    // it is always initialized when the data block below reads it.
                    lateinit var jsonObject: JsonObject
                    val xbaseResponse = try {
                        jsonObject = JsonParser.parseString(it).asJsonObject
                        // A missing or non-primitive code counts as -1; a primitive that is not a
                        // number, such as "abc", throws NumberFormatException and is caught below.
                        val code = jsonObject["code"]?.run {
                            if (isJsonPrimitive) asInt else -1
                        } ?: -1
                        val message = jsonObject["message"]?.run {
                            if (isJsonPrimitive) asString else null
                        }
                        val success = jsonObject["success"]?.run {
                            if (isJsonPrimitive) asBoolean else false
                        } ?: false
                        val extra = jsonObject["extra"]?.run {
                            if (isJsonPrimitive) asString else null
                        }
                        // data is left null here and is read from jsonObject again only when code
                        // is 0.
                        XBaseResponse(message, code, null, success, extra)
                    } catch (e: JsonParseException) {
                        if (libMMCPApiIsDebug) e.printStackTrace()
                        return@let ErrorType.BackFormatError.buildResult(
                            requestData = it,
                            throwable = e
                        )
                    } catch (e: IllegalStateException) {//返回数据非法（非json对象）
                        // A reply that parses to an array or a primitive has no object form, so
                        // asJsonObject throws IllegalStateException, which is wrapped here with
                        // its own message.
                        if (libMMCPApiIsDebug) e.printStackTrace()
                        return@let ErrorType.BackFormatError.buildResult(
                            requestData = it,
                            throwable = IllegalArgumentException("返回数据不是JSON对象", e)
                        )
                    } catch (e: NumberFormatException) {//转换非法
                        if (libMMCPApiIsDebug) e.printStackTrace()
                        return@let ErrorType.BackFormatError.buildResult(
                            requestData = it,
                            throwable = e
                        )
                    }
                    // Only code 0 leads to decoding; the parsed success flag plays no part in this
                    // choice.
                    if (xbaseResponse.code == 0/*Success*/) {
                        try {
                            val data = jsonObject.get("data")
                            // dataClass is fixed to SpeechCommand, so the when always takes its
                            // else branch and decodes data with xbaseGson.fromJson.
                            val dataClass: Class<*> = SpeechCommand::class.java
                            val command: SpeechCommand? = when (dataClass) {
                                String::class.java -> data?.run {
                                    (if (this is JsonPrimitive) asString else toString()) as SpeechCommand
                                }

                                List::class.java -> xbaseGson.fromJson<Any>(
                                    data,
                                    typeOf<SpeechCommand>().javaType
                                ) as SpeechCommand

                                else -> xbaseGson.fromJson(
                                    data,
                                    SpeechCommand::class.java
                                )
                            }
                            ErrorType.SUCCESS.buildResult(
                                data = command,
                                requestData = it,
                                extra = xbaseResponse.extra
                            )
                        } catch (e: JsonParseException) {
                            if (libMMCPApiIsDebug) e.printStackTrace()
                            // Decoding failures keep the raw text and extra but are reported as
                            // ParseBackError, separate from the envelope's BackFormatError.
                            ErrorType.ParseBackError.buildResult(
                                requestData = it,
                                extra = xbaseResponse.extra,
                                throwable = e
                            )
                        } catch (e: IllegalStateException) {
                            if (libMMCPApiIsDebug) e.printStackTrace()
                            ErrorType.ParseBackError.buildResult(
                                requestData = it,
                                extra = xbaseResponse.extra,
                                throwable = IllegalArgumentException("data结构解析失败", e)
                            )
                        }
                    } else {
                        // With isInterceptor set, HttpConfig.failInterceptorCall may supply the
                        // error type; if it is absent or returns null, a BackServiceError with the
                        // code is used. Code 10000 always gets the fixed support text, even when
                        // the server sends a message, while other codes use the server message and
                        // fall back to that text.
                        val serviceTip = "服务异常，请联系技术支持"
                        ((if (isInterceptor) HttpConfig.failInterceptorCall?.invoke(
                            xbaseResponse
                        ) else null) ?: ErrorType.BackServiceError(
                            xbaseResponse.code,
                            if (xbaseResponse.code != 10000) xbaseResponse.message ?: serviceTip else serviceTip
                        )).buildResult(
                            requestData = it,
                            extra = xbaseResponse.extra
                        )
                    }
                }
            }

            else -> ErrorType.ERROR().buildResult(
                throwable = IllegalArgumentException("定义返回数据类型不支持")
            )

        }
    }

    // A null xResult means the streaming branch has already called callBack.
    xResult?.let { result ->
        val tuple = result.toTuple()
        callBack(tuple.first, "", tuple.second)
    }
}
