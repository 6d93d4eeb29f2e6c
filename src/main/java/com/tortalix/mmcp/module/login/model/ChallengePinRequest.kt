/*
 * Sends the PIN-challenge request through appRepository.caCodeLogin and turns whatever comes back
 * into an XResult. A String reply is checked, parsed as a JSON object with a
 * code/success/message/extra header, and its data is converted to LoginBean when code is 0. A
 * retrofit Response is streamed into memory or into filePath, and its text is passed to
 * parseLoginBody. Every result ends in the same dispatch: FAIL goes to baseInfoState.postFail and
 * SUCCESS goes to saveToken.
 */
package com.tortalix.mmcp.module.login.model

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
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
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * isInterceptor lets HttpConfig.failInterceptorCall supply its own result for a non-zero code. A
 * non-null filePath streams a Response to disk with no size cap instead of buffering it in memory.
 * model.isDebug only controls whether stack traces are printed.
 */
suspend fun LoginViewModel.challengePinRequest(
    model: IViewModel,
    isInterceptor: Boolean, filePath: File?,
) {
    // Any exception from the request itself becomes an HttpError result, which is dispatched here
    // before the function returns, so the parsing below never sees a failed call.
    val quest = try {
        appRepository.caCodeLogin(
            mapOf(
                "empNo" to msspIdBean?.empNo.nullTOEmpty(),
                "deviceType" to "1",
                "manufacturer" to "2",
            ).toJson()
        )
    } catch (e: Exception) {
        if (model.isDebug) {
            e.printStackTrace()
        }
        val result = ErrorType.HttpError().buildResult(exception = e)
        //回调
        when (result) {
            is XResult.FAIL -> baseInfoState.postFail(result)
            is XResult.SUCCESS -> saveToken(result)
        }
        return
    }
    // A null reply returns silently: neither postFail nor saveToken runs.
    if (quest == null) return
    // run lets each branch leave early with return@run and a built XResult, which the single
    // dispatch at the end handles.
    val backResutl = run {
        when (quest) {
            is String -> {
                if (quest.isBlank()) {
                    //返回空返回
                    return@run ErrorType.BackFormatError.buildResult(
                        backStream = quest,
                        exception = IllegalArgumentException("返回数据为空"),
                    )
                }
                //返回值不为空
                if (isMemoryOutBigData(quest)) {
                    //数据量过大，无法解析
                    return@run ErrorType.ERROR(message = "数据过大无法解析")
                        .buildResult(exception = IllegalStateException("服务端返回数据过大！"))
                }
                // This check runs after isMemoryOutBigData, so a reply that matches both is
                // reported as an error. A big-data reply succeeds with null data, the raw text in
                // backStream and a bigData flag in extra.
                if (isBigData(quest)) {
                    return@run ErrorType.SUCCESS.buildResult(
                        data = null,
                        backStream = quest,
                        extra = "{\"bigData\":true}",
                    )
                }
                //符合结构的JSON公式
                var jsonBean: Any? = null
                // dataJson is a val assigned inside the try. This compiles because every catch
                // returns, so later code only runs once dataJson and xresp are both set.
                val dataJson: JsonObject
                var xresp: XBaseResponse<*>
                val libDebug = libMMCPApiIsDebug
                //判断返回的JSON结果集合
                try {
                    // parseString throws JsonSyntaxException on malformed text, and asJsonObject
                    // throws IllegalStateException when the root is not an object. asInt throws
                    // NumberFormatException when code is a non-numeric primitive, and each of
                    // these maps to one catch below.
                    dataJson = JsonParser.parseString(quest).asJsonObject
                    xresp = dataJson.let {
                        // Each header field has a default when q yields null or a non-primitive:
                        // code -1, success false, message and extra null. Since -1 is non-zero,
                        // such a reply takes the failure path.
                        XBaseResponse<Any>(
                            code = it.q("code")?.takeIf { it is JsonPrimitive }?.asInt ?: -1,
                            success = it.q("success")?.takeIf { it is JsonPrimitive }?.a() ?: false,
                            message = it.q("message")?.takeIf { it is JsonPrimitive }?.asString,
                            extra = it.q("extra")?.takeIf { it is JsonPrimitive }?.asString,
                            data = null,
                        )
                    }
                } catch (e: JsonSyntaxException) {
                    if (libDebug) {
                        e.printStackTrace()
                    }
                    //未按要求结构封装的JSON或字符串
                    return@run ErrorType.BackFormatError.buildResult(backStream = quest, exception = e)
                } catch (e: IllegalStateException) {
                    if (libDebug) {
                        e.printStackTrace()
                    }
                    //纯字符串返回
                    return@run ErrorType.BackFormatError.buildResult(
                        backStream = quest,
                        exception = IllegalArgumentException(
                            "返回数据不是JSON对象",
                            e
                        )
                    )
                } catch (e: NumberFormatException) {
                    if (libDebug) {
                        e.printStackTrace()
                    }
                    //纯基本数字类型
                    return@run ErrorType.BackFormatError.buildResult(backStream = quest, exception = e)
                }

                //返回成功
                if (xresp.code == 0) {
                    // Only code 0 counts as success, whatever the success field says. The data
                    // element becomes jsonBean and is returned with the raw text and extra.
                    try {
                        val bData = dataJson.q("data")
                        jsonBean = when (LoginBean::class.java) {
                            String::class.java -> bData?.let {
                                if (it is JsonPrimitive) {
                                    it.asString
                                } else {
                                    //JSON对象，原样返回
                                    it.toString()
                                }
                            }
                            List::class.java -> xbaseGson.d(
                                bData,
                                typeOf<LoginBean>().javaType,
                            )
                            else -> xbaseGson.c(
                                bData,
                                LoginBean::class.java,
                            )
                        }
                        return@run ErrorType.SUCCESS.buildResult(
                            data = jsonBean,
                            backStream = quest,
                            extra = xresp.extra
                        )
                    } catch (e: JsonSyntaxException) {//JSON解析异常
                        if (libDebug) {
                            e.printStackTrace()
                        }
                        // A data element that cannot be converted yields ParseBackError. extra is
                        // kept, and an IllegalStateException is wrapped with a message that names
                        // the data structure.
                        return@run ErrorType.ParseBackError.buildResult(
                            exception = e,
                            backStream = quest,
                            extra = xresp.extra
                        )
                    } catch (e: IllegalStateException) {//JSON解析类型错误
                        if (libDebug) {
                            e.printStackTrace()
                        }
                        return@run ErrorType.ParseBackError.buildResult(
                            exception = IllegalArgumentException(
                                "data结构解析失败",
                                e
                            ),
                            backStream = quest,
                            extra = xresp.extra,
                        )
                    }

                }
                //返回失败
                if (isInterceptor) {
                    //服务端失败拦截
                    (HttpConfig.failInterceptorCall?.invoke(xresp)
                        ?.also { jsonBean = it })?.let {
                            // A non-null interceptor value replaces the generic service error.
                            // Otherwise BackServiceError carries the server code: 10000 always
                            // gets the fixed text, and other codes use the server message when
                            // there is one (code 500 with a null message also gets the fixed
                            // text).
                            return@run it.buildResult(
                                backStream = quest,
                                extra = xresp.extra,
                            )
                        }
                }
                //根据异常类型匹配错误码
                ErrorType.BackServiceError(
                    code = xresp.code,
                    message = if (xresp.code != 10000) {
                        //非固定异常
                        xresp.message ?: "服务异常，请联系技术支持"
                    } else {
                        "服务异常，请联系技术支持"
                    },
                ).buildResult(
                    backStream = quest,
                    extra = xresp.extra,
                )
            }

            /**
             * 文件流下载处理
             */
            is Response<*> -> {
                // Retrofit's body() is null for unsuccessful responses, so errorBody() is read
                // instead. Success is decided later from raw().isSuccessful.
                if ((quest.body() ?: quest.errorBody()) is ResponseBody) {
                    try {
                        val streamResult = ((quest.body() ?: quest.errorBody()) as ResponseBody).let { body ->
                            //返回文件流的处理方案
                            val input = body.byteStream()
                            val buffer = ByteArray(8192)
                            var downloadedBytes: Long = 0
                            val errorMessage = "服务数据返回异常"
                            return@let if (filePath == null) {
                                val outputStream = ByteArrayOutputStream()
                                // The cap is 30 MiB, which is 31,457,280 bytes. contentLength() is
                                // -1 when the length is unknown and then passes, so the running
                                // count enforces the cap. With full 8192-byte reads, 3840 reads
                                // reach exactly the limit and are accepted, and one more byte
                                // fails.
                                val maxParsedBytes = 1024L * 1024 * 30
                                val totalBytes = body.contentLength()
                                if (totalBytes > maxParsedBytes) {
                                    return@let ErrorType.ERROR().buildResult(
                                        exception = IllegalStateException("字节流过大"),
                                    )
                                }
                                var bytesRead: Int
                                while (input.read(buffer).also { bytesRead = it } != -1) {
                                    downloadedBytes += bytesRead

                                    if (downloadedBytes > maxParsedBytes) {
                                        return@let ErrorType.ERROR().buildResult(
                                            exception = IllegalStateException("字节流过大"),
                                        )
                                    }
                                    outputStream.write(
                                        buffer,
                                        0,
                                        bytesRead,
                                    )
                                }
                                // The body is fully read before the status is checked. An error
                                // becomes BackServiceError with the HTTP code, and with
                                // errorMessage when the HTTP message is empty.
                                if (quest.raw().isSuccessful) {
                                    //成功
                                    parseLoginBody(String(outputStream.toByteArray(), Charsets.UTF_8), isInterceptor)
                                } else {
                                    //服务端报错
                                    ErrorType.BackServiceError(
                                        code = quest.raw().code,
                                        message = quest.raw().message.ifEmpty { errorMessage },
                                    ).buildResult()
                                }
                            } else {
                                // Parent directories are created first, because FileOutputStream
                                // fails when the directory does not exist.
                                val parentFile = filePath.parentFile
                                parentFile?.mkdirs()
                                FileOutputStream(filePath).use { outputStream ->
                                    var bytesRead: Int
                                    while (input.read(buffer).also { bytesRead = it } != -1) {
                                        outputStream.write(
                                            buffer,
                                            0,
                                            bytesRead,
                                        )
                                    }
                                }
                                // On success the file is read back as UTF-8 for parseLoginBody. On
                                // an HTTP error the written file is deleted, so no error body
                                // stays on disk.
                                if (quest.raw().isSuccessful) {
                                    //成功
                                    parseLoginBody(filePath.readText(Charsets.UTF_8), isInterceptor)
                                } else {
                                    //服务端报错
                                    filePath.delete()
                                    ErrorType.BackServiceError(
                                        code = quest.raw().code,
                                        message = quest.raw().message.ifEmpty { errorMessage },
                                    ).buildResult()
                                }
                            }
                        }
                        //回调
                        when (streamResult) {
                            is XResult.FAIL -> baseInfoState.postFail(streamResult)
                            is XResult.SUCCESS -> saveToken(streamResult)
                        }
                        // Stream results are dispatched above, so returning here keeps the final
                        // dispatch from running a second time.
                        return
                    } catch (e: Exception) {
                        if (model.isDebug) {
                            e.printStackTrace()
                        }
                        // Any read, write or parse failure becomes a BackFormatError dispatched at
                        // the end. finally closes the body on every exit, including the size-limit
                        // returns.
                        return@run ErrorType.BackFormatError.buildResult(exception = e)
                    } finally {
                        ((quest.body() ?: quest.errorBody()) as? ResponseBody)?.close()
                    }
                } else {
                    // Reached when neither body() nor errorBody() is a ResponseBody.
                    return@run ErrorType.ERROR().buildResult(
                        exception = IllegalArgumentException("定义返回数据类型不支持"),
                    )
                }
            }
            else -> {
                //其它类型
                return@run ErrorType.ERROR().buildResult(
                    exception = IllegalArgumentException("定义返回数据类型不支持"),
                )
            }
        }
    }
    //回调
    when (backResutl) {
        is XResult.FAIL -> baseInfoState.postFail(backResutl)
        is XResult.SUCCESS -> saveToken(backResutl)
    }
}
