/*
 * Sends a verification-code check and turns whatever the repository returns into one
 * XResult<String>, which is posted on viewModel.checkVerifyState. The public suspend function
 * builds the JSON request and hands any non-null reply to the private overload. That overload
 * sorts the reply by type. A String is checked for size and then parsed as a
 * code/message/success/extra envelope. A Retrofit Response has its body drained into memory or
 * into uploadFile, and on a successful HTTP status its text is fed back into the same overload.
 */
package com.tortalix.mmcp.module.login.model

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonParseException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import okhttp3.ResponseBody
import retrofit2.Response
import com.google.gson.JsonParser

suspend fun checkVerifyCodeRequest(model:IViewModel, isInterceptor:Boolean, uploadFile: File?, viewModel: LoginViewModel, verifyCode: String, code: String) {
    val result =
        try {
            viewModel.appRepository.checkVerifyCode(
                JsonObject().apply {
                    
                    // The verifyCode argument goes out as the id field and code goes out as
                    // verifyCodeNo.
                    addProperty("id", verifyCode)
                
                    addProperty("verifyCodeNo", code)
                
                }.toString()
            )
        } catch (httpError: Exception) {
            if (model.isDebug) {
                httpError.printStackTrace()
            }
            viewModel.checkVerifyState.post(
                ErrorType.HttpError().buildResult<String>(
                    exception = httpError
                )
            )
            return
        }

    // A null reply returns without posting, so observers of checkVerifyState get no update for
    // that call.
    if (result == null) return
    checkVerifyCodeRequest(result, model, isInterceptor, uploadFile, viewModel)
}

// A raw reply read in full comes back here as its text, so it is parsed as the String reply.
private fun checkVerifyCodeRequest(result: Any, model:IViewModel, isInterceptor:Boolean, uploadFile: File?, viewModel: LoginViewModel) {
    val xResult = when {
        
        // The checks run in order: blank, too large to parse, big-data flag, then the envelope. A
        // reply that meets both size checks is reported as an error rather than flagged as big
        // data.
        result is String -> {
            /**
             * 数据为空返回
             */
            if (result.isBlank()) {
                ErrorType.BackFormatError.buildResult<String>(
                    origin = result,
                    exception = IllegalArgumentException("返回数据为空")
                )
            }
            /**
             * 数据过大，会导致解析失败，直接返回失败
             */
            else if (result.isMemoryOutBigData()) {
                ErrorType.ERROR(msg = "数据过大无法解析").buildResult<String>(
                    exception = IllegalStateException("服务端返回数据过大！")
                )
            }
            /**
             * 直接返回大数据标记
             */
            else if (result.isBigData()) {
                // This is a success with no data; the extra JSON text tells the observer that the
                // payload was flagged as big instead of parsed.
                ErrorType.SUCCESS.buildResult(
                    data = null,
                    origin = result,
                    extra = "{\"bigData\":true}"
                )
            }
            /**
             * 在数据正常的情况下：
             * 1、出错：数据转化为BaseResponse类
             * 2、成功：解析data数据并返回
             */
            else run parseBack@{
                val xBaseResponsePrintLog = libMMCPApiIsDebug
                val result1Q: JsonObject
                val parse: XBaseResponse
                try {
                    // asJsonObject throws IllegalStateException when the text is valid JSON but
                    // not an object, such as an array; the second catch reports that as not a JSON
                    // object.
                    result1Q = JsonParser.parseString(result).asJsonObject
                    parse = XBaseResponse(
                        code = result1Q.get("code")
                            .run { if (this is JsonPrimitive) asInt else -1 },
                        message = result1Q.get("message")
                            .run { if (this is JsonPrimitive) asString else null },
                        success = result1Q.get("success")
                            .run { if (this is JsonPrimitive) asBoolean else false },
                        extra = result1Q.get("extra")
                            .run { if (this is JsonPrimitive) asString else null },
                    )
                } catch (e: JsonParseException) {
                    if (xBaseResponsePrintLog) e.printStackTrace()
                    return@parseBack ErrorType.BackFormatError.buildResult<String>(
                        origin = result,
                        exception = e
                    )
                } catch (e: IllegalStateException) {
                    if (xBaseResponsePrintLog) e.printStackTrace()
                    return@parseBack ErrorType.BackFormatError.buildResult<String>(
                        origin = result,
                        exception = IllegalArgumentException("返回数据不是JSON对象", e)
                    )
                } catch (e: NumberFormatException) {
                    if (xBaseResponsePrintLog) e.printStackTrace()
                    return@parseBack ErrorType.BackFormatError.buildResult<String>(
                        origin = result,
                        exception = e
                    )
                }
                // Success is decided by code alone: only 0 reaches the data branch.
                if (parse.code == 0) {
                    // data结构解析
                    try {
                        // A primitive gives its own string ("abc" not "\"abc\""). An object or
                        // array gives its JSON text. An absent key or a JSON null gives null.
                        val data = when (val element = result1Q.get("data")?.takeIf { !it.isJsonNull }) {
                            null -> null
                            is JsonPrimitive -> element.asString
                            else -> element.toString()
                        }
                        ErrorType.SUCCESS.buildResult(
                            data = data,
                            origin = result,
                            extra = parse.extra
                        )
                    } catch (e: JsonParseException) {
                        if (xBaseResponsePrintLog) e.printStackTrace()
                        ErrorType.ParseBackError.buildResult<String>(
                            origin = result,
                            extra = parse.extra,
                            exception = e
                        )
                    } catch (e: IllegalStateException) {
                        if (xBaseResponsePrintLog) e.printStackTrace()
                        ErrorType.ParseBackError.buildResult<String>(
                            origin = result,
                            extra = parse.extra,
                            exception = IllegalArgumentException("data结构解析失败", e)
                        )
                    }
                } else {
                    // 失败拦截器
                    (if (isInterceptor) {
                        // With isInterceptor set, the global failInterceptorCall may map the
                        // envelope to its own ErrorType. If the interceptor is unset or returns
                        // null, the elvis falls back to BackServiceError. Code 10000 always gets
                        // the fixed support message. Other codes use the server message, or that
                        // same fixed text when message is absent.
                        val type = HttpConfig.failInterceptorCall?.invoke(parse)
                        if (type != null) {
                            type.buildResult<String>(
                                origin = result,
                                extra = parse.extra
                            )
                        } else null
                    } else null)
                        ?: ErrorType.BackServiceError(
                            code = parse.code,
                            msg =
                            if (parse.code == 10000) "服务异常，请联系技术支持" else parse.message ?: "服务异常，请联系技术支持"
                        ).buildResult<String>(
                            origin = result,
                            extra = parse.extra
                        )
                }
            }
        }
        
        result is Response<*> -> {
            // The raw OkHttp response supplies the HTTP status. The body is the success body or,
            // for an error status, the error body.
            val okResponse = result.raw()
            val okResponseBody = result.body() ?: result.errorBody()
            if (okResponseBody is ResponseBody) {
                try {
                    // run is inline, so the plain return statements inside it leave the whole
                    // function, while return@run only sets bodyResult.
                    val bodyResult = okResponseBody?.run {
                        val bis = byteStream()
                        val buff = ByteArray(8192)
                        var length: Int
                        if (uploadFile == null) {
                            // contentLength() is -1 when the length is unknown, which passes this
                            // check. The running count below then enforces the same 30 MiB limit,
                            // 31,457,280 bytes, while reading.
                            if (contentLength() > 30 * 1024 * 1024) {
                                ErrorType.ERROR().buildResult<String>(
                                    exception = IllegalStateException("字节流过大")
                                )
                            } else {
                                val fos = ByteArrayOutputStream()
                                var len = 0L
                                while (bis.read(buff).also { length = it } != -1) {
                                    len += length
                                    // Reading stops as soon as the total passes the limit. For
                                    // example, a body without a length stops at 31,457,281 bytes
                                    // and yields this error instead of the text.
                                    if (len > 30 * 1024 * 1024) {
                                        return@run ErrorType.ERROR().buildResult<String>(
                                            exception = IllegalStateException("字节流过大")
                                        )
                                    }
                                    fos.write(buff, 0, length)
                                }
                                if (okResponse.isSuccessful) {
                                    // A successful status re-enters the String branch with the
                                    // UTF-8 text. That branch posts the result itself, so this
                                    // returns at once.
                                    return checkVerifyCodeRequest(String(fos.toByteArray(), Charsets.UTF_8), model, isInterceptor, uploadFile, viewModel)
                                } else {
                                    // For an error status the body is drained but never parsed. An
                                    // empty reason phrase falls back to the default message.
                                    ErrorType.BackServiceError(
                                        okResponse.code,
                                        okResponse.message.run { ifEmpty { null } } ?: "服务数据返回异常"
                                    ).buildResult<String>()
                                }
                            }
                        } else {
                            // The body streams to uploadFile instead of memory, so no size limit
                            // applies on this path. Parent folders are created first so that
                            // FileOutputStream can open the file.
                            uploadFile.parentFile?.mkdirs()
                            FileOutputStream(uploadFile).use {
                                while (bis.read(buff).also { length = it } != -1) {
                                    it.write(buff, 0, length)
                                }
                            }
                            if (okResponse.isSuccessful) {
                                // The saved file is read back and parsed like any String reply. On
                                // an error status the file is deleted before the error is built.
                                return checkVerifyCodeRequest(uploadFile.readText(Charsets.UTF_8), model, isInterceptor, uploadFile, viewModel)
                            } else {
                                uploadFile.delete()
                                ErrorType.BackServiceError(
                                    okResponse.code,
                                    okResponse.message.run { ifEmpty { null } } ?: "服务数据返回异常"
                                ).buildResult<String>()
                            }
                        }
                    } ?: ErrorType.BackServiceError(
                        okResponse.code, "响应体为空"
                    ).buildResult<String>()
                    // Posts what the block produced, including the empty-body error from the
                    // elvis; the cast only fixes the generic type.
                    viewModel.checkVerifyState.post(bodyResult as XResult<String>)
                    return
                } catch (httpError: Exception) {
                    if (model.isDebug) {
                        httpError.printStackTrace()
                    }
                    // Any failure while reading or writing the body becomes BackFormatError. This
                    // value becomes the branch's result and is posted by the final line.
                    ErrorType.BackFormatError.buildResult<String>(
                        exception = httpError
                    )
                } finally {
                    // Runs on every exit, including the early returns inside run, so the body is
                    // closed on each path.
                    okResponseBody.close()
                }
            } else ErrorType.ERROR().buildResult<String>(
                exception = IllegalArgumentException("定义返回数据类型不支持")
            )
        }
        
        else -> ErrorType.ERROR().buildResult<String>(
            exception = IllegalArgumentException("定义返回数据类型不支持")
        )
    }
        // This is the single post point for the String branch, body read failures and unsupported
        // reply types.
        viewModel.checkVerifyState.post(xResult as XResult<String>)
}
