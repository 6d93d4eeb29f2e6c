/*
 * Sends one web request through the repository held by webModel and turns the raw text reply into
 * an XResult, which is handed back by resuming continuation. Any exception from the request
 * becomes an HttpError, and a null or blank reply becomes a BackFormatError. Oversized replies are
 * either rejected or passed through unparsed with a bigData extra. Any other reply is read as a
 * JSON object envelope whose code decides between a success carrying data and a service error,
 * optionally replaced by the interceptor's error type.
 */
package com.tortalix.libjsbridge.model

import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import kotlinx.coroutines.CancellableContinuation
import com.google.gson.JsonParser
import java.io.File
import kotlin.coroutines.resume

/**
 * 发起Web请求，解析返回数据后通过 [continuation] 回调结果
 */
suspend fun requestWebApi(
    viewModel: IViewModel,
    isInterceptor: Boolean,
    filePath: File,
    isOld: Boolean,
    webModel: WebModel,
    url: String,
    json: String,
    header: Map<String, String>,
    method: String,
    continuation: CancellableContinuation<XResult>
) {
    // Only isOld chooses between webRequest and webOldRequest; both receive the same arguments.
    val response: String? = try {
        // Only one trailing slash is removed, so "a/b//" becomes "a/b/".
        val webUrl = url.removeSuffix("/")
        if (!isOld) {
            // isPost is true for "post" in any letter case, such as "POST"; any other method
            // string, empty included, gives false.
            webModel.repository.webRequest(
                url = webUrl, json = json, headers = header,
                isPost = method.lowercase() == "post"
            )
        } else {
            webModel.repository.webOldRequest(
                url = webUrl, json = json, headers = header,
                isPost = method.lowercase() == "post"
            )
        }
    } catch (e: Exception) {
        // Request failures check viewModel.isDebug(), while the parse failures below check
        // libMMCPApiIsDebug.
        if (viewModel.isDebug()) e.printStackTrace()
        return continuation.resume(ErrorType.HttpError().buildResult(exp = e))
    }
    // A null reply is handled like blank text, so both end as BackFormatError.
    val result = response ?: ""
    val xResult = if (result.isBlank()) {
        ErrorType.BackFormatError.buildResult(
            response = result,
            exp = IllegalArgumentException("返回数据为空")
        )
    } else {
        //大数据检测
        when {
            // This check runs before isBigData, so a reply that meets both conditions gets this
            // error rather than the bigData success.
            result.isMemoryOutBigData() -> {
                ErrorType.ERROR(msg = "数据过大无法解析").buildResult(
                    exp = IllegalStateException("服务端返回数据过大！")
                )
            }

            result.isBigData() -> {
                // Big replies skip JSON parsing entirely: data stays null and only the raw text is
                // kept as response.
                ErrorType.SUCCESS.buildResult(
                    data = null,
                    response = result,
                    extra = "{\"bigData\":true}"
                )
            }

            else -> {
                val commonResponse: JsonObject
                val baseResult = try {
                    // asJsonObject throws IllegalStateException when the top level is an array or
                    // primitive; that case is caught below and wrapped in a clearer message.
                    commonResponse = JsonParser.parseString(result).asJsonObject
                    // A missing or non-primitive field falls back to code -1, success false and a
                    // null message or extra. A non-numeric code such as "abc" makes asInt throw
                    // NumberFormatException.
                    XBaseResponse(
                        (commonResponse["message"] as? JsonPrimitive)?.asString,
                        (commonResponse["code"] as? JsonPrimitive)?.asInt ?: -1,
                        null,
                        (commonResponse["success"] as? JsonPrimitive)?.asBoolean ?: false,
                        (commonResponse["extra"] as? JsonPrimitive)?.asString
                    )
                } catch (e: JsonParseException) {
                    if (libMMCPApiIsDebug) e.printStackTrace()
                    return continuation.resume(
                        ErrorType.BackFormatError.buildResult(
                            response = result, exp = e
                        )
                    )
                } catch (e: IllegalStateException) {
                    if (libMMCPApiIsDebug) e.printStackTrace()
                    return continuation.resume(
                        ErrorType.BackFormatError.buildResult(
                            response = result,
                            exp = IllegalArgumentException("返回数据不是JSON对象", e)
                        )
                    )
                } catch (e: NumberFormatException) {
                    if (libMMCPApiIsDebug) e.printStackTrace()
                    return continuation.resume(
                        ErrorType.BackFormatError.buildResult(
                            response = result, exp = e
                        )
                    )
                }
                // Only code decides success and the success flag is never read, so a reply without
                // code (-1) always takes the failure branch.
                if (baseResult.code == 0) {
                    try {
                        val dataElement = commonResponse["data"]?.takeIf { !it.isJsonNull }
                        // A primitive yields its bare text and objects or arrays their JSON text:
                        // "data":"abc" gives abc and "data":{"a":1} gives {"a":1}. A JSON null or
                        // a missing key gives null.
                        val data = when (dataElement) {
                            null -> null
                            is JsonPrimitive -> dataElement.asString
                            else -> dataElement.toString()
                        }
                        ErrorType.SUCCESS.buildResult(
                            data = data,
                            response = result,
                            extra = baseResult.extra
                        )
                    } catch (e: JsonParseException) {
                        if (libMMCPApiIsDebug) e.printStackTrace()
                        ErrorType.ParseBackError.buildResult(
                            response = result, exp = e, extra = baseResult.extra
                        )
                    } catch (e: IllegalStateException) {
                        if (libMMCPApiIsDebug) e.printStackTrace()
                        ErrorType.ParseBackError.buildResult(
                            response = result,
                            exp = IllegalArgumentException("data结构解析失败", e),
                            extra = baseResult.extra
                        )
                    }
                } else {
                    // The interceptor is asked only when isInterceptor is true and
                    // HttpConfig.failInterceptorCall is set; a null answer falls back to
                    // BackServiceError.
                    val errorType = if (isInterceptor) HttpConfig.failInterceptorCall?.invoke(baseResult) else null
                    if (errorType == null) {
                        // code 为 10000 时不展示服务端返回的消息
                        ErrorType.BackServiceError(
                            baseResult.code, baseResult.message.takeIf {
                                // A null message also gets the fallback text, so code 5 with no
                                // message shows that text too.
                                baseResult.code != 10000
                            } ?: "服务异常，请联系技术支持"
                        ).buildResult(response = result, extra = baseResult.extra)
                    } else {
                        // The interceptor's type keeps the raw response and envelope extra, but
                        // not the server's code or message unless that type carries them.
                        errorType.buildResult(
                            response = result, extra = baseResult.extra
                        )
                    }
                }
            }
        }
    }
    // Paths that get here resume with the result built above, while the failure paths above have
    // already resumed and returned.
    return continuation.resume(xResult)
}
