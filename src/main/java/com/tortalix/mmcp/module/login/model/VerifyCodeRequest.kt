/*
 * Requests a login verification code for a phone number and publishes the outcome on verifyState
 * as an XResult of VerifyCodeBean. The repository call returns an untyped value, so a local
 * extension turns it into a result based on its runtime type. A String is read as a JSON envelope
 * with code, message, success, extra and data fields. A Retrofit Response has its body read into
 * memory, or streamed into the given file, and is then decoded through the same String path. A
 * request that throws is published as an HTTP error and stops there.
 */
package com.tortalix.mmcp.module.login.model

import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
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
import com.google.gson.JsonParser
import okhttp3.ResponseBody
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * @describe:获取验证码
 */
suspend fun LoginViewModel.verifyCodeRequest(model: IViewModel, isInterceptor: Boolean, file: File?, phone: String) {

    //根据Retrofit定义格式，获取返回数据
    val responseOrNull: Any? = try {
        // The request body is a one-field JSON object that carries the phone under the
        // verifyCodeTel key.
        val paramMap = mapOf("verifyCodeTel" to phone)
        val json = paramMap.toJson()
        appRepository.getVerifyCode(json)
    } catch (e: Exception) {
        if (model.isDebug) {
            e.printStackTrace()
        }
        // Any failure to get a reply is reported as an HttpError, and the function returns before
        // parsing, so nothing more is posted.
        ErrorType.HttpError().buildResult<VerifyCodeBean>(exception = e).also {
            verifyState.post(it)
        }
        return
    }

    // A raw reply read in full comes back here as its text, so it is parsed as the String reply.
    fun Any.parseVerifyCode(): XResult<VerifyCodeBean>? = run {
        // The result depends on the runtime type of the reply. Text is decoded directly, a
        // Retrofit Response is unwrapped to text first, and any other type gives an
        // unsupported-type error.
        when (this) {
            is String -> {
                if (this.isBlank()) {
                    ErrorType.BackFormatError.buildResult<VerifyCodeBean>(origin = this, exception = IllegalArgumentException("返回数据为空"))
                } else {
                    when {
                        // The oversized check comes before the big-data check, so text that passes
                        // both tests fails instead of being treated as a bigData success.
                        this.isMemoryOutBigData() -> {
                            ErrorType.ERROR(msg = "数据过大无法解析").buildResult<VerifyCodeBean>(exception = IllegalStateException("服务端返回数据过大！"))
                        }

                        // The bigData case succeeds with null data and the extra marker
                        // {"bigData":true}, so consumers must read extra before using data.
                        this.isBigData() -> ErrorType.SUCCESS.buildResult(data = null, origin = this, extra = "{\"bigData\":true}")

                        else -> {
                            val isDebug = libMMCPApiIsDebug
                            val rootJson: JsonObject
                            val backResp = try {
                                // A missing or non-primitive code becomes -1 and a missing success
                                // becomes false, so an envelope without a code falls to the error
                                // branch.
                                rootJson = JsonParser.parseString(this).asJsonObject
                                XBaseResponse(
                                    code = (rootJson["code"] as? JsonPrimitive)?.asInt ?: -1,
                                    message = (rootJson["message"] as? JsonPrimitive)?.asString,
                                    data = null,
                                    success = (rootJson["success"] as? JsonPrimitive)?.asBoolean ?: false,
                                    extra = (rootJson["extra"] as? JsonPrimitive)?.asString
                                )
                            } catch (e: JsonParseException) {
                                if (isDebug) {
                                    e.printStackTrace()
                                }
                                return@run ErrorType.BackFormatError.buildResult<VerifyCodeBean>(origin = this, exception = e)
                            } catch (e: IllegalStateException) {
                                if (isDebug) {
                                    e.printStackTrace()
                                }
                                // asJsonObject throws IllegalStateException when the root is valid
                                // JSON but not an object, for example an array. That case is
                                // wrapped so the message names it.
                                return@run ErrorType.BackFormatError.buildResult<VerifyCodeBean>(origin = this, exception = IllegalArgumentException("返回数据不是JSON对象", e))
                            } catch (e: NumberFormatException) {
                                if (isDebug) {
                                    e.printStackTrace()
                                }
                                // This catches a code field that is a primitive but not numeric,
                                // for example "abc", where asInt fails.
                                return@run ErrorType.BackFormatError.buildResult<VerifyCodeBean>(origin = this, exception = e)
                            }
                            // Only code 0 counts as success. The success flag is parsed but never
                            // consulted here.
                            if (backResp.code == 0) {
                                try {
                                    val tType = VerifyCodeBean::class.java
                                    // Only the data member is bound to VerifyCodeBean. The
                                    // envelope's extra string is carried into the result alongside
                                    // it.
                                    val bean = xbaseGson.fromJson<VerifyCodeBean>(
                                        rootJson["data"],
                                        tType
                                    )
                                    ErrorType.SUCCESS.buildResult(
                                        data = bean,
                                        origin = this,
                                        extra = backResp.extra
                                    )
                                } catch (e: JsonParseException) {
                                    if (isDebug) {
                                        e.printStackTrace()
                                    }
                                    ErrorType.ParseBackError.buildResult<VerifyCodeBean>(
                                        origin = this,
                                        exception = e,
                                        extra = backResp.extra
                                    )
                                } catch (e: IllegalStateException) {
                                    if (isDebug) {
                                        e.printStackTrace()
                                    }
                                    ErrorType.ParseBackError.buildResult<VerifyCodeBean>(
                                        origin = this,
                                        exception = IllegalArgumentException("data结构解析失败", e),
                                        extra = backResp.extra
                                    )
                                }
                            } else {
                                // When interception is on, a globally registered handler may map
                                // the failed envelope to its own ErrorType. A null handler or a
                                // null return falls through to the default service error.
                                if (isInterceptor) {
                                    val interResult = HttpConfig.failInterceptorCall?.invoke(backResp)
                                    if (interResult != null) {
                                        return@run interResult.buildResult<VerifyCodeBean>(origin = this, extra = backResp.extra)
                                    }
                                }
                                val code = backResp.code
                                // Code 10000 always shows the generic support message, even when
                                // the server sent its own. Any other code uses the server message,
                                // or that same text when the message is absent.
                                val message = if (code == 10000) {
                                    "服务异常，请联系技术支持"
                                } else {
                                    backResp.message ?: "服务异常，请联系技术支持"
                                }
                                ErrorType.BackServiceError(code, message).buildResult<VerifyCodeBean>(
                                    origin = this,
                                    extra = backResp.extra
                                )
                            }
                        }
                    }
                }
            }

            is retrofit2.Response<*> -> {
                // The raw OkHttp response supplies the HTTP status and reason phrase, which are
                // used below alongside the body.
                val response = this.raw()
                when (this.body()) {
                    is ResponseBody? -> {
                        val body = this.body() as ResponseBody?
                        try {
                            val bodyResult = if (body == null) {
                                // A null body produces a service error that carries the HTTP
                                // status code, whatever that status is.
                                ErrorType.BackServiceError(response.code, "响应体为空").buildResult<VerifyCodeBean>()
                            } else {
                                val inputStream = body.byteStream()
                                val buffer = ByteArray(8192)
                                val defErrMsg = "服务数据返回异常"
                                if (file == null) {
                                    //字节流返回，上限 30 MB
                                    if (body.contentLength() > 31457280L) {
                                        // The 31457280-byte limit is 30 × 1024 × 1024. This early
                                        // check uses the declared length, and a declared length of
                                        // -1 passes through to the counted read.
                                        ErrorType.ERROR().buildResult<VerifyCodeBean>(
                                            exception = IllegalStateException("字节流过大")
                                        )
                                    } else {
                                        val outputStream = ByteArrayOutputStream()
                                        var size: Int
                                        var isBig = false
                                        var allSize = 0L
                                        // Bytes are counted before each chunk is written. A read
                                        // that pushes the total past the limit stops the loop, for
                                        // example 31457000 bytes followed by a 500-byte chunk, so
                                        // that chunk is never buffered.
                                        while (inputStream.read(buffer).also { size = it } != -1) {
                                            allSize += size
                                            if (allSize > 31457280L) {
                                                isBig = true
                                                break
                                            }
                                            outputStream.write(buffer, 0, size)
                                        }
                                        if (isBig) {
                                            ErrorType.ERROR().buildResult<VerifyCodeBean>(
                                                exception = IllegalStateException("字节流过大")
                                            )
                                        } else {
                                            // The body is read in full before the status is
                                            // checked, so a non-2xx reply is still bounded by the
                                            // size limit. Only 2xx text is decoded as an envelope,
                                            // and the bytes are read as UTF-8.
                                            if (response.isSuccessful) {
                                                // 真正的成功（2xx）
                                                String(outputStream.toByteArray(), Charsets.UTF_8).parseVerifyCode()
                                            } else {
                                                // 其他失败（3xx/4xx/5xx）
                                                ErrorType
                                                    .BackServiceError(
                                                        code = response.code,
                                                        msg = response.message
                                                            .takeIf { it.isNotEmpty() }
                                                            ?: defErrMsg
                                                    )
                                                    .buildResult<VerifyCodeBean>()
                                            }
                                        }
                                    }
                                } else {
                                    // 2. 流式下载（直接写文件）
                                    file.parentFile?.mkdirs()
                                    // The file is overwritten from the start. use closes the
                                    // stream before the file is read back or deleted below.
                                    FileOutputStream(file).use { out ->
                                        var size: Int
                                        while (inputStream.read(buffer).also { size = it } != -1) {
                                            out.write(buffer, 0, size)
                                        }
                                    }
                                    // Success is judged by HTTP status only, and the saved text
                                    // then goes through the same envelope rules as a String reply.
                                    if (response.isSuccessful) {
                                        // 真正的成功（2xx）
                                        file.readText(Charsets.UTF_8).parseVerifyCode()
                                    } else {
                                        // 其他失败（3xx/4xx/5xx）
                                        file.delete() // 失败清理
                                        // Error replies fall back to a fixed message when the HTTP
                                        // reason phrase is empty, as with HTTP/2 responses that
                                        // carry none.
                                        ErrorType
                                            .BackServiceError(
                                                code = response.code,
                                                msg = response.message
                                                    .takeIf { it.isNotEmpty() }
                                                    ?: defErrMsg
                                            )
                                            .buildResult<VerifyCodeBean>()
                                    }
                                }
                            }
                            // 下载结果在此直接发布，发布失败时按格式错误处理
                            verifyState.post(bodyResult as XResult<VerifyCodeBean>)
                            // Returning null tells the caller that this path has already posted,
                            // so the final post is skipped.
                            null
                        } catch (e: Exception) {
                            if (model.isDebug) {
                                e.printStackTrace()
                            }
                            // This result is not posted here. It becomes the return value, and the
                            // final post publishes it.
                            ErrorType.BackFormatError.buildResult<VerifyCodeBean>(exception = e)
                        } finally {
                            // The body is closed on every path, including early errors, so the
                            // connection is released even when reading fails.
                            body?.close()
                        }
                    }

                    else -> {
                        // This branch is reached when the Response wraps a body type other than
                        // ResponseBody, such as an already converted object.
                        ErrorType.ERROR().buildResult<VerifyCodeBean>(
                            exception = IllegalArgumentException("定义返回数据类型不支持")
                        )
                    }
                }
            }

            else -> {
                ErrorType.ERROR().buildResult<VerifyCodeBean>(
                    exception = IllegalArgumentException("定义返回数据类型不支持")
                )
            }
        }
    }
    // The result is null when the reply was null, or when the Response branch already posted its
    // own result.
    val result: XResult<VerifyCodeBean>? = responseOrNull?.parseVerifyCode()

    //返回结果
    if (result != null) {
        // Every non-null result is posted from here, success and failure alike.
        verifyState.post(result)
    }
}
