/*
 * Requests a verification code for a phone number through appRepository and turns whatever comes
 * back into one XResult posted to verifyState. A String reply goes through size checks, JSON
 * parsing of message, code, success and extra, and then a success, interceptor or service-error
 * result. A retrofit Response is read as a byte array capped in memory or streamed into
 * targetFile. Most outcomes go into baseResult, and the outer finally posts it. The Response path
 * posts its stream result directly.
 */
package com.tortalix.mmcp.module.login.model

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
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
import com.tortalix.libmmcpcommon.bean.VerifyCodeBean
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.collections.mapOf
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf
import okhttp3.ResponseBody
import retrofit2.Response
import com.google.gson.JsonParser

internal suspend fun LoginViewModel.getVerifyCodeRequest(
    viewModel: IViewModel,
    isInterceptor: Boolean,
    targetFile: File?,
    verifyCodeTel: String
) {
    val body = try {
        appRepository.getVerifyCode(
            mapOf("verifyCodeTel" to verifyCodeTel).toJson())
    } catch (e: Exception) {
        if (viewModel.isDebug()) e.printStackTrace()
        // When the request itself throws, the HttpError result is posted here because the
        // following null makes the elvis return exit before the try whose finally would post
        // baseResult.
        ErrorType.HttpError().buildResult(logInfo = e).apply { verifyState.post(this) }
        null
    }?:return
    // Holds the single outcome of the parsing below; stays null on the paths that post their own
    // result, so nothing is posted twice.
    var baseResult: XResult? = null
    try {
        when (body) {
            is String -> {
                // The checks run in this order: blank, then too large to parse, then big. An
                // oversized body is therefore rejected before the big-data success path is tried.
                if (body.isBlank()) {
                    baseResult = ErrorType.BackFormatError.buildResult(
                        originDataStr = body,
                        logInfo = IllegalArgumentException("返回数据为空")
                    )
                } else if (body.isMemoryOutBigData()) {
                    baseResult = ErrorType.ERROR(message = "数据过大无法解析").buildResult(
                        logInfo = IllegalStateException("服务端返回数据过大！")
                    )
                } else if (body.isBigData()) {
                    // Big payloads skip parsing: the result carries null data and an extra flag,
                    // so consumers must read the raw text from originDataStr.
                    baseResult = ErrorType.SUCCESS.buildResult(
                        null,
                        originDataStr = body,
                        extra = "{\"bigData\":true}"
                    )
                } else {
                    val debug = libMMCPApiIsDebug
                    val status: XBaseResponse
                    var jo: JsonObject?
                    try {
                        // asJsonObject throws IllegalStateException when the text is valid JSON
                        // but not an object, for example a bare array; that case is handled by the
                        // second catch below.
                        jo = JsonParser.parseString(body).asJsonObject
                        // Missing or non-primitive fields fall back to defaults: {"message":"x"}
                        // gives code -1 and success false, so it is treated as a failure. A
                        // non-numeric code primitive makes asInt throw NumberFormatException.
                        status = XBaseResponse(
                            jo?.get("message")?.let { it as? JsonPrimitive }?.asString,
                            jo?.get("code")?.let { it as? JsonPrimitive }?.asInt ?: -1,
                            null,
                            jo?.get("success")?.let { it as? JsonPrimitive }?.asBoolean ?: false,
                            jo?.get("extra")?.let { it as? JsonPrimitive }?.asString
                        )
                    } catch (e: JsonSyntaxException) {
                        if (debug) e.printStackTrace()
                        baseResult = ErrorType.BackFormatError.buildResult(
                            originDataStr = body, logInfo = e
                        )
                        // Returning inside the try still runs the outer finally, which posts the
                        // format error just stored.
                        return
                    } catch (e: IllegalStateException) {
                        if (debug) e.printStackTrace()
                        baseResult = ErrorType.BackFormatError.buildResult(
                            originDataStr = body,
                            logInfo = IllegalArgumentException("返回数据不是JSON对象", e)
                        )
                        return
                    } catch (e: NumberFormatException) {
                        if (debug) e.printStackTrace()
                        baseResult = ErrorType.BackFormatError.buildResult(
                            originDataStr = body, logInfo = e
                        )
                        return
                    }
                    // Only code 0 selects the success path; the parsed success flag is not
                    // consulted here.
                    if (status.code == 0) {
                        try {
                            // jo is non-null here because parsing succeeded or the function
                            // already returned.
                            val dataElement = jo!!.get("data")
                            baseResult = ErrorType.SUCCESS.buildResult(
                                when {
                                    VerifyCodeBean::class.java == String::class.java -> {
                                        if (dataElement == null) null
                                        else if (dataElement is JsonPrimitive) dataElement.asString as VerifyCodeBean
                                        else dataElement.toString() as VerifyCodeBean
                                    }
                                    VerifyCodeBean::class.java == List::class.java -> {
                                        xbaseGson.fromJson<VerifyCodeBean?>(
                                            dataElement,
                                            typeOf<VerifyCodeBean>().javaType
                                        ) as VerifyCodeBean
                                    }
                                    else -> {
                                        // Gson maps the data element onto VerifyCodeBean. A
                                        // missing data field gives null data, and the result is
                                        // still a success.
                                        xbaseGson.fromJson(dataElement, VerifyCodeBean::class.java)
                                    }
                                },
                                originDataStr = body,
                                extra = status.extra
                            )
                        }catch (e: JsonSyntaxException) {
                            if (debug) e.printStackTrace()
                            // A well-formed envelope whose data does not fit the bean becomes
                            // ParseBackError, keeping the raw body and extra for diagnosis.
                            baseResult = ErrorType.ParseBackError.buildResult(
                                originDataStr = body,
                                logInfo = e,
                                extra = status.extra
                            )
                        } catch (e: IllegalStateException) {
                            if (debug) e.printStackTrace()
                            baseResult = ErrorType.ParseBackError.buildResult(
                                originDataStr = body,
                                logInfo = IllegalArgumentException("data结构解析失败", e),
                                extra = status.extra
                            )
                        }
                    } else {
                        val intercept : Boolean?
                        if (isInterceptor) {
                            // When interception is enabled and the configured callback returns an
                            // error type, that type builds the result and intercept becomes true.
                            // A null callback or null return leaves intercept null.
                            intercept = HttpConfig.failInterceptorCall?.invoke(status)
                                ?.let { errore ->
                                    baseResult = errore.buildResult(
                                        originDataStr = body,
                                        extra = status.extra
                                    )
                                    true
                                }
                        }else{ intercept = null }
                        // Without an interceptor result the server code is wrapped as
                        // BackServiceError. Code 10000 always gets the fixed support message; any
                        // other code uses the server message, or that same text when message is
                        // absent.
                        if (intercept != true)
                            baseResult = ErrorType.BackServiceError(
                                status.code,
                                when (status.code) {
                                    10000 -> "服务异常，请联系技术支持"
                                    else -> status.message ?: "服务异常，请联系技术支持"
                                },
                            ).buildResult(originDataStr = body,
                                extra = status.extra
                            )
                    }
                }
            }
            is Response<*> -> {
                // The raw OkHttp response supplies the HTTP code and message. errorBody is used
                // when body is null, so failed responses are still read and closed.
                val rawResponse = body.raw()
                val responseBody = body.body() ?: body.errorBody()
                if (responseBody is ResponseBody) {
                    var ifConti: Exception? = null
                    try {
                        val processingFileBody: ResponseBody? = responseBody
                        (processingFileBody?.run {
                            // Local helper shared by both download branches. It uses the HTTP
                            // status code and replaces an empty status message with a fixed text.
                            fun buildError() = ErrorType.BackServiceError(
                                rawResponse.code,
                                with(rawResponse.message) {
                                    when {
                                        isEmpty() -> "服务数据返回异常"
                                        else -> this
                                    }
                                }).buildResult()
                            when (targetFile) {
                                null -> {
                                    // Downloads kept in memory are capped at 30 MB
                                    when {
                                        // contentLength is -1 when the size is unknown, which
                                        // passes this check; the running total in the loop
                                        // enforces the same cap while reading.
                                        contentLength() > 31457280L -> ErrorType.ERROR().buildResult(
                                            logInfo = IllegalStateException("字节流过大")
                                        )
                                        else -> ByteArrayOutputStream().let { output ->
                                            val inputStream = byteStream()
                                            val buffer = ByteArray(8192)
                                            var total = 0L
                                            var bytesRead: Int
                                            while (inputStream.read(buffer).also {
                                                    bytesRead = it
                                                } != -1
                                            ) {
                                                total += bytesRead
                                                // With 8192-byte reads, 3840 full reads reach
                                                // exactly 31457280 bytes and are allowed; any
                                                // further byte pushes total over the cap and returns
                                                // the error.
                                                if (total > 31457280L) return@let ErrorType.ERROR().buildResult(
                                                    logInfo = IllegalStateException("字节流过大")
                                                )
                                                output.write(buffer, 0, bytesRead)
                                            }
                                            when {
                                                // The body is read fully before the status is
                                                // checked, so an unsuccessful response still
                                                // consumes the stream and then yields buildError.
                                                rawResponse.isSuccessful -> ErrorType.SUCCESS.buildResult(
                                                    output.toByteArray()
                                                )
                                                else -> buildError()
                                            }
                                        }
                                    }
                                }
                                else -> {
                                    // Creates missing parent directories so outputStream can open
                                    // the file.
                                    targetFile.parentFile?.mkdirs()
                                    // The whole stream is copied to disk before the HTTP status is
                                    // examined.
                                    targetFile.outputStream().use { fileOutputStream -> byteStream().copyTo(fileOutputStream) }
                                    when {
                                        // On success the File itself is the result data; otherwise
                                        // the written file is deleted and the status error is
                                        // built.
                                        rawResponse.isSuccessful -> ErrorType.SUCCESS.buildResult(targetFile)
                                        else -> targetFile.apply { delete() }
                                            .let { buildError() }
                                    }
                                }
                            }
                        } ?: ErrorType.BackServiceError(rawResponse.code,"响应体为空").buildResult()
                        ).apply { verifyState.post(this) }
                    } catch (e: Exception) {
                        // Any failure while reading or writing is kept here so the body can be
                        // closed first and the error reported afterwards.
                        ifConti = e
                    } finally {
                        // Closing in finally releases the underlying connection whether the read
                        // succeeded, hit the cap or threw.
                        responseBody.close()
                    }
                    ifConti?.let { e ->
                        if (viewModel.isDebug()) e.printStackTrace()
                        // A stored exception becomes a BackFormatError that the outer finally
                        // posts.
                        baseResult = ErrorType.BackFormatError.buildResult(logInfo = e)
                    }
                } else baseResult = ErrorType.ERROR().buildResult(
                    logInfo = IllegalArgumentException("定义返回数据类型不支持")
                )
            }
            else -> baseResult = ErrorType.ERROR().buildResult(
                logInfo = IllegalArgumentException("定义返回数据类型不支持")
            )
        }
    } finally {
        // Posts whatever result the branches stored, including after the early returns in the
        // parse catches.
        baseResult?.let { verifyState.post(it) }
    }
}
