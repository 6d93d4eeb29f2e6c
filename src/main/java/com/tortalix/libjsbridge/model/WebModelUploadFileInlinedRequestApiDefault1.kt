/*
 * Uploads multipart parts through the web model's repository and reports the outcome as a pair of
 * the caller's key and a URL taken from the reply. invokeSuspend makes the request and routes its
 * result by type: a String reply goes through resultString, which checks its size and unpacks a
 * code/message/data envelope, while a raw ResponseBody is copied either into memory or into
 * filePath. Every branch that builds an XResult ends in finishStage2, which reduces it through
 * resultToTuple to (key, url or null) and posts it to webModel.uploadResultState. The class keeps
 * no mutable state beyond its constructor inputs.
 */
package com.tortalix.libjsbridge.model

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.Tuple2
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.getJsonObjectOrNull
import com.tortalix.libbase.base.util.getStringOrDefault
import com.tortalix.libjsbridge.util.isWrapBody
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.google.gson.JsonParser

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response

/**
 * A null filePath makes a ResponseBody reply be buffered in memory, and a non-null one makes it be
 * written to that file; key is passed back unchanged in every posted pair.
 */
internal class WebModelUploadFileInlinedRequestApiDefault1(
    private val viewModel: IViewModel,
    private val isInterceptor: Boolean,
    private val filePath: File?,
    private val webModel: WebModel,
    private val fileS: Map<String, RequestBody>,
    private val url: String,
    private val listener: ((Long, Long) -> Unit)?,
    private val key: String
) {
    /**
     * Reduces any result to (key, url), using null for the url whenever the result failed or its
     * data cannot be read as a JSON object.
     */
    private fun resultToTuple(result: XResult<*>): Tuple2<String, String?> =
        when (result) {
            is XResult.FAIL -> {
                Tuple2(key, null)
            }
            is XResult.SUCCESS -> {
                try {
                    // The cast and the parse both throw for data that is not a String holding a
                    // JSON object, and the catch below turns that into a null url.
                    val jsonObject = (result.data as String).let {
                        JsonParser.parseString(it).asJsonObject
                    }
                    // With a wrapped body, {"data":{"url":"a"}} yields "a"; if data has no url, or
                    // the body is not wrapped, the top-level "url" is read instead, as in
                    // {"url":"b"} giving "b".
                    Tuple2(key, (result.isWrapBody() && jsonObject.has("data")
                            && jsonObject.getJsonObjectOrNull("data")?.has("url") == true).let {
                        if (it) {
                            jsonObject.getJsonObjectOrNull("data")?.getStringOrDefault("url") ?: ""
                        } else {
                            jsonObject.getStringOrDefault("url")
                        }
                    })
                } catch (e: Exception) {
                    Tuple2(key, null)
                }
            }
        }

    /**
     * Runs one upload and posts exactly one result through finishStage2, except when the
     * repository returns null, in which case nothing is posted.
     */
    suspend fun invokeSuspend() {
        val requestResult = try {
            webModel.repository.uploadFile(
                fileS,
                url.y("/"),
                listener
            )
        } catch (e: Exception) {
            if (viewModel.isDebug) {
                e.printStackTrace()
            }
            // Network and other call failures are reported as HttpError carrying the thrown
            // exception.
            finishStage2(
                ErrorType.HttpError().buildResult(throwable = e)
            )
            // The return is required because this catch has no value to give requestResult.
            return
        }
        // A null reply ends the call silently, so observers of uploadResultState receive nothing
        // for it.
        if (requestResult == null) {
            return
        }
        when {
            requestResult is kotlin.String -> {
                finishStage2(resultString(requestResult))
            }
            // Only a Retrofit Response whose body is a raw ResponseBody is streamed; any other
            // reply type falls through to the unsupported-type error below.
            requestResult is Response<*> && requestResult.body() is ResponseBody -> {
                try {
                    finishStage2(
                        run {
                            val responseBody = requestResult.body() as ResponseBody?
                                ?: return@run ErrorType.BackServiceError(
                                    requestResult.code(),
                                    "响应体为空"
                                ).buildResult()
                            val inputStream: InputStream = responseBody.byteStream()
                            val buffer = ByteArray(8192)
                            // Without a target file the whole body is kept in memory, so a size
                            // cap applies.
                            if (filePath == null) {
                                // In-memory downloads are capped at 30 MiB
                                val outputStream = with(responseBody.contentLength()) {
                                    // The cap is 31,457,280 bytes. OkHttp reports -1 for an
                                    // unknown length, which passes this check, so the byte count
                                    // in the loop below enforces the same cap.
                                    if (this > 1024 * 1024 * 30) {
                                        return@run ErrorType.ERROR()
                                            .buildResult(throwable = IllegalStateException("字节流过大"))
                                    }
                                    ByteArrayOutputStream()
                                }
                                with(requestResult) {
                                    with(outputStream) {
                                        var rawSize = 0L
                                        while (true) {
                                            val bytes = inputStream.read(buffer)
                                            if (bytes == -1) {
                                                break
                                            }
                                            rawSize += bytes
                                            // The limit is checked before the write, so the buffer
                                            // never grows past the cap.
                                            if (rawSize > 1024 * 1024 * 30) {
                                                return@run ErrorType.ERROR().buildResult(
                                                    throwable = IllegalStateException("字节流过大")
                                                )
                                            }
                                            write(buffer, 0, bytes)
                                        }
                                        // The body is read in full before the HTTP status is
                                        // checked, and a successful result carries the collected
                                        // bytes as a ByteArray.
                                        if (isSuccessful) {
                                            ErrorType.SUCCESS.buildResult(data = toByteArray())
                                        } else {
                                            ErrorType.BackServiceError(
                                                code(),
                                                message().ifEmpty {
                                                    "服务数据返回异常"
                                                }
                                            ).buildResult()
                                        }
                                    }
                                }
                            } else {
                                // Missing parent directories are created so that opening the
                                // output stream does not fail on a fresh path.
                                filePath.parentFile?.apply {
                                    mkdirs()
                                }
                                // use closes the file even if a read or write throws, and the
                                // exception then reaches the BackFormatError handler below.
                                FileOutputStream(filePath).use { outputStream: FileOutputStream ->
                                    while (true) {
                                        val bytes = inputStream.read(buffer)
                                        if (bytes == -1) {
                                            break
                                        }
                                        outputStream.write(buffer, 0, bytes)
                                    }
                                }
                                requestResult.let { resultU ->
                                    if (resultU.isSuccessful) {
                                        ErrorType.SUCCESS.buildResult(data = filePath)
                                    } else {
                                        // On an HTTP error the file holds the error body, so it is
                                        // deleted before reporting BackServiceError.
                                        filePath.delete()
                                        ErrorType.BackServiceError(
                                            resultU.code(),
                                            resultU.message().ifEmpty {
                                                "服务数据返回异常"
                                            }
                                        ).buildResult()
                                    }
                                }
                            }
                        }
                    )
                } catch (e: Exception) {
                    if (viewModel.isDebug) {
                        e.printStackTrace()
                    }
                    // Any exception raised while copying the stream, including I/O failures, is
                    // reported as a format error; the finally block still closes the body.
                    finishStage2(
                        ErrorType.BackFormatError.buildResult(throwable = e)
                    )
                } finally {
                    (requestResult.body() as ResponseBody?)?.close()
                }
            }
            else -> finishStage2(
                ErrorType.ERROR().buildResult(
                    throwable = IllegalArgumentException("定义返回数据类型不支持")
                )
            )
        }
    }

    /**
     * Turns a text reply into an XResult by checking its size and then reading the JSON envelope's
     * code, message, success, extra and data fields.
     */
    private fun resultString(resultString: String): XResult<*> {
        return if (resultString.isBlank()) {
            ErrorType.BackFormatError.buildResult(
                origin = resultString,
                throwable = IllegalArgumentException("返回数据为空")
            )
        } else if (resultString.isMemoryOutBigData()) {
            // The memory-limit check must run before the isBigData check, because a reply too
            // large to handle fails outright instead of being passed on as big data.
            ErrorType.ERROR(msg = "数据过大无法解析").buildResult(
                throwable = IllegalStateException("服务端返回数据过大！")
            )
        } else if (resultString.isBigData()) {
            // Big data succeeds without parsing: data is null, and the flag in extra together with
            // origin lets the caller handle the raw text.
            ErrorType.SUCCESS.buildResult(
                data = null,
                origin = resultString,
                extra = """{"bigData":true}"""
            )
        } else {
            val isDebug = libMMCPApiIsDebug
            val jsonObject: JsonObject
            val respWarp: XBaseResponse
            try {
                jsonObject = JsonParser.parseString(resultString).asJsonObject
                // A missing or non-primitive code becomes -1 and a missing success becomes false,
                // so a reply such as {} parses but counts as a service error.
                respWarp = XBaseResponse(
                    jsonObject.get("message")?.let { if (it.isJsonPrimitive) it.asString else null },
                    jsonObject.get("code")?.let { if (it.isJsonPrimitive) it.asInt else -1 } ?: -1,
                    null,
                    jsonObject.get("success")?.let { if (it.isJsonPrimitive) it.asBoolean else false } ?: false,
                    jsonObject.get("extra")?.let { if (it.isJsonPrimitive) it.asString else null }
                )
            } catch (e: JsonSyntaxException) {
                if (isDebug) {
                    e.printStackTrace()
                }
                return ErrorType.BackFormatError.buildResult(origin = resultString, throwable = e)
            } catch (e: IllegalStateException) {
                if (isDebug) {
                    e.printStackTrace()
                }
                return ErrorType.BackFormatError.buildResult(
                    origin = resultString,
                    throwable = IllegalArgumentException("返回数据不是JSON对象", e)
                )
            } catch (e: NumberFormatException) {
                if (isDebug) {
                    e.printStackTrace()
                }
                return ErrorType.BackFormatError.buildResult(origin = resultString, throwable = e)
            }
            // Success depends only on code being 0; the success field is parsed but not used in
            // this decision.
            if (respWarp.code == 0) {
                try {
                    val data = jsonObject.get("data")
                    ErrorType.SUCCESS.buildResult(
                        data = if (data == null || data.isJsonNull) {
                            null
                        } else if (data is JsonPrimitive) {
                            data.asString as String
                        } else {
                            data.toString()
                        },
                        origin = resultString,
                        extra = respWarp.extra
                    )
                } catch (e: JsonSyntaxException) {
                    if (isDebug) {
                        e.printStackTrace()
                    }
                    ErrorType.ParseBackError.buildResult(
                        origin = resultString,
                        throwable = e,
                        extra = respWarp.extra
                    )
                } catch (e: IllegalStateException) {
                    if (isDebug) {
                        e.printStackTrace()
                    }
                    ErrorType.ParseBackError.buildResult(
                        origin = resultString,
                        throwable = IllegalArgumentException("data结构解析失败", e),
                        extra = respWarp.extra
                    )
                }
            } else {
                (if (isInterceptor) {
                    // With interception on, a non-null result from the global fail hook replaces
                    // the default error; a null from the hook, or a missing hook, falls back to
                    // BackServiceError.
                    HttpConfig.failInterceptorCall?.let {
                        it(respWarp)?.buildResult(origin = resultString, extra = respWarp.extra)
                    }
                } else {
                    null
                }) ?: ErrorType.BackServiceError(
                    respWarp.code,
                    if (respWarp.code != 10000) {
                        respWarp.message ?: "服务异常，请联系技术支持"
                    } else {
                        "服务异常，请联系技术支持"
                    }
                ).buildResult(origin = resultString, extra = respWarp.extra)
            }
        }
    }

    private fun finishStage2(result: XResult<*>) {
        // Each result is posted as a success value to the state holder, and failures are told
        // apart only by the null url in the pair.
        webModel.uploadResultState.postSuccess(resultToTuple(result))
    }
}
