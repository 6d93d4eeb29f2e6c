/*
 * Sends a password change request and turns whatever the repository returns into one XResult
 * posted to resetPwdState. The request body is a JSON object with mobile, oldPassword and
 * newPassword. A thrown call posts an HttpError, and a null reply posts nothing. A String reply is
 * size-checked, parsed as a JSON envelope and mapped by its code, with an optional fail
 * interceptor for non-zero codes. A Retrofit Response is read as raw bytes, either into memory or
 * into the given file.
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
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * isInterceptor enables HttpConfig.failInterceptorCall for non-zero codes. file chooses between
 * in-memory bytes and writing to disk for Response replies. model only decides whether stack
 * traces are printed.
 */
suspend fun LoginViewModel.refreshPwdRequest(model: IViewModel, isInterceptor: Boolean, file: File? , phone: String?,
                                             originPwd: String?, pwd: String?) {
    // Any exception from refreshPwd is reported as an HttpError and ends the function before any
    // parsing.
    val totalData = try {
        appRepository.refreshPwd(JsonObject().apply {
            addProperty("mobile", nullTOEmpty(phone))
            addProperty("oldPassword", originPwd)
            addProperty("newPassword", pwd)
        }.toString())
    } catch (e: Exception) {
        if (model.isDebug) e.printStackTrace()
        val result =
            ErrorType.HttpError().buildResult<String>(exception = e)
        resetPwdState.post(result)
        return
    }
    // 没有返回数据时不发布结果
    if (totalData == null) return

    // 处理返回数据
    val result = when (totalData) {
        is String -> {
            // Checks run in this order: blank, too large to parse, then large enough to skip
            // parsing. A big reply posts SUCCESS with null data, the raw text as origin and extra
            // {"bigData":true}, without inspecting its code.
            if (totalData.isBlank()) ErrorType.BackFormatError.buildResult<String>(
                origin = totalData, exception = IllegalArgumentException("返回数据为空")
            ) else if (totalData.isMemoryOutBigData()) ErrorType.ERROR(msg = "数据过大无法解析").buildResult<String>(
                exception = IllegalStateException("服务端返回数据过大！")
            ) else if (totalData.isBigData()) ErrorType.SUCCESS.buildResult(
                data = null, origin = totalData, extra = "{\"bigData\":true}"
            ) else {
                val debug = libMMCPApiIsDebug
                val ele: JsonObject
                val response: XBaseResponse
                try {
                    ele = JsonParser.parseString(totalData).asJsonObject
                    // Missing or non-primitive fields fall back: code to -1, success to false,
                    // message and extra to null. A text code such as "abc" throws
                    // NumberFormatException, which is caught below.
                    val code = (ele.get("code") as? JsonPrimitive)?.asInt ?: -1
                    val msg: String? = (ele.get("message") as? JsonPrimitive)?.asString
                    val b = (ele.get("success") as? JsonPrimitive)?.asBoolean ?: false
                    val extra = (ele.get("extra") as? JsonPrimitive)?.asString
                    response = XBaseResponse(msg, code, null, b, extra)
                } catch (e: JsonSyntaxException) {
                    // Each parse failure posts BackFormatError with the raw text and returns,
                    // skipping the shared post at the end.
                    if (debug) e.printStackTrace()
                    resetPwdState.post(ErrorType.BackFormatError.buildResult<String>(origin = totalData, exception = e))
                    return
                } catch (e: IllegalStateException) {
                    // Reached when the top-level JSON is an array or a primitive, because
                    // asJsonObject throws.
                    if (debug) e.printStackTrace()
                    resetPwdState.post(
                        ErrorType.BackFormatError.buildResult<String>(
                            origin = totalData, exception = IllegalArgumentException("返回数据不是JSON对象",e)
                        )
                    )
                    return
                } catch (e: NumberFormatException) {
                    if (debug) e.printStackTrace()
                    resetPwdState.post(ErrorType.BackFormatError.buildResult<String>(origin = totalData, exception = e))
                    return
                }
                // Only code 0 counts as success, and the parsed success flag is not consulted. For
                // example, {"code":0,"success":false,"data":5} still posts SUCCESS with data "5".
                if (response.code == 0) {
                    try {
                        // A missing data field and an explicit null both give d = null.
                        val data = ele["data"]?.takeIf { !it.isJsonNull }
                        val d = data?.let {
                            // A primitive data field is posted unquoted (JSON "abc" becomes abc);
                            // objects and arrays stay JSON text.
                            if (it.isJsonPrimitive) it.asString else data.toString()
                        }
                        ErrorType.SUCCESS.buildResult(
                            data = d, origin = totalData, extra = response.extra
                        )
                    } catch (e: JsonSyntaxException) {
                        if (debug) e.printStackTrace()
                        ErrorType.ParseBackError.buildResult<String>(origin = totalData, exception = e,
                            extra = response.extra)
                    } catch (e: IllegalStateException) {
                        if (debug) e.printStackTrace()
                        ErrorType.ParseBackError.buildResult<String>(
                            origin = totalData, extra = response.extra,
                            exception = IllegalArgumentException("data结构解析失败",e)
                        )
                    }
                } else {
                    // 统一处理失败错误
                    if (isInterceptor) {
                        // A non-null ErrorType from the interceptor is posted with the raw text
                        // and extra, and the function returns. A null answer falls through to the
                        // default BackServiceError.
                        HttpConfig.failInterceptorCall?.invoke(response)?.also {
                            // 拦截了返回错误
                            resetPwdState.post(
                                it.buildResult<String>(
                                    origin = totalData, extra = response.extra
                                )
                            )
                            return
                        }
                    }
                    // Code 10000 always shows the generic support message, even when the server
                    // sent one. Other codes use the server message, or the same generic text when
                    // it is absent.
                    ErrorType.BackServiceError(
                        response.code,
                        if (response.code == 10000) "服务异常，请联系技术支持" else (response.message ?: "服务异常，请联系技术支持"),
                    ).buildResult<String>(
                        origin = totalData,
                        extra = response.extra
                    )
                }
            }
        }
        is Response<*> -> {
            val raw = totalData.raw()
            // The success body is preferred and the error body is used otherwise. If neither is a
            // ResponseBody, including when both are null, the unsupported-type error below is
            // used.
            when(val k = totalData.body() ?: totalData.errorBody()){
                is ResponseBody ->{
                    /* 字节流返回 */
                    try {
                        val body: ResponseBody? = k
                        val bodyResult = if (body == null) {
                            ErrorType.BackServiceError(raw.code, "响应体为空").buildResult<String>()
                        } else if (file == null) run {
                            // 上限 30MB
                            if (k.contentLength() > 30L * 1024 * 1024) {
                                return@run ErrorType.ERROR().buildResult<String>(
                                    exception = IllegalStateException("字节流过大")
                                )
                            }
                            val buffer = ByteArrayOutputStream()
                            val input = k.byteStream()
                            val data = ByteArray(8 * 1024)
                            var sum = 0L
                            while (true) {
                                val readed = input.read(data)
                                if (readed == -1) {
                                    break
                                }
                                sum += readed.toLong()
                                // The count is checked before writing, so the buffer never holds
                                // more than the cap.
                                if (sum > 30L * 1024 * 1024) {
                                    return@run ErrorType.ERROR().buildResult<String>(
                                        exception = IllegalStateException("字节流过大")
                                    )
                                }
                                buffer.write(data, 0, readed)
                            }
                            // The whole body is read before the HTTP status is checked. For a
                            // failed status, the downloaded bytes are discarded and the status
                            // code and message are reported instead.
                            if (raw.isSuccessful) {
                                ErrorType.SUCCESS.buildResult(data = buffer.toByteArray())
                            } else {
                                ErrorType.BackServiceError(
                                    raw.code,
                                    raw.message.ifEmpty { "服务数据返回异常" }).buildResult<String>()
                            }
                        } else {
                            // Missing parent directories are created, and an existing file at this
                            // path is overwritten.
                            file.parentFile?.mkdirs()
                            val input = k.byteStream()
                            FileOutputStream(file).use { out ->
                                input.copyTo(out)
                            }
                            // A failed response still writes its error body to the file first. The
                            // file is then deleted, so only a successful download remains.
                            if (raw.isSuccessful) {
                                ErrorType.SUCCESS.buildResult(
                                    data = file
                                )
                            } else {
                                // 删除文件
                                file.delete()
                                ErrorType.BackServiceError(
                                    raw.code,
                                    raw.message.ifEmpty { "服务数据返回异常" }).buildResult<String>()
                            }
                        }
                        // The post happens inside try, so the finally block still closes the body
                        // after this early return.
                        resetPwdState.post(bodyResult as XResult<String>)
                        return
                    } catch (e: java.lang.Exception) {
                        if (model.isDebug) e.printStackTrace()
                        // Read, write or size errors become BackFormatError and reach the final
                        // post below, after the body is closed.
                        ErrorType.BackFormatError.buildResult<String>(exception = e)
                    } finally {
                        k.close()
                    }
                }
                else ->{
                    ErrorType.ERROR().buildResult<String>(exception = IllegalArgumentException("定义返回数据类型不支持"))
                }
            }

        }
        else -> {
            // Any reply that is neither a String nor a Retrofit Response is reported as an
            // unsupported type.
            ErrorType.ERROR().buildResult<String>(exception = IllegalArgumentException("定义返回数据类型不支持"))
        }
    }
    // 发布到前台
    resetPwdState.post(result as XResult<String>)
}
