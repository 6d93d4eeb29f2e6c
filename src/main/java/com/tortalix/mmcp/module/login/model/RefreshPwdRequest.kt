/*
 * Sends a password-change request through the view model's repository and turns whatever comes
 * back into an XResult posted to resetPwdState. The repository result may be a raw String or a
 * retrofit Response. A Response body is copied either into fileTo or into memory capped at 30MB,
 * then the text goes through parseBody. parseBody classifies the JSON envelope by its code field:
 * 0 yields success with data, while other codes go to the optional interceptor hook or become a
 * service error. Apart from a null repository result, each path ends in exactly one post.
 */
package com.tortalix.mmcp.module.login.model

import com.google.gson.JsonParser
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import okhttp3.Response
import okhttp3.ResponseBody
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import com.google.gson.JsonObject

/**
 * fileTo, when non-null, receives the raw body before parsing; isInterceptor lets non-zero codes
 * be handed to HttpConfig.failInterceptorCall.
 */
suspend fun LoginViewModel.refreshPwdRequest(
    model: IViewModel,
    isInterceptor: Boolean,
    fileTo: File?,
    viewModel: LoginViewModel,
    phone: String?,
    originPwd: String? ,
    pwd: String?
) {
    val resp = try {
        viewModel.appRepository.refreshPwd(JsonObject().apply {
            addProperty("mobile", phone.nullTOEmpty());
            addProperty("oldPassword", originPwd);
            addProperty("newPassword", pwd);
        }.toString())
    } catch (e: Exception) {
        if (model.isDebug()) {
            e.printStackTrace()
        }

        // Any exception from the request call is reported as HttpError and posted before
        // returning.
        val err = ErrorType.HttpError().buildResult(t = e)
        viewModel.resetPwdState.post(err)
        return
    } ?: return
    val xResult = when (resp) {
        is String -> resp.parseBody(isInterceptor)
        is retrofit2.Response<*> -> {
            val response = resp.raw()
            // errorBody is used when body is null, so non-2xx responses are still read;
            // readResponse then maps them to BackServiceError.
            when (val body = resp.body() ?: resp.errorBody()) {
                is ResponseBody -> {
                    try {
                        viewModel.resetPwdState.post(body.readResponse(response, fileTo, isInterceptor))
                        // Returns right after posting so the result is not posted a second time at
                        // the end; the finally still closes the body.
                        return
                    } catch (e: Exception) {
                        if (model.isDebug()) {
                            e.printStackTrace()
                        }
                        // I/O or parsing failures while reading become BackFormatError, which
                        // falls through to the final post.
                        ErrorType.BackFormatError.buildResult(t = e)
                    } finally {
                        body.close()
                    }
                }
                else -> ErrorType.ERROR().buildResult(t = IllegalArgumentException("定义返回数据类型不支持"))
            }
        }
        else -> ErrorType.ERROR().buildResult(t = IllegalArgumentException("定义返回数据类型不支持"))
    }
    viewModel.resetPwdState.post(xResult)
}

private fun ResponseBody.readResponse(response: Response, fileTo: File?, isInterceptor: Boolean): XResult {
    val body: ResponseBody? = this
    return if (body == null) {
        ErrorType.BackServiceError(response.code, "响应体为空").buildResult()
    } else {
        val externalError = "服务数据返回异常"
        val msg = body.byteStream()
        val buf = ByteArray(DEFAULT_BUFFER_SIZE)
        var progress = 0L
        // With a target file the whole body is written to disk with no size cap, then read back as
        // UTF-8 for parsing.
        if (null != fileTo) {
            fileTo.parentFile?.mkdirs()
            // 写入文件
            FileOutputStream(fileTo).use { os ->
                while (true) {
                    val r = msg.read(buf)
                    if (r == -1) break
                    os.write(buf, 0, r)
                }
            }
            if (response.isSuccessful) {
                fileTo.readText(Charsets.UTF_8).parseBody(isInterceptor)
            } else {
                // On an HTTP failure the written file is deleted and only status and message are
                // reported; the body text is not parsed.
                fileTo.delete()
                ErrorType.BackServiceError(
                    response.code, response.message.ifEmpty { externalError }
                ).buildResult()
            }
        } else {
            // 内存读取上限 30MB
            if (contentLength() > 31457280L) {
                // A declared length over 31457280 bytes (30 × 1024 × 1024) is rejected before
                // reading; OkHttp reports -1 for an unknown length, which passes here and leaves
                // the limit to the running counter below.
                ErrorType.ERROR().buildResult(
                    t = IllegalStateException("字节流过大")
                )
            } else {
                val bos = ByteArrayOutputStream()
                while (true) {
                    val r = msg.read(buf)
                    if (r == -1) break
                    progress += r
                    // Example: once chunks add up to 31457281 bytes the read stops at that chunk
                    // and the partial buffer is discarded.
                    if (progress > 31457280L) {
                        return ErrorType.ERROR().buildResult(
                            t = IllegalStateException("字节流过大")
                        )
                    }
                    bos.write(buf, 0, r)
                }
                if (response.isSuccessful) {
                    String(bos.toByteArray(), Charsets.UTF_8).parseBody(isInterceptor)
                } else {
                    ErrorType.BackServiceError(
                        response.code, response.message.ifEmpty { externalError }
                    ).buildResult()
                }
            }
        }
    }
}

private fun String.parseBody(isInterceptor: Boolean): XResult {
    if (isBlank()) {
        return ErrorType.BackFormatError.buildResult(originJson = this, t = IllegalArgumentException("返回数据为空"))
    } else {
        // Two size checks from the API library run before any parsing; the bigData case succeeds
        // with data null and an extra marker instead of parsed content.
        return if (isMemoryOutBigData()) {
            ErrorType.ERROR(msg = "数据过大无法解析").buildResult(t = IllegalStateException("服务端返回数据过大！"))
        } else if (isBigData()) {
            ErrorType.SUCCESS.buildResult(data = null, originJson = this, extra = "{\"bigData\":true}")
        } else {
            val isDebug = libMMCPApiIsDebug
            val (jsonObject, response) = try {
                // asJsonObject on a top-level array or primitive throws IllegalStateException,
                // which is reported as a non-object reply.
                val jsonObject = JsonParser.parseString(this).asJsonObject
                // A missing or non-primitive code becomes -1 and is treated as failure; a
                // non-numeric primitive such as "abc" throws NumberFormatException, caught below.
                val code = jsonObject["code"]?.takeIf { it is JsonPrimitive }?.asInt ?: -1
                val msg = jsonObject["message"]?.takeIf { it is JsonPrimitive }?.asString
                val success = jsonObject["success"]?.takeIf { it is JsonPrimitive }?.asBoolean ?: false
                val extra = jsonObject["extra"]?.takeIf { it is JsonPrimitive }?.asString
                jsonObject to XBaseResponse(msg, code, null, success, extra)
            } catch (e: JsonParseException) {
                if (isDebug) {
                    e.printStackTrace()
                }
                return ErrorType.BackFormatError.buildResult(originJson = this , t = e)
            } catch (e: IllegalStateException) {
                if (isDebug) {
                    e.printStackTrace()
                }
                return ErrorType.BackFormatError.buildResult(originJson = this, t = IllegalArgumentException("返回数据不是JSON对象", e))
            } catch (e: NumberFormatException) {
                if (isDebug) {
                    e.printStackTrace()
                }
                return ErrorType.BackFormatError.buildResult(originJson = this, t = e)
            }


            // Only code 0 counts as success; the parsed success flag is not consulted for this
            // choice.
            if (response.code == 0) {
                try {
                    // Absent or JSON-null data gives data = null; "data":"abc" yields abc, and
                    // "data":{"a":1} yields the text {"a":1}.
                    val dataElement = jsonObject["data"]?.takeIf { !it.isJsonNull }
                    // 基本类型取字符串值，其余取 JSON 文本
                    val data: String? = when (dataElement) {
                        null -> null
                        is JsonPrimitive -> dataElement.asString
                        else -> dataElement.toString()
                    }
                    ErrorType.SUCCESS.buildResult(originJson = this, data = data, extra = response.extra)
                } catch (e: JsonParseException) {
                    if (isDebug) {
                        e.printStackTrace()
                    }
                    ErrorType.ParseBackError.buildResult(originJson = this, t = e, extra = response.extra)
                } catch (e: IllegalStateException) {
                    if (isDebug) {
                        e.printStackTrace()
                    }
                    ErrorType.ParseBackError.buildResult(originJson = this, t = IllegalArgumentException("data结构解析失败", e), extra = response.extra)
                }
            } else {
                // The interceptor hook is consulted only when isInterceptor is true; a non-null
                // ErrorType from it replaces the default service error.
                val failType = if (isInterceptor) HttpConfig.failInterceptorCall?.invoke(response) else null
                if (failType != null) {
                    failType.buildResult(originJson = this, extra = response.extra)
                } else {
                    val errorMsg = when (response.code) {
                        // Code 10000 always gets the fixed support message, ignoring the server's
                        // message; other codes use message, falling back to that same text when it
                        // is null.
                        10000 -> {
                            "服务异常，请联系技术支持"
                        }
                        else -> {
                            response.message ?: "服务异常，请联系技术支持"
                        }
                    }
                    ErrorType.BackServiceError(response.code, errorMsg).buildResult(originJson = this, extra = response.extra)
                }
            }
        }
    }
}
