/*
 * Runs one web request through webModel's repository and hands the outcome to a suspended caller
 * by resuming its continuation with an XResult<String>. The raw body is checked in order: request
 * exception, null, blank, oversized, large, then JSON-object parsing, and finally the business
 * code. Each early branch resumes and returns at once, because resuming a CancellableContinuation
 * twice throws.
 */
package com.tortalix.libjsbridge.model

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
import kotlinx.coroutines.CancellableContinuation
import java.io.File
import kotlin.coroutines.resume

/**
 * Holds the inputs for a single request. Calling respond twice on one instance would resume the
 * same continuation again.
 */
internal class WebRequestResponder(
    private val model: IViewModel,
    private val isInterceptor: Boolean,
    private val filePath: File,
    private val isOld: Boolean,
    private val webModel: WebModel,
    private val url: String,
    private val json: String,
    private val header: Map<String, String>,
    private val method: String,
    private val callback: CancellableContinuation<XResult<String>>
) {

    suspend fun respond() {
        // Assigned inside the try so that the catch can resume with an error and leave before s is
        // read.
        val s: String?
        try {
            // isOld picks webOldRequest, otherwise webRequest, with the same arguments. The last
            // flag is true only for "post" in any letter case, so "POST" gives true and "PUT"
            // gives false.
            s = if (isOld) {
                webModel.repository.webOldRequest(
                    url.y("/"),
                    json,
                    header,
                    method.lowercase() == "post"
                )
            } else {
                webModel.repository.webRequest(
                    url.y("/"),
                    json,
                    header,
                    method.lowercase() == "post"
                )
            }
        } catch (c: Exception) {
            // Any exception from either call becomes an HttpError result carrying that exception.
            // The trace is printed only when model.isDebug() is true.
            if (model.isDebug()) {
                c.printStackTrace()
            }
            callback.resume(ErrorType.HttpError().buildResult(throwableData = c))
            return
        }
        // Null and blank bodies both give BackFormatError, but only the blank case keeps the body
        // as rawData.
        if (s == null) {
            callback.resume(ErrorType.BackFormatError.buildResult(throwableData = IllegalArgumentException("返回数据为空")))
            return
        }
        // The memory-out test runs before isBigData, so a body that matches both gets the error
        // rather than a success.
        if (s.isBlank()) {
            callback.resume(
                ErrorType.BackFormatError.buildResult(
                    rawData = s,
                    throwableData = IllegalArgumentException("返回数据为空")
                )
            )
            return
        } else if (s.isMemoryOutBigData()) {
            //内存溢出级别的大数据
            callback.resume(
                ErrorType.ERROR(message = "数据过大无法解析").buildResult(
                    throwableData = java.lang.IllegalStateException("服务端返回数据过大！")
                )
            )
            return
        } else if (s.isBigData()) {
            //大数据
            callback.resume(
                ErrorType.SUCCESS.buildResult(
                    null,
                    s,
                    extra = "{\"bigData\":true}"
                )
            )
            // Large bodies skip JSON parsing and succeed with null data, the raw body, and an
            // extra that flags bigData true.
            return
        }
        val debug = libMMCPApiIsDebug
        // A missing or non-primitive code becomes -1, success becomes false, and message and extra
        // become null. For example, {"code":0} yields code 0 with success false.
        val (jsonObject, response) = try {
            val jsonObject = JsonParser.parseString(s).asJsonObject
            //判断请求是否成功
            XBaseResponse(
                (jsonObject.get("message") as? JsonPrimitive)?.asString,
                (jsonObject.get("code") as? JsonPrimitive)?.asInt ?: -1,
                null,
                (jsonObject.get("success") as? JsonPrimitive)?.asBoolean ?: false,
                (jsonObject.get("extra") as? JsonPrimitive)?.asString
            ).let { jsonObject to it }
        } catch (c: JsonSyntaxException) {
            if (debug) {
                c.printStackTrace()
            }
            callback.resume(ErrorType.BackFormatError.buildResult(rawData = s, throwableData = c))
            return
        } catch (c: IllegalStateException) {
            if (debug) {
                c.printStackTrace()
            }
            callback.resume(
                ErrorType.BackFormatError.buildResult(
                    rawData = s,
                    throwableData = IllegalArgumentException("返回数据不是JSON对象", c)
                )
            )
            return
        } catch (c: NumberFormatException) {
            if (debug) {
                c.printStackTrace()
            }
            callback.resume(ErrorType.BackFormatError.buildResult(rawData = s, throwableData = c))
            return
        }
        // Only code 0 selects the success branch. The parsed success flag plays no part in this
        // choice.
        val result: XResult<String> = if (response.code == 0) {
            //请求数据成功
            try {
                //判断数据解析结果
                val data = when (val d = jsonObject.get("data")?.takeIf { !it.isJsonNull }) {
                    // String primitives are unwrapped, so "abc" arrives without quotes. Objects
                    // and arrays are serialised, and a JSON null gives null.
                    null -> null
                    is JsonPrimitive -> d.asString
                    else -> d.toString()
                }
                // A missing data field gives null data. For example, "data":5 becomes "5" and
                // "data":{"a":1} becomes {"a":1}.
                ErrorType.SUCCESS.buildResult(
                    data,
                    s,
                    extra = response.extra
                )
            } catch (c: JsonSyntaxException) {
                if (debug) {
                    c.printStackTrace()
                }
                ErrorType.ParseBackError.buildResult(rawData = s, throwableData = c, extra = response.extra)
            } catch (c: IllegalStateException) {
                if (debug) {
                    c.printStackTrace()
                }
                ErrorType.ParseBackError.buildResult(
                    rawData = s,
                    throwableData = IllegalArgumentException("data结构解析失败", c),
                    extra = response.extra
                )
            }
        } else {
            //拦截业务错误
            val error = if (isInterceptor) {
                //自定义拦截器处理错误
               HttpConfig.failInterceptorCall?.invoke(response)
            } else null

            // A non-null error from the interceptor builds the result. Otherwise BackServiceError
            // carries the code, and for code 10000, or when no message is present, the fixed
            // support message is used.
            error?.buildResult(
                rawData = s,
                extra = response.extra
            ) ?: ErrorType.BackServiceError(
                response.code,
                if (response.code == 10000) "服务异常，请联系技术支持" else response.message ?: "服务异常，请联系技术支持"
            ).buildResult(
                rawData = s,
                extra = response.extra
            )
        }
        // The single resume for every path that got past parsing.
        callback.resume(result)
    }


}
