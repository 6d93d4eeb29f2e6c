/*
 * Sends an employee-number switch request and turns whatever comes back into an XResult that is
 * always handed to loginViewModel.successWorkInfo, errors included. invoke calls the repository,
 * then picks a path by the runtime type of the reply. A String reply goes straight to parseBody. A
 * retrofit Response is first streamed by readResponse, into memory or into filePath, and its text
 * is then passed to parseBody. parseBody maps the JSON envelope's code to a success carrying
 * WorkInfo, a result from the global fail interceptor, or a BackServiceError.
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
import com.tortalix.libmmcpcommon.bean.WorkInfo
import com.google.gson.JsonParser
import okhttp3.Response
import okhttp3.ResponseBody
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf

/**
 * isInterceptor controls whether non-zero codes are first offered to
 * HttpConfig.failInterceptorCall. filePath, when not null, receives the raw response bytes instead
 * of memory.
 */
class SwitchEmpNoRequest(
    private val model: IViewModel,
    private val isInterceptor: Boolean,
    private val filePath: File?,
    private val loginViewModel: LoginViewModel,
    private val empNo: String
) {

    /**
     * Each outcome reaches successWorkInfo once: a thrown call, an unsupported reply type, a read
     * failure or a parsed result.
     */
    suspend operator fun invoke() {
        val httpResult = try {
            // The body is a JSON object with a single empNo key; the reply type is only known at
            // runtime, so it is checked below.
            loginViewModel.appRepository.switchEmpNo(mapOf("empNo" to empNo).toJson())
        } catch (e: Exception) {
            if (model.isDebug()) e.printStackTrace()
            // Returning null after reporting the HttpError makes the type dispatch below skip, so
            // no second result is sent.
            loginViewModel.successWorkInfo(ErrorType.HttpError().buildResult(throwable = e))
            null
        }
        if (httpResult != null) {
            when (httpResult) {
                is String -> {
                    loginViewModel.successWorkInfo(parseBody(httpResult, isInterceptor))
                }

                is retrofit2.Response<*> -> {
                    val httpResponse = httpResult.raw()
                    // For non-2xx responses retrofit leaves body() null, so errorBody is used and
                    // readResponse reports the HTTP status instead.
                    val body = httpResult.body() ?: httpResult.errorBody()
                    if (body is ResponseBody) {
                        try {
                            loginViewModel.successWorkInfo(
                                readResponse(httpResponse, body, filePath)
                            )
                        } catch (e: Exception) {
                            if (model.isDebug()) e.printStackTrace()
                            loginViewModel.successWorkInfo(
                                ErrorType.BackFormatError.buildResult(throwable = e)
                            )
                        } finally {
                            // The body is closed on success and failure alike; readResponse leaves
                            // it open.
                            body.close()
                        }
                    } else {
                        loginViewModel.successWorkInfo(
                            ErrorType.ERROR().buildResult(
                                throwable = IllegalArgumentException("定义返回数据类型不支持")
                            )
                        )
                    }
                }

                else -> {
                    loginViewModel.successWorkInfo(
                        ErrorType.ERROR().buildResult(
                            throwable = IllegalArgumentException("定义返回数据类型不支持")
                        )
                    )
                }
            }
        }
    }

    /**
     * Checks run in this order: blank text, then the memory limit, then the big-data flag, then
     * envelope parsing, then data parsing.
     */
    private fun parseBody(jsonString: String, isInterceptor: Boolean): XResult {
        if (jsonString.isBlank()) return ErrorType.BackFormatError.buildResult(
            backJson = jsonString,
            throwable = IllegalArgumentException("返回数据为空")
        )
        // This runs before isBigData, so text that passes both checks is rejected here rather than
        // returned as big data.
        if (jsonString.isMemoryOutBigData()) return ErrorType.ERROR(message = "数据过大无法解析").buildResult(
            throwable = IllegalStateException("服务端返回数据过大！")
        )
        // Big payloads skip parsing: the result is SUCCESS with null data, the raw JSON, and an
        // extra marking it as bigData.
        if (jsonString.isBigData()) return ErrorType.SUCCESS.buildResult(
            data = null,
            backJson = jsonString,
            extra = "{\"bigData\":true}"
        )
        val isDebug = libMMCPApiIsDebug
        val jsonObj: JsonObject
        val xbaseResponse = try {
            // asJsonObject throws IllegalStateException when the top level is an array or
            // primitive, which the second catch reports as a non-object error.
            jsonObj = JsonParser.parseString(jsonString).asJsonObject
            // Absent or non-primitive fields fall back to defaults: message null, code -1, success
            // false, extra null. asInt can throw NumberFormatException, which is caught below.
            XBaseResponse(
                message = jsonObj.get("message").let { if (it is JsonPrimitive) it.asString else null },
                code = jsonObj.get("code").let { if (it is JsonPrimitive) it.asInt else -1 },
                success = jsonObj.get("success").let { if (it is JsonPrimitive) it.a() else false },
                extra = jsonObj.get("extra").let { if (it is JsonPrimitive) it.asString else null },
                data = null
            )
        } catch (e: JsonSyntaxException) { //Json解析异常
            if (isDebug) e.printStackTrace()
            return ErrorType.BackFormatError.buildResult(
                backJson = jsonString,
                throwable = e
            )
        } catch (e: IllegalStateException) {
            if (isDebug) e.printStackTrace()
            return ErrorType.BackFormatError.buildResult(
                backJson = jsonString,
                throwable = IllegalArgumentException("返回数据不是JSON对象", e)
            )
        } catch (e: NumberFormatException) {
            if (isDebug) e.printStackTrace()
            return ErrorType.BackFormatError.buildResult(
                backJson = jsonString,
                throwable = e
            )
        }
        // Only code 0 counts as success; the success flag is not consulted here.
        val returnResult: XResult = if (xbaseResponse.code == 0) {
            // data解析：考虑pojo和list情况
            try {
                val dataJson = jsonObj.get("data")
                val dataClass: Class<*> = WorkInfo::class.java
                // With dataClass fixed to WorkInfo, data comes from xbaseGson.fromJson into
                // WorkInfo; a missing data field yields null data. Gson type mismatches surface as
                // JsonSyntaxException or IllegalStateException and become ParseBackError with the
                // envelope's extra kept.
                ErrorType.SUCCESS.buildResult(
                    data = when (dataClass) {
                        String::class.java -> when (dataJson) {
                            null -> null
                            is JsonPrimitive -> dataJson.asString as WorkInfo
                            else -> dataJson.toString() as WorkInfo
                        }

                        List::class.java -> xbaseGson.fromJson<Any>(dataJson, typeOf<WorkInfo>().javaType) as WorkInfo
                        else -> xbaseGson.fromJson(dataJson, WorkInfo::class.java)
                    },
                    backJson = jsonString,
                    extra = xbaseResponse.extra
                )
            } catch (e: JsonSyntaxException) {
                if (isDebug) e.printStackTrace()
                ErrorType.ParseBackError.buildResult(
                    backJson = jsonString,
                    throwable = e,
                    extra = xbaseResponse.extra
                )
            } catch (e: IllegalStateException) {
                if (isDebug) e.printStackTrace()
                ErrorType.ParseBackError.buildResult(
                    backJson = jsonString,
                    throwable = IllegalArgumentException("data结构解析失败", e),
                    extra = xbaseResponse.extra
                )
            }
        } else {
            // 错误处理
            if (isInterceptor) {
                // A null hook, or a hook that returns null, falls through to the default
                // BackServiceError handling.
                val interceptorResult = HttpConfig.failInterceptorCall?.invoke(xbaseResponse)
                if (interceptorResult != null) {
                    return interceptorResult.buildResult(
                        backJson = jsonString,
                        extra = xbaseResponse.extra
                    )
                }
            }
            //默认执行方式
            val errorType = if (xbaseResponse.code == 10000) {
                // Code 10000 always shows the fixed support message, ignoring any server message;
                // for example, code 10000 with a server message still yields that fixed text.
                val msg = "服务异常，请联系技术支持"
                ErrorType.BackServiceError(xbaseResponse.code, msg)
            } else {
                // Other codes use the server message, or the same support message when message is
                // absent or not a primitive.
                ErrorType.BackServiceError(
                    xbaseResponse.code,
                    xbaseResponse.message ?: "服务异常，请联系技术支持"
                )
            }
            errorType.buildResult(
                backJson = jsonString,
                extra = xbaseResponse.extra
            )
        }
        return returnResult
    }

    /*** 字节类型*/
    private fun readResponse(
        httpResponse: Response,
        body: ResponseBody?,
        file: File?
    ): XResult {
        // The caller only passes a ResponseBody, so this branch mainly guards direct calls.
        if (body == null) {
            return ErrorType.BackServiceError(httpResponse.code, "响应体为空").buildResult()
        }
        val byteStream = body.byteStream()
        val buffer = ByteArray(8 * 1024)
        // Without a file the whole body is buffered in memory, capped at 30 MiB (31,457,280
        // bytes).
        if (file == null) { // 未设置存储file时候 不支持大文件下载
            // contentLength is -1 when unknown, which passes this check, so the running total in
            // the loop enforces the same cap.
            if (body.contentLength() > 30 * 1024 * 1024) { // 目标文件超过30M
                return ErrorType.ERROR().buildResult(
                    throwable = IllegalStateException("字节流过大")
                )
            }
            val outputStream = ByteArrayOutputStream()
            var total = 0L
            var count: Int
            while (byteStream.read(buffer).also { count = it } != -1) {
                total += count
                // The check runs before write, so a stream that crosses 31,457,280 bytes is
                // rejected with no further buffering.
                if (total > 30 * 1024 * 1024) { // 目标文件超过30M
                    return ErrorType.ERROR().buildResult(
                        throwable = IllegalStateException("字节流过大")
                    )
                }
                outputStream.write(buffer, 0, count)
            }
            // The body is read in full even for a failed status; a failure then returns the status
            // code and message, falling back to EMPTY_ERROR_MSG when the message is empty.
            return if (httpResponse.isSuccessful) {
                parseBody(String(outputStream.toByteArray(), Charsets.UTF_8), isInterceptor)
            } else {
                ErrorType.BackServiceError(
                    httpResponse.code,
                    httpResponse.message.ifEmpty {
                        EMPTY_ERROR_MSG
                    }
                ).buildResult()
            }
        }
        // 有设置存储file时候 支持大文件下载
        file.parentFile?.mkdirs()
        // Writing to a file has no size cap; any existing content at that path is replaced, and
        // the parent directories are created first.
        file.outputStream().use { outputStream ->
            var count: Int
            while (byteStream.read(buffer).also { count = it } != -1) {
                outputStream.write(buffer, 0, count)
            }
        }
        return if (httpResponse.isSuccessful) {
            // The file is kept after a successful status and its full text is parsed like an
            // in-memory reply.
            parseBody(file.readText(Charsets.UTF_8), isInterceptor)
        } else {
            // On a failed status the downloaded file is removed so no partial or error body stays
            // at filePath.
            file.delete()
            ErrorType.BackServiceError(
                httpResponse.code,
                httpResponse.message.ifEmpty {
                    EMPTY_ERROR_MSG
                }
            ).buildResult()
        }
    }

    /**
     * Holds the fallback text used when the HTTP status message is empty.
     */
    private companion object {
        const val EMPTY_ERROR_MSG = "服务数据返回异常"
    }
}
