/*
 * Sends a verification-code check request and turns whatever the repository call returns into one
 * XResult, which it posts to checkVerifyState. A String reply is first screened for being blank or
 * too large. It is then parsed as a JSON envelope, and that envelope's code field picks success or
 * service error. A k0_2 reply carries a raw response body, which is either buffered in memory or
 * streamed to filePath. The request-failure path and the body-streaming path post their own result
 * and return, a null repository result returns without posting anything, and every other path
 * reaches the single post at the end.
 */
package com.tortalix.mmcp.module.login.model

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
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

import okhttp3.ResponseBody

import retrofit2.k0_2

/**
 * isInterceptor lets HttpConfig.failInterceptorCall replace the service-error type. A non-null
 * filePath makes a body reply go to that file instead of memory.
 */
internal suspend fun LoginViewModel.checkVerifyCodeRequest(model: IViewModel, isInterceptor: Boolean, filePath: File?, verifyCode: String, code: String) {
    // The request text is a JSON object such as {"id":"v1","verifyCodeNo":"1234"}. A null result
    // from checkVerifyCode ends the function without posting any state.
    val kResponse: Any = try {
	    JsonObject().also {
            it.addProperty("id", verifyCode)
            it.addProperty("verifyCodeNo", code)
        }.toString().let { appRepository.checkVerifyCode(it) } ?: return
    } catch (e: Exception) {
        if (model.isDebug()) {
            e.printStackTrace()
        }
        // Any exception from building or sending the request becomes an HttpError result, and
        // nothing further runs.
        checkVerifyState.post(ErrorType.HttpError().buildResult(e = e))
        return
    }
    val xResult: XResult = when (kResponse) {
        is String -> if (kResponse.isBlank()) {
            // The size checks come before parsing, so oversized text is never handed to
            // JsonParser.
            ErrorType.BackFormatError.buildResult(originString = kResponse, e = IllegalArgumentException("返回数据为空"))
        } else if (kResponse.isMemoryOutBigData()) {
            ErrorType.ERROR(msg = "数据过大无法解析").buildResult(e = IllegalStateException("服务端返回数据过大！"))
        } else if (kResponse.isBigData()) {
            // Large but accepted text is passed through unparsed as a success with null data and
            // the raw string, marked by the bigData extra.
            ErrorType.SUCCESS.buildResult(originData = null, originString = kResponse, extra = "{\"bigData\":true}")
        } else run {
            val gjson: JsonObject
            // Only primitive fields are read, so a missing or non-primitive code becomes -1 and
            // falls into the service-error branch. asJsonObject throws IllegalStateException for a
            // top-level array or primitive, and asInt throws NumberFormatException for a
            // non-numeric code; each catch returns a BackFormatError out of run.
            val response: XBaseResponse = try {
                gjson = JsonParser.parseString(kResponse).asJsonObject
                XBaseResponse(message = gjson["message"].takeIf { it is JsonPrimitive }?.asString,
                    code = gjson["code"].takeIf { it is JsonPrimitive }?.asInt ?: -1,
                    data = null,
                    success = gjson["success"].takeIf { it is JsonPrimitive }?.asBoolean ?: false,
                    extra = gjson["extra"].takeIf { it is JsonPrimitive }?.asString)
            } catch (jpe: JsonSyntaxException) {
                if (libMMCPApiIsDebug) {
                    jpe.printStackTrace()
                }
                return@run ErrorType.BackFormatError.buildResult(originString = kResponse, e = jpe)
            } catch (ile: IllegalStateException) {
                if (libMMCPApiIsDebug) {
                    ile.printStackTrace()
                }
                return@run ErrorType.BackFormatError.buildResult(originString = kResponse, e = IllegalArgumentException("返回数据不是JSON对象", ile))
            } catch (nfe: NumberFormatException) {
                if (libMMCPApiIsDebug) {
                    nfe.printStackTrace()
                }
                return@run ErrorType.BackFormatError.buildResult(originString = kResponse, e = nfe)
            }
            // Code 0 alone decides success here; the parsed success flag is not consulted.
            if (response.code == 0) {
                try {
					// A JSON null data is treated like an absent one. A primitive is unwrapped to
					// its plain text, e.g. abc rather than "abc", while objects and arrays keep
					// their JSON text.
					val originDataJson = gjson["data"]?.takeIf { !it.isJsonNull }
					ErrorType.SUCCESS.buildResult(originDataJson.run {
						when(this) {
							null -> null
							is JsonPrimitive -> asString
							else -> toString()
						}
					}, kResponse, extra = response.extra)
                } catch (e: JsonSyntaxException) {
                    if (libMMCPApiIsDebug) {
                        e.printStackTrace()
                    }
                    ErrorType.ParseBackError.buildResult(originString = kResponse, e = e, extra = response.extra)
                } catch (e: IllegalStateException) {
                    if (libMMCPApiIsDebug) {
                        e.printStackTrace()
                    }
                    ErrorType.ParseBackError.buildResult(originString = kResponse, e = IllegalArgumentException("data结构解析失败", e), extra = response.extra)
                }
           } else {
                ((if (isInterceptor) HttpConfig.failInterceptorCall?.invoke(response) else null) ?: ErrorType.BackServiceError(
                        code = response.code, msg = if (response.code == 10000) {
                        "服务异常，请联系技术支持"
                    } else {
                        response.message ?: "服务异常，请联系技术支持"
                    })).let {
                    it.buildResult(originString = kResponse, extra = response.extra)
                }
            }
        }
        is k0_2 -> {
            // a supplies the HTTP status code, success flag and message; b is handled only when it
            // is a ResponseBody or null.
            val response = kResponse.a
            val body = kResponse.b
            if (body is ResponseBody?) {
                try {
                    val call: ResponseBody? = body
                    val bodyResult: XResult = run {
                        if (call == null) {
                            return@run ErrorType.BackServiceError(code = response.code, msg = "响应体为空").buildResult()
                        }
                        val inputStream = call.byteStream()
                        val byteCache = ByteArray(8192)
                        val defMsg = "服务数据返回异常"
                        // in-memory download limit: 30 MB
                        val maxByte = 30 * 1024 * 1024
                        if (filePath == null) {
                            // contentLength is -1 when unknown and then passes this check, so the
                            // running count below enforces the 31457280-byte limit on the bytes
                            // actually read.
                            if (call.contentLength() > maxByte) {
                                return@run ErrorType.ERROR().buildResult(e = IllegalStateException("字节流过大"))
                            }
                            var current: Long = 0
                            val outBuffer = ByteArrayOutputStream()
                            while (true) {
                                val read = inputStream.read(byteCache)
                                if (read == -1) {
                                    break
                                }
                                current += read
                                if (current > maxByte) {
                                    return@run ErrorType.ERROR().buildResult(e = IllegalStateException("字节流过大"))
                                }
                                outBuffer.write(byteCache, 0, read)
                            }
                            // The whole body is read before the HTTP status is checked, and an
                            // empty status message is replaced by defMsg.
                            if (response.isSuccessful) {
                                ErrorType.SUCCESS.buildResult(originData = outBuffer.toByteArray())
                            } else {
                                val msg = response.message
                                ErrorType.BackServiceError(code = response.code, msg = if (msg.isEmpty()) defMsg else msg).buildResult()
                            }
                        } else {
                            // Parent directories are created so the file can be opened. The file
                            // is overwritten in 8192-byte chunks with no size limit, and it is
                            // deleted again when the status was not successful.
                            filePath.parentFile?.mkdirs()
                            FileOutputStream(filePath).use { fos ->
                                val len = inputStream.read(byteCache)
                                var writeLen = len
                                while (writeLen != -1) {
                                    fos.write(byteCache, 0, writeLen)
                                    writeLen = inputStream.read(byteCache)
                                }
                            }
                            if (response.isSuccessful) {
                                ErrorType.SUCCESS.buildResult(originData = filePath)
                            } else {
                                filePath.delete()
                                val msg = response.message
                                ErrorType.BackServiceError(code = response.code, msg = if (msg.isEmpty()) defMsg else msg).buildResult()
                            }
                        }
                    }
                    // This branch posts its own result and returns, and the finally clause closes
                    // the body before the return completes.
                    checkVerifyState.post(bodyResult)
                    return
                } catch (e: Exception) {
                    if (model.isDebug()) {
                        e.printStackTrace()
                    }
                    // A read or write failure becomes the value of the when expression and is
                    // posted at the end.
                    ErrorType.BackFormatError.buildResult(e = e)
                } finally {
                    // Runs on every exit from the try, including the early return, so the body is
                    // always released.
                    body?.close()
                }
            } else {
                ErrorType.ERROR().buildResult(e = IllegalArgumentException("定义返回数据类型不支持"))
            }
        }
        else -> ErrorType.ERROR().buildResult(e = IllegalArgumentException("定义返回数据类型不支持"))
    }
    // The single post for every result that did not return earlier.
    checkVerifyState.post(xResult)
}
