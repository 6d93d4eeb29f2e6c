/*
 * Sends a password-reset request built from the current account id and the old and new passwords,
 * then turns whatever the repository returns into one XResult posted to resetPwdState. If the call
 * throws, an HTTP error is posted and the function stops. A String reply is size-checked and then
 * parsed as a JSON envelope whose code picks success, an interceptor error or a service error. A
 * Retrofit Response is either read into memory under a 30 MB cap or streamed to filePath when one
 * is given, and its body is closed afterwards.
 */
package com.tortalix.mmcp.module.login.model

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import java.io.ByteArrayOutputStream
import java.io.File
import com.google.gson.JsonParser
import okhttp3.ResponseBody
import retrofit2.Response

suspend fun LoginViewModel.resetPwdNewRequest( viewModel: IViewModel, isInterceptor: Boolean, filePath: File?, originLoginPassword: String, loginPassword: String) {
    // A null here ends the function through the elvis return below. Only the exception path posts
    // anything first, so a repository that simply returns null leaves resetPwdState untouched.
    val backData = try {
        appRepository.resetPwdNew(
            JsonObject().apply {
                // With no current account, or no accountId, the id is sent as whatever nullTOEmpty
                // yields rather than being left out of the body.
                addProperty("accountId", appRepository.account?.accountId.nullTOEmpty())
                addProperty("orignalLoginPassword", originLoginPassword)
                addProperty("loginPassword", loginPassword)

            }.toString()
        )
    } catch (e: Exception) {
        if (viewModel.isDebug) {
            e.printStackTrace()
        }
        resetPwdState.post(ErrorType.HttpError().buildResult<String>(exception = e))
        null
    } ?: return

    // Every branch of this when must evaluate to an XResult<String>, because the single post wraps
    // them all; the file branch is the one exception, posting on its own and returning.
    resetPwdState.post(when (backData) {
        is String -> backData.takeUnless { it.isBlank() }?.let { strData ->
            when {
                // The oversize check runs before isBigData, so a reply that both helpers flag
                // becomes an error rather than a big-data success.
                strData.isMemoryOutBigData() -> ErrorType.ERROR(msg = "数据过大无法解析")
                    .buildResult<String>( exception = IllegalStateException("服务端返回数据过大！"))
                // Big data skips JSON parsing entirely: the raw text goes out as the origin, with
                // no data value and a bigData marker in extra.
                strData.isBigData() -> ErrorType.SUCCESS.buildResult<String>(null, strData, extra = """{"bigData":true}""")
                else -> run parse@{
                    val isDebug = libMMCPApiIsDebug
                    val jsonObject: JsonObject
                    val response: XBaseResponse
                    try {
                        // Three input faults are handled by the catches below: malformed text
                        // throws JsonSyntaxException, valid JSON that is not an object throws
                        // IllegalStateException from asJsonObject, and a non-numeric code such as
                        // "abc" throws NumberFormatException from asInt.
                        jsonObject = JsonParser.parseString(strData).asJsonObject
                        // A missing or non-primitive code becomes -1, which then falls into the
                        // service-error branch.
                        val code = (jsonObject.get("code") as? JsonPrimitive)?.asInt ?: -1
                        val message = (jsonObject.get("message") as? JsonPrimitive)?.asString
                        // The success flag is stored in the response, but only code decides the
                        // outcome below.
                        val success = (jsonObject.get("success") as? JsonPrimitive)?.asBoolean ?: false
                        val extra = (jsonObject.get("extra") as? JsonPrimitive)?.asString
                        response = XBaseResponse(message, code, null, success, extra)
                    } catch (e: JsonSyntaxException) {
                        if (isDebug) {
                            e.printStackTrace()
                        }
                        return@parse ErrorType.BackFormatError.buildResult<String>(origin = strData, exception = e)
                    } catch (e: IllegalStateException) {
                        if (isDebug) {
                            e.printStackTrace()
                        }
                        return@parse ErrorType.BackFormatError.buildResult<String>(origin = strData, exception = IllegalArgumentException("返回数据不是JSON对象", e))
                    } catch (e: NumberFormatException) {
                        if (isDebug) {
                            e.printStackTrace()
                        }
                        return@parse ErrorType.BackFormatError.buildResult<String>(origin = strData, exception = e)
                    }

                    // Only code 0 is success; for example {"code":0,"data":{"a":1}} yields data
                    // {"a":1} as JSON text.
                    if (response.code == 0) {
                        try {
                            val dataElement = jsonObject.get("data")?.takeIf { !it.isJsonNull }
                            // Kotlin null when the key is absent or JSON null; objects or arrays
                            // become JSON text.
                            val data = when (dataElement) {
                                null -> null
                                is JsonPrimitive -> dataElement.asString
                                else -> dataElement.toString()
                            }
                            ErrorType.SUCCESS.buildResult<String>(data, strData, extra = response.extra)
                        } catch (e: JsonSyntaxException) {
                            if (isDebug) {
                                e.printStackTrace()
                            }
                            ErrorType.ParseBackError.buildResult<String>(origin = strData, exception = e, extra = response.extra)
                        } catch (e: IllegalStateException) {
                            if (isDebug) {
                                e.printStackTrace()
                            }
                            ErrorType.ParseBackError.buildResult<String>(origin = strData, exception = IllegalArgumentException("data结构解析失败", e), extra = response.extra)
                        }
                    } else {
                        // A configured interceptor may map the failed response to its own error type
                        val interceptedType = if (isInterceptor) HttpConfig.failInterceptorCall?.invoke(response) else null
                        if (interceptedType != null) {
                            interceptedType.buildResult<String>(origin = strData, extra = response.extra)
                        } else {
                            // Code 10000 always gets the fixed fallback text, even when the server
                            // sent a message. Any other code uses the server message, or that same
                            // text when the message is missing.
                            val svrMsg = if (response.code != 10000) response.message ?: "服务异常，请联系技术支持" else "服务异常，请联系技术支持"
                            ErrorType.BackServiceError(response.code, svrMsg)
                                .buildResult<String>(origin = strData, extra = response.extra)
                        }
                    }
                }
            }
        } ?: ErrorType.BackFormatError.buildResult<String>(origin = backData, exception = IllegalArgumentException("返回数据为空"))

        is Response<*> -> {
            val rawResponse = backData.raw()
            // For a non-2xx status body() is null, so the error body is read instead;
            // rawResponse.isSuccessful later decides whether the bytes count as success.
            val body = backData.body() ?: backData.errorBody()
            if (body is ResponseBody) {
                try {
                    val rBody = body as ResponseBody?
                    val bodyResult = if (rBody == null) {
                        ErrorType.BackServiceError(rawResponse.code, "响应体为空").buildResult<String>()
                    } else {
                        val responseInputStream = rBody.byteStream()

                        if (filePath == null) {
                            // Upper limit for responses kept in memory (30 MB)
                            val maxBytes = 31457280L

                            // OkHttp reports -1 for an unknown length, which passes this check, so
                            // the read loop enforces the cap as well.
                            val contentLength = rBody.contentLength()

                            if (contentLength > maxBytes) {
                                ErrorType.ERROR().buildResult<String>(exception = IllegalStateException("字节流过大"))
                            } else {
                                val buffer = ByteArrayOutputStream()
                                val data = ByteArray(1024 * 8)
                                var totalBytesRead = 0L
                                var tooLarge = false
                                while (true) {
                                    val count: Int = responseInputStream.read(data)
                                    if (count == -1) {
                                        break
                                    }
                                    totalBytesRead += count
                                    // The count is checked before writing, so the buffer never
                                    // holds more than the 31457280-byte cap. A 40 MB stream stops
                                    // once the running total passes that cap and yields the size
                                    // error.
                                    if (totalBytesRead > maxBytes) {
                                        tooLarge = true
                                        break
                                    }
                                    buffer.write(data, 0, count)
                                }
                                if (tooLarge) {
                                    ErrorType.ERROR().buildResult<String>(exception = IllegalStateException("字节流过大"))
                                } else if (rawResponse.isSuccessful) {
                                    // The success value is a ByteArray, not a String, and is cast
                                    // to fit the String-typed result.
                                    ErrorType.SUCCESS.buildResult<Any>(buffer.toByteArray()) as XResult<String>
                                } else {
                                    ErrorType.BackServiceError(rawResponse.code, rawResponse.message.takeUnless { msg -> msg.isEmpty() } ?: "服务数据返回异常")
                                        .buildResult<String>()
                                }
                            }
                        } else {
                            // Unlike the in-memory path, the copy to the file is not size-limited.
                            // The file is written before the status is known.
                            filePath.parentFile?.mkdirs()
                            filePath.outputStream().use { output ->
                                responseInputStream.copyTo(output)
                            }
                            if (rawResponse.isSuccessful) {
                                ErrorType.SUCCESS.buildResult<Any>(filePath) as XResult<String>
                            } else {
                                // On a non-2xx status the partly or fully written error body is
                                // removed, so only a successful response leaves the file behind.
                                filePath.delete()
                                ErrorType.BackServiceError(rawResponse.code, rawResponse.message.takeUnless { msg -> msg.isEmpty() } ?: "服务数据返回异常")
                                    .buildResult<String>()
                            }
                        }
                    }
                    // Posting here and returning skips the outer post, so the outer post only
                    // receives the catch value or the unsupported-body error below. The finally
                    // block still closes the body.
                    resetPwdState.post(bodyResult as XResult<String>)
                    return
                } catch (e: Exception) {
                    if (viewModel.isDebug) {
                        e.printStackTrace()
                    }
                    // Any failure while reading or writing, including I/O errors on the file,
                    // becomes a format error that the outer post delivers.
                    ErrorType.BackFormatError.buildResult<String>(exception = e)
                } finally {
                    // Runs on both the early return and the exception path, so the body is always
                    // released once it has been obtained.
                    body.close()
                }
            } else {
                // Reached when both body() and errorBody() are null or not a ResponseBody.
                ErrorType.ERROR().buildResult<String>(exception = IllegalArgumentException("定义返回数据类型不支持"))
            }
        }
        else -> ErrorType.ERROR().buildResult<String>(exception = IllegalArgumentException("定义返回数据类型不支持"))
    })
}
