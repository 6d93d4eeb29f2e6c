/*
 * Sends a delete request for one nurse collection record by passing a JSON map with the id to
 * repository.vitalDelete, then sorts whatever the call returned into an ErrorType result through
 * buildResult. A String reply is checked for blank, oversized and big-data content before being
 * parsed as an envelope of message, code, success and extra. Code 0 produces success with the data
 * field as text. Any other code may be handed to HttpConfig.failInterceptorCall and otherwise
 * becomes BackServiceError. A Retrofit Response body is streamed into memory under a 30 MB cap, or
 * into filePath when one is given.
 */
package com.tortalix.mmcp.module.home.model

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
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import okhttp3.ResponseBody
import retrofit2.Response
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

suspend fun WinTalkModel.deleteVitalsRequest(
    model: IViewModel,
    isInterceptor: Boolean,
    filePath: File?,
    nurseCollectId: String
) {
    // Assigned only inside the catch below; the later branches report their own exceptions
    // instead.
    var e: Exception
    var httpResult: Any?
    try {
        val params = mapOf(
            "nurseCollectId" to nurseCollectId,
        )
        // httpResult is typed Any?, so the code below dispatches on its runtime type: String,
        // Response, any other value, or null.
        httpResult = repository.vitalDelete(params.toJson())
    } catch (e3: Exception) {
        e = e3
        if (model.isDebug) {
            e.printStackTrace()
        }
        ErrorType.HttpError().buildResult(null as Any?, null, e, null as String?)
        // Clearing httpResult sends control to the final else, which returns without building a
        // second result.
        httpResult = null
    }
    if (httpResult is String) {
        val backBody = httpResult as String
        if (backBody.isBlank()) {
            ErrorType.BackFormatError.buildResult(null, backBody, IllegalArgumentException("返回数据为空"), null)
            return
        } else if (isMemoryOutBigData(backBody)) {
            ErrorType.ERROR(msg = "数据过大无法解析").buildResult(null, null, IllegalStateException("服务端返回数据过大！"), null)
            return
        } else if (isBigData(backBody)) {
            // The raw body is passed with a fixed extra marker in place of parsed data, and no
            // JSON parsing is attempted.
            ErrorType.SUCCESS.buildResult(null, backBody, null, "{\"bigData\":true}")
            return
        } else {
            val isDebug = libMMCPApiIsDebug
            val baseResponse: JsonObject
            val jsonObject: XBaseResponse
            try {
                // Gson's asJsonObject throws IllegalStateException when the top level is not an
                // object, for example "[1]", which lands in the second catch. A non-numeric
                // "code":"abc" makes asInt throw NumberFormatException.
                baseResponse = JsonParser.parseString(backBody).asJsonObject
                // A missing code becomes -1, so such a reply takes the non-zero branch. Data is
                // left null here and read straight from baseResponse after the code check.
                jsonObject = XBaseResponse(
                    (baseResponse["message"] as? JsonPrimitive)?.asString,
                    (baseResponse["code"] as? JsonPrimitive)?.asInt ?: -1,
                    null,
                    (baseResponse["success"] as? JsonPrimitive)?.asBoolean ?: false,
                    (baseResponse["extra"] as? JsonPrimitive)?.asString
                )
            } catch (e7: JsonSyntaxException) {
                if (isDebug) {
                    e7.printStackTrace()
                }
                ErrorType.BackFormatError.buildResult(null, backBody, e7)
                return
            } catch (e8: IllegalStateException) {
                if (isDebug) {
                    e8.printStackTrace()
                }
                ErrorType.BackFormatError.buildResult(null, backBody, IllegalArgumentException("返回数据不是JSON对象", e8), null)
                return
            } catch (e9: NumberFormatException) {
                if (isDebug) {
                    e9.printStackTrace()
                }
                ErrorType.BackFormatError.buildResult(null, backBody, e9, null)
                return
            }
            // Only code decides the outcome; the parsed success flag is not consulted in this
            // function.
            if (jsonObject.code == 0) {
                try {
                    // An explicit JSON null, like an absent key, yields null.
                    val data: String? = when (val dataElement = baseResponse.get("data")?.takeIf { !it.isJsonNull }) {
                        null -> null  // data不存在，返回null
                        is JsonPrimitive -> dataElement.asString  // 简单类型（字符串、数字、布尔值），返回字符串值
                        else -> dataElement.toString()  // 复杂类型（对象、数组），返回JSON字符串
                    }
                    // The success result carries the extracted data, the whole body and the
                    // envelope's extra string.
                    ErrorType.SUCCESS.buildResult(data, backBody, null, jsonObject.extra)
                    return
                } catch (e10: JsonSyntaxException) {
                    if (isDebug) {
                        e10.printStackTrace()
                    }
                    ErrorType.ParseBackError.buildResult(null, backBody, e10, jsonObject.extra)
                    return
                } catch (e6: IllegalStateException) {
                    if (isDebug) {
                        e6.printStackTrace()
                    }
                    ErrorType.ParseBackError.buildResult(null, backBody, IllegalArgumentException("data结构解析失败", e6), jsonObject.extra)
                    return
                }
            } else {
                if (isInterceptor) {
                    // The interceptor receives the parsed envelope. A non-null ErrorType replaces
                    // the default service error, and a null one falls through to it.
                    val errorType = HttpConfig.failInterceptorCall?.invoke(jsonObject)
                    if (errorType != null) {
                        errorType.buildResult(null, backBody, null, jsonObject.extra)
                        return
                    }
                }
                // 10000 always shows the generic tip instead of the server message
                val backServiceError = ErrorType.BackServiceError(
                    jsonObject.code, if (jsonObject.code == 10000) "服务异常，请联系技术支持" else jsonObject.message
                        ?: "服务异常，请联系技术支持"
                )
                // For example, code 500 with no message and code 10000 with message "x" both get
                // the generic tip, while code 500 with message "x" keeps "x".
                backServiceError.buildResult(null, backBody, null, jsonObject.extra)
                return
            }
        }
    } else if (httpResult is Response<*>) {
        val sourceResponse = httpResult as Response<*>
        // When body() is null, which Retrofit does for unsuccessful responses, errorBody is read
        // instead, so both kinds of response reach the stream code.
        val body = sourceResponse.body() ?: sourceResponse.errorBody()
        // A converted body that is not a ResponseBody, or a null one, goes to the unsupported-type
        // error at the end.
        if (body is ResponseBody) {
            try {
                val resBody = body as ResponseBody?
                if (resBody == null) {
                    ErrorType.BackServiceError(sourceResponse.code(), "响应体为空").buildResult(null as Any?, null as String?, null, null)
                    return
                }
                val bodyStream = resBody.byteStream()
                // A single 8 KB buffer serves both the in-memory branch and the file branch.
                val buffer = ByteArray(8192)
                val tip = "服务数据返回异常"
                if (filePath == null) {
                    val bigTip = "字节流过大"
                    // 30 MB
                    val limit = 31457280L
                    // contentLength is -1 when the length is unknown, so this early check passes
                    // and the running count in the loop enforces the cap.
                    if (resBody.contentLength() > limit) {
                        ErrorType.ERROR().buildResult(null as Any?, null as String?, IllegalStateException(bigTip), null)
                        return
                    }
                    val output = ByteArrayOutputStream()
                    var bytes = 0L
                    while (true) {
                        val len = bodyStream.read(buffer)
                        if (len == -1) {
                            break
                        } else {
                            bytes += len.toLong()
                            // 3840 full 8192-byte reads reach exactly 31457280 bytes and still
                            // pass; one more byte exceeds the limit.
                            if (bytes > limit) {
                                ErrorType.ERROR().buildResult(null as Any?, null as String?, IllegalStateException(bigTip), null)
                                return
                            }
                            output.write(buffer, 0, len)
                        }
                    }
                    // On a failed status the bytes already read are discarded, and only the HTTP
                    // status code and message are reported.
                    if (sourceResponse.isSuccessful) {
                        ErrorType.SUCCESS.buildResult(output.toByteArray() as Any?, null as String?, null, null)
                        return
                    } else {
                        var errorTip = sourceResponse.message()
                        if (errorTip.isEmpty()) {
                            errorTip = tip
                        }
                        ErrorType.BackServiceError(sourceResponse.code(), errorTip).buildResult(null as Any?, null as String?, null, null)
                        return
                    }
                } else {
                    // Missing parent directories are created and any existing file is overwritten.
                    // Unlike the in-memory branch, this path has no size cap.
                    filePath.parentFile?.mkdirs()
                    FileOutputStream(filePath).use {
                        while (true) {
                            val len = bodyStream.read(buffer)
                            if (len == -1) {
                                break
                            } else {
                                it.write(buffer, 0, len)
                            }
                        }
                    }
                    if (sourceResponse.isSuccessful) {
                        ErrorType.SUCCESS.buildResult(filePath as Any, null as String?, null, null)
                        return
                    } else {
                        // The file holds the error body at this point, so it is removed before the
                        // failure is reported.
                        filePath.delete()
                        var errorTip = sourceResponse.message()
                        if (errorTip.isEmpty()) {
                            errorTip = tip
                        }
                        ErrorType.BackServiceError(sourceResponse.code(), errorTip).buildResult(null, null, null, null)
                        return
                    }
                }
            } catch (e: Exception) {
                if (model.isDebug) {
                    e.printStackTrace()
                }
                // Any read, write or file exception ends here with no explicit return, and control
                // reaches the end of the function after the finally block.
                ErrorType.BackFormatError.buildResult(null, null, e, null)
            } finally {
                // This runs on every exit from the try, including the early returns, so the body
                // is always closed.
                body.close()
            }
        } else {
            ErrorType.ERROR().buildResult(null, null, IllegalArgumentException("定义返回数据类型不支持"), null)
            return
        }
    } else {
        // A null httpResult comes either from vitalDelete itself or from the exception path, and
        // both leave without building a further result.
        if (httpResult != null) {
            ErrorType.ERROR().buildResult(null as Any?, null as String?, IllegalArgumentException("定义返回数据类型不支持"), null as String?)
            return
        }
        return
    }
}
