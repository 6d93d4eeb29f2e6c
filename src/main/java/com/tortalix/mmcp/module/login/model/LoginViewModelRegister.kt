/*
 * Sends a registration request built from a mobile number and an optional invitation code, then
 * turns whatever the repository returns into one result that is passed to saveToken. If the
 * request throws, the result is an HTTP error. A String reply is checked for blankness and size,
 * then parsed as a JSON envelope with code, message, success, extra and data. A Retrofit Response
 * is read into memory or written to the given file, and its text goes to parseLoginBody. Each
 * early branch calls saveToken itself and returns, so at most one result is saved per call.
 */
package com.tortalix.mmcp.module.login.model

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpcommon.bean.LoginBean

import java.io.ByteArrayOutputStream
import java.io.File

import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf

import okhttp3.ResponseBody

import retrofit2.Response

import com.google.gson.JsonParser

/**
 * 注册
 */
suspend fun LoginViewModel.registerRequest(
    model: IViewModel,
    isInterceptor: Boolean,
    file: File?,
    invitationCode: String?,
    userMobile: String?,
    legalCode: String?
) {
    var success: Any? = null
    var error: Exception? = null
    try {
        // The invitationCode key is added only when the code is non-empty, so both null and ""
        // leave it out of the request body.
        val jsonObject = if (invitationCode.isNullOrEmpty()) {
           mapOf(
               "userMobile" to userMobile
           )

        } else {
           mapOf(
                "userMobile" to userMobile,
                "invitationCode" to invitationCode
            )

        }
        val jsonString = jsonObject.toJson() // 将 Map 转换为 JSON 字符串
        // The declared return is Any?, and its runtime type picks the branch below: String,
        // Response or anything else.
        success = appRepository.register(jsonString, legalCode)
    } catch (e: Exception) {
        error = e
    }
    // Any failure to build or send the request ends here with one saved HTTP error result. No
    // reply handling is attempted.
    if (error != null) {
        if (model.isDebug()) {
            error.printStackTrace()
        }
        return saveToken(ErrorType.HttpError().buildResult(error = error))
    }
    
    saveToken(when (success) {
        // A null reply returns before the outer saveToken runs, so nothing is saved for it.
        null -> return
        //返回类型可能是字符串或Response
        is String -> {
            when {
                success.isBlank() -> {
                    ErrorType.BackFormatError.buildResult(
                        back = success,
                        error = IllegalArgumentException("返回数据为空")
                    )
                }
                // The too-large check runs before the big-data check, so oversized replies are
                // rejected instead of being passed on as raw text.
                success.isMemoryOutBigData() -> {
                    ErrorType.ERROR(msg = "数据过大无法解析").buildResult(
                        error = IllegalStateException("服务端返回数据过大！")
                    )
                }
                success.isBigData() -> {
                    // Big replies skip JSON parsing. The raw text is kept in back, data stays
                    // null, and extra carries a bigData flag for the consumer.
                    ErrorType.SUCCESS.buildResult(
                        data = null,
                        back = success,
                        extra = "{\"bigData\":true}"
                    )
                }
                else -> {
                    // Logging in this branch follows libMMCPApiIsDebug rather than
                    // model.isDebug().
                    val debug = libMMCPApiIsDebug
                    var code: Int = -1//错误码
                    var msg: String? = null//提示消息
                    var isSuccess = false//返回的成功与否标记
                    var extra: String? = null//其他字段
                    // The variable is left unassigned here. Every catch below returns, so it is
                    // always set before the code check reads it.
                    var jsonObject: JsonObject//数据实体json
                    //1.先转化为JSONObject
                    try {
                        // Malformed text throws JsonSyntaxException. Valid JSON that is not an
                        // object, such as an array, throws IllegalStateException from
                        // asJsonObject. Each case gets its own catch.
                        jsonObject = JsonParser.parseString(success).asJsonObject

                        // A missing or non-primitive code becomes -1, which sends the reply to the
                        // service-error path. A primitive that is not a number throws
                        // NumberFormatException.
                        code = jsonObject.get("code")?.let { (it as? JsonPrimitive)?.asInt } ?: -1//获取code
                        msg = jsonObject.get("message")?.let { (it as? JsonPrimitive)?.asString }//获取message
                        isSuccess = jsonObject.get("success")?.let { (it as? JsonPrimitive)?.asBoolean } ?: false//获取success
                        extra = jsonObject.get("extra")?.let { (it as? JsonPrimitive)?.asString }//额外的字段

                    } catch (e: JsonSyntaxException) {
                        if (debug) {
                            e.printStackTrace()
                        }
                        return saveToken(
                            ErrorType.BackFormatError.buildResult(
                                back = success,
                                error = e
                            )
                        )
                    } catch (e: IllegalStateException) {
                        if (debug) {
                            e.printStackTrace()
                        }
                        return saveToken(
                            ErrorType.BackFormatError.buildResult(
                                back = success,
                                error = IllegalArgumentException("返回数据不是JSON对象", e)
                            )
                        )
                    } catch (e: NumberFormatException) {
                        if (debug) {
                            e.printStackTrace()
                        }
                        return saveToken(
                            ErrorType.BackFormatError.buildResult(
                                back = success,
                                error = e
                            )
                        )
                    }
                    //2.code==0，表明业务数据没问题
                    if (code == 0) {
                        //3.data转为实体类，也有可能是String或List<实体类>类型
                        try {
                            val jsonElement = jsonObject.get("data")
                            // The class comparison chooses the conversion: a primitive's string
                            // value, a Gson parse using the full generic type, or a plain Gson
                            // parse into LoginBean. A missing data field is passed to that
                            // conversion as null.
                            ErrorType.SUCCESS.buildResult(back = success, data = (if (LoginBean::class.java == String::class.java) jsonElement?.let { (if (it is JsonPrimitive) it.asString else it.toString()) as LoginBean } else if (LoginBean::class.java == List::class.java) xbaseGson.fromJson<Any>(
                                jsonElement,
                                typeOf<LoginBean>().javaType
                            ) as LoginBean else xbaseGson.fromJson(jsonElement, LoginBean::class.java)), extra = extra)
                        } catch (e: JsonSyntaxException) {
                            if (debug) {
                                e.printStackTrace()
                            }
                            // Conversion failures keep the raw reply and extra so the caller can
                            // still inspect them.
                            ErrorType.ParseBackError.buildResult(
                                back = success,
                                error = e,
                                extra = extra
                            )
                        } catch (e: IllegalStateException) {
                            if (debug) {
                                e.printStackTrace()
                            }
                            ErrorType.ParseBackError.buildResult(
                                back = success,
                                error = IllegalArgumentException("data结构解析失败", e),
                                extra = extra
                            )
                        }
                    } else {
                        // The local copy turns true only when the interceptor returns a non-null
                        // error type. Otherwise the default service error below is built.
                        var isInterceptor = isInterceptor
                        if (isInterceptor) {
                            // The interceptor receives the envelope fields with null data. If it
                            // returns an error type, its result is saved and the function returns.
                            val interceptor = HttpConfig.failInterceptorCall?.invoke(XBaseResponse(msg, code, null, isSuccess, extra))
                                isInterceptor = interceptor != null
                            if (isInterceptor) {
                                return saveToken(interceptor!!.buildResult(back = success, extra = extra))
                            }
                        }
                        // For code 10000 the server message is always replaced by the generic
                        // text. For other codes the server message is used, or the generic text if
                        // it is null. Example: code 500 with message "busy" keeps "busy", but code
                        // 10000 with "busy" shows the generic text.
                        ErrorType.BackServiceError(code = code, msg = if (code != 10000) msg ?: "服务异常，请联系技术支持" else "服务异常，请联系技术支持").buildResult(
                            back = success,
                            extra = extra
                        )
                    }
                }
            }
        }

        //下载文件
        is Response<*> -> {
            val rawResponse = success.raw()
            // A failed HTTP call may carry its content in errorBody, so that body is read when
            // body() is null.
            val body = success.body() ?: success.errorBody()
            if (body is ResponseBody) {
                try {
                    val byteStream = body.byteStream()
                    val buffer = ByteArray(8 * 1024)
                    if (file == null) {
                        // 内存中最多读取 30MB
                        if (body.contentLength() > 31457280L) {
                            return saveToken(ErrorType.ERROR().buildResult(
                                error = IllegalStateException("字节流过大")))
                        }
                        val stream = ByteArrayOutputStream()
                        while (true) {
                            val byteCount = byteStream.read(buffer)
                            if (byteCount != -1) {
                                val length = stream.size() + byteCount
                                // The limit is checked before writing. For example, 31,450,000
                                // bytes buffered plus an 8192-byte chunk gives 31,458,192, which
                                // is rejected.
                                if (length > 31457280L) {
                                    return saveToken(ErrorType.ERROR().buildResult(
                                        error = IllegalStateException("字节流过大")))
                                }
                                stream.write(buffer, 0, byteCount)
                            } else {
                                break
                            }
                        }
                        if (rawResponse.isSuccessful) {
                            // The in-memory bytes are decoded as UTF-8, and parseLoginBody's
                            // return value becomes the saved result.
                            parseLoginBody(String(stream.toByteArray(), Charsets.UTF_8), isInterceptor)
                        } else {
                            val code = rawResponse.code
                            val msg = rawResponse.message.let { if (it.isNotEmpty()) it else "服务数据返回异常" }
                            ErrorType.BackServiceError(code = code, msg = msg).buildResult()
                        }
                    } else {
                        // The parent directories are created first so that outputStream can open a
                        // file in a folder that does not exist yet.
                        file.parentFile?.mkdirs()
                        file.outputStream().use {
                            while (true) {
                                val byteCount = byteStream.read(buffer)
                                if (byteCount != -1) {
                                    it.write(buffer, 0, byteCount)
                                } else {
                                    break
                                }
                            }
                        }
                        if (rawResponse.isSuccessful) {
                            parseLoginBody(file.readText(Charsets.UTF_8), isInterceptor)
                        } else {
                            // On a non-2xx status the downloaded file holds error content and is
                            // deleted, so only the status code and message are reported.
                            file.delete()
                            val code = rawResponse.code
                            val msg = rawResponse.message.let { if (it.isNotEmpty()) it else "服务数据返回异常" }
                            ErrorType.BackServiceError(code = code, msg = msg).buildResult()
                        }
                    }
                } catch (e: Exception) {
                    if (model.isDebug()) {
                        e.printStackTrace()
                    }
                    // Any read, write or parse exception in the download path becomes a format
                    // error instead of propagating.
                    ErrorType.BackFormatError.buildResult(error = e)
                } finally {
                    // This runs on the early returns above too, so the body is closed on every
                    // path through the try.
                    body.close()
                }
            } else {
                ErrorType.ERROR().buildResult(error = IllegalArgumentException("定义返回数据类型不支持"))
            }
        }
        else -> ErrorType.ERROR().buildResult(error = IllegalArgumentException("定义返回数据类型不支持"))
    })
}
