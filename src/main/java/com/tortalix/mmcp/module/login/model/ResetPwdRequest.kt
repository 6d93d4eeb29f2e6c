/*
 * Sends a password-reset request through the login view model's repository and turns whatever
 * comes back into an XResult<String> posted to loginViewModel.resetPwdState. A String reply is
 * checked for blank, oversized and big-data cases. Otherwise it is parsed as a JSON object whose
 * code, message, success and extra fields build an XBaseResponse. Code 0 yields the data field as
 * text; other codes go to the optional fail interceptor or become a BackServiceError. A Retrofit
 * Response reply is streamed either into memory, capped at MAX_MEM_SIZE, or into the given file.
 * Outcomes reach the view model only through finish, either by an early return finish(...) or by
 * the call at the end of invoke.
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
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpcommon.repository.AppRepository
import com.google.gson.JsonParser

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf

import okhttp3.ResponseBody

import retrofit2.Response

// Largest response body (30 MB) that is read into memory
private const val MAX_MEM_SIZE = 31457280L

/**
 * model supplies the isDebug flag for printing caught exceptions on the repository and stream
 * paths, and isInterceptor enables HttpConfig.failInterceptorCall for non-zero codes. A non-null
 * file switches the Response path from an in-memory copy to a disk copy. headCode is passed to
 * resetPwd beside the JSON body.
 */
internal class ResetPwdRequest(
    private val model: IViewModel,
    private val isInterceptor: Boolean,
    private val file: File? = null,
    private val loginViewModel: LoginViewModel,
    private val headCode: String,
    private val phone: String,
    private val pwd: String
) {

    /**
     * Declared as a suspend operator, so callers run it as request() from a coroutine; the reply
     * may be a String or a Retrofit Response and is handled by type below.
     */
    suspend operator fun invoke() {
        val appRepository: AppRepository = loginViewModel.appRepository
        // Any exception while building or sending the request is posted as an HttpError, and null
        // is yielded so the next check stops processing; a null from resetPwd also ends processing
        // there.
        val durcationBack = try {
            // The body is a JSON object with "mobile" and "password"; addProperty escapes the
            // values, so quotes in the password cannot break the JSON.
            val id = JsonObject()
            id.addProperty("mobile", phone)
            id.addProperty("password", pwd)
            val dataJson = id.toString()
            appRepository.resetPwd(dataJson, headCode)
        } catch (e: Exception) {
            if (model.isDebug) e.printStackTrace()
            finish(ErrorType.HttpError().buildResult<String>(exception = e))
            null
        }
        if (durcationBack == null) return
        val finish: XResult<String> = when (durcationBack) {
            is String -> {
                //服务器成功返回字符串
                if (durcationBack.isBlank()) {
                    // isBlank covers both the empty string and whitespace-only text.
                    ErrorType.BackFormatError.buildResult<String>(
                        origin = durcationBack,
                        exception = IllegalArgumentException("返回数据为空")
                    )
                } else if (durcationBack.isMemoryOutBigData()) {
                    // Tested before isBigData, so a reply that passes both tests is rejected
                    // rather than handed on.
                    ErrorType.ERROR(msg = "数据过大无法解析").buildResult<String>(
                        exception = IllegalStateException("服务端返回数据过大！")
                    )
                } else if (durcationBack.isBigData()) {
                    // Big replies skip parsing: data is null, the raw text rides in origin, and
                    // extra flags bigData so the caller reads origin itself.
                    ErrorType.SUCCESS.buildResult<String>(
                        null,
                        origin = durcationBack, extra = "{\"bigData\":true}"
                    )
                } else {
                    val isDebug = libMMCPApiIsDebug
                    // 按XBaseResponse直接解析返回内容
                    val jSonParser: JsonObject
                    val response = try {
                        // parseString throws JsonSyntaxException on malformed text, and
                        // asJsonObject throws IllegalStateException for a top-level array or
                        // primitive. asInt throws NumberFormatException for a non-numeric code
                        // such as "abc". A missing or non-primitive code becomes -1 and lands in
                        // the error branch.
                        jSonParser = JsonParser.parseString(durcationBack).asJsonObject
                        //code
                        val code = (jSonParser.get("code") as? JsonPrimitive)?.asInt ?: -1
                        //message
                        val message = (jSonParser.get("message") as? JsonPrimitive)?.asString
                        //success
                        val success = (jSonParser.get("success") as? JsonPrimitive)?.asBoolean ?: false
                        //extra
                        val extra = (jSonParser.get("extra") as? JsonPrimitive)?.asString
                        // data is left null here; the data field is read again from jSonParser
                        // once the code is known to be 0.
                        XBaseResponse(message, code, null, success, extra)
                    } catch (e: JsonSyntaxException) {
                        //返回非JSON
                        if (isDebug) e.printStackTrace()
                        return finish(
                            ErrorType.BackFormatError.buildResult<String>(
                                origin = durcationBack, exception = e
                            )
                        )
                    } catch (e: IllegalStateException) {
                        //返回数据不是json对象
                        if (isDebug) e.printStackTrace()
                        return finish(
                            ErrorType.BackFormatError.buildResult<String>(
                                origin = durcationBack,
                                exception = IllegalArgumentException("返回数据不是JSON对象", e)
                            )
                        )
                    } catch (e: NumberFormatException) {
                        if (isDebug) e.printStackTrace()
                        return finish(
                            ErrorType.BackFormatError.buildResult<String>(
                                origin = durcationBack,
                                exception = e
                            )
                        )
                    }
                    // Only code 0 counts as success; the parsed success flag is not consulted.
                    if (response.code == 0) {
                        //请求成功
                        //获取泛型
                        try {
                            //获取data信息
                            val data = jSonParser.get("data")?.takeIf { !it.isJsonNull }
                            val data2: String? = if (String::class.java.equals(String::class.java)) {
                                // Absent or JSON-null data gives null, a primitive gives its
                                // string form (5 becomes "5"), and an object or array gives its
                                // serialized JSON text.
                                when (data) {
                                    null -> null
                                    is JsonPrimitive -> data.asString
                                    else -> data.toString()
                                }
                            } else if (String::class.java.equals(List::class.java)) {
                                xbaseGson.fromJson<String>(data, typeOf<String>().javaType)
                            } else {
                                xbaseGson.fromJson(data, String::class.java)
                            }
                            // Success carries the extracted data, the full reply text as origin,
                            // and the server's extra string.
                            ErrorType.SUCCESS.buildResult<String>(
                                data2,
                                origin = durcationBack,
                                extra = response.extra
                            )
                        } catch (e: JsonSyntaxException) {
                            if (isDebug) e.printStackTrace()
                            // A data parse failure still reports the server's extra so callers can
                            // inspect it.
                            ErrorType.ParseBackError.buildResult<String>(
                                origin = durcationBack, exception = e,
                                extra = response.extra
                            )
                        } catch (e: IllegalStateException) {
                            if (isDebug) e.printStackTrace()
                            ErrorType.ParseBackError.buildResult<String>(
                                origin = durcationBack,
                                exception = IllegalArgumentException("data结构解析失败", e),
                                extra = response.extra
                            )
                        }
                    } else {
                        // The interceptor is consulted only when isInterceptor is set. A non-null
                        // answer replaces the default service error; null falls through to it.
                        if (isInterceptor) {
                            val interceptorCall = HttpConfig.failInterceptorCall?.invoke(response)
                            if (interceptorCall != null)
                                return finish(
                                    interceptorCall.buildResult<String>(
                                        origin = durcationBack, extra = response.extra
                                    )
                                )
                        }
                        // Reports the server code. Code 10000 always gets the fixed text; other
                        // codes use the server message, or the same fixed text when message is
                        // missing.
                        ErrorType.BackServiceError(
                            response.code,
                            when (response.code) {
                                10000 -> "服务异常，请联系技术支持"
                                else -> response.message ?: "服务异常，请联系技术支持"
                            }
                        ).buildResult<String>(
                            origin = durcationBack,
                            extra = response.extra
                        )
                    }
                }
            }
            is Response<*> -> {
                //处理数据流回调// 处理 ResponseBody
                val rawResponse = durcationBack.raw()
                // Retrofit leaves body() null for non-2xx replies, so errorBody() is read instead;
                // if the result is not a ResponseBody, the else arm reports an unsupported type.
                when (val body = durcationBack.body() ?: durcationBack.errorBody()) {
                    is ResponseBody -> {
                        try {
                            val backResult = if (body == null) {
                                ErrorType.BackServiceError(rawResponse.code, "响应体为空").buildResult<String>()
                            } else {
                                val inputStream = body.byteStream()
                                // One 8 KB buffer serves both copy loops.
                                val buffer = ByteArray(8192)
                                val errMsg = "服务数据返回异常"
                                if (file == null) {
                                    // contentLength is -1 when the length is unknown, so this
                                    // pre-check passes and the running total in the loop enforces
                                    // the cap.
                                    if (body.contentLength() > MAX_MEM_SIZE) {
                                        ErrorType.ERROR().buildResult<String>(
                                            exception = IllegalStateException("字节流过大")
                                        )
                                    } else {
                                        val byteArrayOutputStream = ByteArrayOutputStream()
                                        var totalSize = 0L
                                        while (true) {
                                            val bytesRead = inputStream.read(buffer)
                                            if (bytesRead == -1) break
                                            totalSize += bytesRead
                                            // The total is checked before writing, so the
                                            // in-memory buffer never holds more than MAX_MEM_SIZE;
                                            // a stream of 31457281 bytes fails on its last chunk.
                                            if (totalSize > MAX_MEM_SIZE) {
                                                return finish(
                                                    ErrorType.ERROR().buildResult<String>(
                                                        exception = IllegalStateException("字节流过大")
                                                    )
                                                )
                                            }
                                            byteArrayOutputStream.write(buffer, 0, bytesRead)
                                        }
                                        // Non-2xx bodies are read fully, then discarded, and the
                                        // HTTP code and message are reported, with errMsg used
                                        // when the message is empty.
                                        if (rawResponse.isSuccessful)
                                            // The data is a ByteArray despite the String type
                                            // parameter; the cast is unchecked and erased, so it
                                            // does not fail here.
                                            ErrorType.SUCCESS.buildResult<Any>(
                                                byteArrayOutputStream.toByteArray()
                                            ) as XResult<String>
                                        else {
                                            ErrorType.BackServiceError(
                                                rawResponse.code,
                                                rawResponse.message.ifEmpty { errMsg }
                                            ).buildResult<String>()
                                        }
                                    }
                                } else {
                                    // The mkdirs result is ignored; if the directory still cannot
                                    // be created, FileOutputStream throws and the catch below
                                    // reports it. This path has no size cap.
                                    file.parentFile?.mkdirs()
                                    // use closes the file stream even when a read or write throws.
                                    FileOutputStream(file).use { fileOutputStream ->
                                        while (true) {
                                            val bytesRead = inputStream.read(buffer)
                                            if (bytesRead == -1) break
                                            fileOutputStream.write(buffer, 0, bytesRead)
                                        }
                                    }
                                    if (rawResponse.isSuccessful)
                                        // The data is the File itself rather than its contents,
                                        // again under an unchecked cast.
                                        ErrorType.SUCCESS.buildResult<Any>(file) as XResult<String>
                                    else {
                                        // On a non-2xx status the error body written to the file
                                        // is deleted, so only successful downloads remain on disk.
                                        file.delete()
                                        ErrorType.BackServiceError(
                                            rawResponse.code,
                                            rawResponse.message.ifEmpty { errMsg }
                                        ).buildResult<String>()
                                    }
                                }
                            }
                            // Returning from inside try still runs the finally block, so the body
                            // is closed before the result is used.
                            return finish(backResult)
                        } catch (e: Exception) {
                            if (model.isDebug) e.printStackTrace()
                            // Any I/O failure while copying becomes a BackFormatError that the
                            // final finish posts.
                            ErrorType.BackFormatError.buildResult<String>(
                                exception = e
                            )
                        } finally {
                            // Runs on every exit from the try, including the early oversize
                            // return, releasing the connection.
                            body.close()
                        }
                    }
                    else ->
                        ErrorType.ERROR().buildResult<String>(
                            exception = IllegalArgumentException("定义返回数据类型不支持")
                        )
                }
            }
            else -> {
                // The reply was neither a String nor a Response, so no handler applies.
                ErrorType.ERROR().buildResult<String>(
                    exception = IllegalArgumentException("定义返回数据类型不支持")
                )
            }
        }
        // Posts the result of whichever branch did not return early.
        finish(finish)
    }

    private fun finish(XResult: XResult<String>) {
        // The single hand-off point: every result this class builds reaches resetPwdState through
        // this call.
        loginViewModel.resetPwdState.post(XResult)
    }
}
