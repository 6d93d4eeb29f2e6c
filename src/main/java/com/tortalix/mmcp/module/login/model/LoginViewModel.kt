/*
 * Fetches the server's clock, turns it into an offset from the device clock, saves that offset in
 * shared preferences and posts the outcome to serviceTimeState. The reply may arrive as a raw
 * String or as a Retrofit Response. Each shape is sorted into an XResult through
 * ErrorType.buildResult, and every branch ends in the local onResult helper, which both saves and
 * posts. String replies are parsed as a JSON envelope with code, message, success, extra and data
 * fields. Response bodies are streamed either to the given file or into memory under a 30 MiB cap,
 * and a null reply posts nothing.
 */
package com.tortalix.mmcp.module.login.model

import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.File
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * The class keeps no fields. Callers pass model to choose when stack traces print, isInterceptor
 * to let HttpConfig.failInterceptorCall decide failing codes, and file to send a Response body to
 * disk instead of memory.
 */
open class LoginViewModel {

    /**
     * 查询服务器时间，计算与本地用时间差，并保存差值（带毫秒）
     */
    suspend fun findServiceTime(
        model: IViewModel,
        isInterceptor: Boolean,
        file: File?,
    ) {
        //保存服务时间差（失败时记为0），并发布结果
        fun onResult(result: XResult<Long>) {
            // Only a SUCCESS with non-null data or a FAIL touches the saved offset; a FAIL
            // overwrites any earlier offset with 0L, meaning no correction.
            when (result) {
                is XResult.SUCCESS -> result.data?.let { serviceTime ->
                    val timeDiffer = serviceTime - System.currentTimeMillis()
                    XLog.d("服务时间差：$timeDiffer", LogTag.APP)
                    SharePreferenceUtil.putAsync("SERVICE_TIME_DIFFER", timeDiffer)
                }
                is XResult.FAIL -> SharePreferenceUtil.putAsync("SERVICE_TIME_DIFFER", 0L)
            }
            // Posted for every result passed in, including a SUCCESS whose data is null, after the
            // preference write has been queued.
            serviceTimeState.post(result)
        }

        // Any exception from the request itself becomes an HttpError result, and the method
        // returns so the reply is never inspected.
        val response = try {
            appRepository.findServiceTime()
        } catch (e: Exception) {
            if (model.isDebug()) e.printStackTrace()
            onResult(ErrorType.HttpError().buildResult<Long>(throwable = e))
            return
        }
        // The reply type picks the handling path: null is ignored and posts no result, and any
        // type other than String or Response ends as an unsupported-type ERROR.
        when (response) {
            //无返回数据时不处理
            null -> Unit
            is String -> {
                val backString = response
                // The checks run in order: blank text, text rejected by isMemoryOutBigData, text
                // flagged by isBigData, then full JSON parsing, so flagged text never reaches the
                // parser. The isBigData case gives SUCCESS with null data and extra
                // {"bigData":true}, so no offset is saved for it.
                onResult(when {
                    //返回数据为空
                    backString.isBlank() -> ErrorType.BackFormatError.buildResult<Long>(
                        rawString = backString,
                        throwable = IllegalArgumentException("返回数据为空"),
                    )
                    isMemoryOutBigData(backString) -> ErrorType.ERROR(errorMessage = "数据过大无法解析").buildResult<Long>(
                        throwable = IllegalStateException("服务端返回数据过大！")
                    )
                    isBigData(backString) -> ErrorType.SUCCESS.buildResult<Long>(
                        null, rawString = backString,
                        extra = """{"bigData":true}""")
                    else -> run parse@{
                        // Parse-stage stack traces follow libMMCPApiIsDebug, read once here, while
                        // the request and stream stages use model.isDebug().
                        val upDebug = libMMCPApiIsDebug
                        // Produces the raw JSON object plus an XBaseResponse envelope whose data
                        // stays null. Any parse failure returns from the parse label at once with
                        // a BackFormatError and skips the code check.
                        val (backResponse, baseResponse) = try {
                            //1.解析返回数据
                            val jsonResponse = JsonParser.parseString(backString).asJsonObject
                            // Missing or non-primitive fields fall back to defaults: code becomes
                            // -1, message and extra null, success false. Because -1 is nonzero, a
                            // reply without a code takes the error branch. A primitive code such
                            // as "abc" makes asInt throw NumberFormatException, which is caught
                            // below.
                            val code = jsonResponse["code"]?.run {
                                if (isJsonPrimitive) asInt else -1
                            } ?: -1
                            val message = jsonResponse["message"]?.run {
                                if (isJsonPrimitive) asString else null
                            }
                            val success = jsonResponse["success"]?.run {
                                if (isJsonPrimitive) asBoolean else false
                            } ?: false
                            val extra = jsonResponse["extra"]?.run {
                                if (isJsonPrimitive) asString else null
                            }
                            jsonResponse to XBaseResponse(message, code, null, success, extra)
                        } catch (e: JsonSyntaxException) {
                            if (upDebug) e.printStackTrace()
                            //-------处理返回数据----------
                            //1-2.返回数据本身不是Json结构，返回状态为数据格式错误
                            //------------------
                            return@parse ErrorType.BackFormatError.buildResult<Long>(
                                rawString = backString,
                                throwable = e
                            )
                        } catch (e: IllegalStateException) {
                            // asJsonObject throws this when the text is valid JSON but not an
                            // object, for example [1,2], so the exception is wrapped with a
                            // message saying so.
                            if (upDebug) e.printStackTrace()
                            //-------处理返回数据----------
                            //1-2.返回数据本身不是Json结构，返回状态为数据格式错误
                            //------------------
                            return@parse ErrorType.BackFormatError.buildResult<Long>(
                                rawString = backString,
                                throwable = IllegalArgumentException("返回数据不是JSON对象", e)
                            )
                        } catch (e: NumberFormatException) {
                            if (upDebug) e.printStackTrace()
                            return@parse ErrorType.BackFormatError.buildResult<Long>(
                                rawString = backString,
                                throwable = e
                            )
                        }
                        //2.判断code，0 获取到具体数据，其它code是异常情况
                        //2-1-1.处理code为0的情况
                        if (baseResponse.code == 0) {
                            // Only code 0 counts as success; the parsed success flag is not
                            // consulted. data is read from the raw object because the envelope
                            // does not carry it.
                            try {
                                val data = backResponse["data"]
                                // Asking for java.lang.Long rather than the primitive lets a
                                // missing or JSON-null data come back as null. A numeric data such
                                // as 1700000000000 becomes the server time used in onResult.
                                val dataInfo: Long? = xbaseGson.fromJson(data, Long::class.javaObjectType)
                                //-------处理返回数据----------
                                //1.接收到具体数据，其中data字段返回的数据为null，返回状态为成功，也交给用户处理
                                //-------------------------
                                ErrorType.SUCCESS.buildResult<Long>(dataInfo,
                                    rawString = backString, extra = baseResponse.extra)
                            } catch (e: JsonSyntaxException) {
                                if (upDebug) e.printStackTrace()
                                //-------处理返回数据----------
                                //2.接收到具体数据，但data字段解析错误，返回状态为解析错误
                                //------------------
                                ErrorType.ParseBackError.buildResult<Long>(
                                    rawString = backString,
                                    throwable = e,
                                    extra = baseResponse.extra
                                )
                            } catch (e: IllegalStateException) {
                                // The same IllegalStateException as in parsing, raised here, is
                                // wrapped as a data-structure failure and reported as
                                // ParseBackError, keeping extra.
                                if (upDebug) e.printStackTrace()
                                ErrorType.ParseBackError.buildResult<Long>(
                                    rawString = backString,
                                    throwable = IllegalArgumentException("data结构解析失败", e),
                                    extra = baseResponse.extra
                                )
                            }
                        } else {
                            //2-1-2.处理code不为0的情况，首先交给用户判定
                            val errorType = if (isInterceptor) HttpConfig.failInterceptorCall?.invoke(baseResponse) else null
                            // Only when isInterceptor is true and the hook returns a non-null
                            // ErrorType does that type decide the result. Otherwise, including
                            // when the hook is unset, the generic service error below applies.
                            if (null != errorType) {
                                errorType.buildResult<Long>(rawString = backString,
                                    extra = baseResponse.extra
                                )
                            } else {
                                //服务异常，统一异常错误提示
                                val backErrorMessage =
                                    if (baseResponse.code == 10000) "服务异常，请联系技术支持"
                                    else baseResponse.message ?: "服务异常，请联系技术支持"
                                // Code 10000 always shows the fixed support message, even if the
                                // server sent one; other codes use the server message when
                                // present. For example, code 401 with message "expired" yields
                                // BackServiceError(401, "expired"), while code -1 with no message
                                // gets the fixed text.
                                ErrorType.BackServiceError(baseResponse.code, backErrorMessage).buildResult<Long>(
                                    rawString = backString, extra = baseResponse.extra
                                )
                            }
                        }
                    }
                })
            }
            is Response<*> -> {
                // Only ResponseBody bodies are read; any other body type falls to the
                // unsupported-type result.
                if (response.body() is ResponseBody?) {
                    try {
                        // The nullable type check above also admits a null body, which is reported
                        // next as a BackServiceError carrying the HTTP status code.
                        val body = response.body() as ResponseBody?
                        if (body == null) {
                            onResult(ErrorType.BackServiceError(response.code(), "响应体为空").buildResult<Long>())
                        } else {
                            val inputStream = body.byteStream()
                            val defaultError = "服务数据返回异常"
                            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                            //自定义保存文件
                            if (null != file) {
                                // Parent folders are created first so that opening the output
                                // stream does not fail on a missing directory. The whole body is
                                // copied in DEFAULT_BUFFER_SIZE chunks before the HTTP status is
                                // checked.
                                file.parentFile?.mkdirs()
                                file.outputStream().use { output ->
                                    var bytes = inputStream.read(buffer)
                                    while (bytes != -1) {
                                        output.write(buffer, 0, bytes)
                                        bytes = inputStream.read(buffer)
                                    }
                                }
                                if (response.isSuccessful) {
                                    // The result carries no data, so no time difference is saved.
                                    onResult(ErrorType.SUCCESS.buildResult<Long>())
                                } else {
                                    // On a non-2xx status the error body already written is
                                    // deleted, so the file remains only after a successful
                                    // response.
                                    file.delete()
                                    val backErrorMessage =
                                        if (response.message().isNotEmpty()) response.message()
                                        else defaultError
                                    onResult(ErrorType.BackServiceError(response.code(), backErrorMessage).buildResult<Long>())
                                }
                            } else {
                                //数据过大（超过30MB）
                                if (body.contentLength() > 31457280L) {
                                    onResult(ErrorType.ERROR().buildResult<Long>(
                                        throwable = IllegalStateException("字节流过大"))
                                    )
                                } else {
                                    // 31457280 is 30 × 1024 × 1024. The header length is checked
                                    // first, but contentLength() returns -1 when the length is
                                    // unknown, so the running total below enforces the same cap
                                    // while reading.
                                    val result = ByteArrayOutputStream()
                                    var totalSize = 0L
                                    var bytes = inputStream.read(buffer)
                                    while (bytes != -1) {
                                        totalSize += bytes
                                        // For example, with an unknown length and 8192-byte
                                        // chunks, the read that takes totalSize past 31457280
                                        // posts the error and returns at once; the finally block
                                        // still closes the body.
                                        if (totalSize > 31457280L) {
                                            onResult(ErrorType.ERROR().buildResult<Long>(
                                                throwable = IllegalStateException("字节流过大"))
                                            )
                                            return
                                        }
                                        result.write(buffer, 0, bytes)
                                        bytes = inputStream.read(buffer)
                                    }
                                    // Only the HTTP status decides the result here, and an empty
                                    // message() falls back to the default text.
                                    if (response.isSuccessful) {
                                        onResult(ErrorType.SUCCESS.buildResult<Long>())
                                    } else {
                                        val backErrorMessage =
                                            if (response.message().isNotEmpty()) response.message()
                                            else defaultError
                                        onResult(ErrorType.BackServiceError(response.code(), backErrorMessage).buildResult<Long>())
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Any I/O or file error from the copying above is reported as
                        // BackFormatError, and the finally block closes the body on every path
                        // through the try, including the early return.
                        if (model.isDebug()) e.printStackTrace()
                        onResult(ErrorType.BackFormatError.buildResult<Long>(throwable = e))
                    } finally {
                        (response.body() as? ResponseBody)?.close()
                    }
                } else {
                    // A declared body type other than ResponseBody gets the same unsupported-type
                    // ERROR as an unknown reply type.
                    onResult(ErrorType.ERROR().buildResult<Long>(throwable =
                        IllegalArgumentException("定义返回数据类型不支持"))
                    )
                }
            }
            else -> onResult(ErrorType.ERROR().buildResult<Long>(throwable =
                IllegalArgumentException("定义返回数据类型不支持"))
            )
        }
    }

}
