/*
 * Fetches base info through appRepository and turns whatever it returns into one ErrorType result,
 * which it hands to successWorkInfo together with workInfoLoginBean. A String reply is read as a
 * JSON envelope with code, message, success and extra fields, and its data field is converted to
 * WorkInfo when code is 0. A Retrofit Response reply is either read into a byte array, capped at
 * 30 MB, or written to the given file. A thrown request error is reported at once. Formats it
 * cannot handle become error results.
 */
package com.tortalix.libmmcpcommon.model

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpcommon.bean.LoginBean
import com.tortalix.libmmcpcommon.bean.WorkInfo
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf
import okhttp3.ResponseBody
import retrofit2.Response
import com.google.gson.JsonParser

internal suspend fun CloudViewModel.requestBaseInfo(model: IViewModel, isInterceptor: Boolean, file: File?, loginBean: LoginBean?, workInfoLoginBean: LoginBean?) {
    val data: Any? = try {
        // A non-null loginBean sends a map that points CHANGE_BASE_URL at appRepository.cloudUrl;
        // otherwise an empty map is sent.
        appRepository.getBaseInfo(if (loginBean != null) mapOf("CHANGE_BASE_URL" to appRepository.cloudUrl) else mapOf())
    } catch (t: Exception) {
        if (model.isDebug()) {
            t.printStackTrace()
        }
        // The HTTP error is reported here, and the null below then ends the function. A null
        // return from getBaseInfo without an exception also ends it, but nothing is reported.
        successWorkInfo(ErrorType.buildResult(ErrorType.HttpError(), error = t), workInfoLoginBean)
        null
    } ?: return
    val result = run {
        when (data) {
            is String -> {
                // The blank and size checks run before any parsing. A blank, oversized or big-data
                // string therefore never reaches JsonParser.
                if (data.isBlank()) return@run ErrorType.buildResult(ErrorType.BackFormatError, filterData = data, error = IllegalArgumentException("返回数据为空"))
                if (isMemoryOutBigData(data)) return@run ErrorType.buildResult(ErrorType.ERROR(message = "数据过大无法解析"), error = IllegalStateException("服务端返回数据过大！"))
                if (isBigData(data)) {
                    // Big data is not parsed; the result is success with no data, plus the raw
                    // string and an extra of bigData true.
                    return@run ErrorType.buildResult(ErrorType.SUCCESS, null, filterData = data, extra = "{\"bigData\":true}")
                }
                val isDebug = libMMCPApiIsDebug
                val jsonElement: JsonObject
                val baseResponse = try {
                    // asJsonObject throws IllegalStateException when the top-level JSON is an
                    // array or primitive, which the second catch below turns into a format error.
                    jsonElement = JsonParser.parseString(data).asJsonObject
                    // A missing or non-primitive code becomes -1, so an envelope without code is
                    // handled as a service failure.
                    val code = (jsonElement["code"] as? JsonPrimitive)?.asInt ?: -1
                    val message = (jsonElement["message"] as? JsonPrimitive)?.asString
                    // Although success is parsed and stored, the branch below looks only at code.
                    val success = (jsonElement["success"] as? JsonPrimitive)?.asBoolean ?: false
                    val extra = (jsonElement["extra"] as? JsonPrimitive)?.asString
                    XBaseResponse<WorkInfo>(message, code, null, success, extra)
                } catch (e: JsonSyntaxException) {
                    if (isDebug) e.printStackTrace()
                    return@run ErrorType.buildResult(ErrorType.BackFormatError, filterData = data, error = e)
                } catch (e: IllegalStateException) {
                    if (isDebug) e.printStackTrace()
                    return@run ErrorType.buildResult(ErrorType.BackFormatError, filterData = data, error = IllegalArgumentException("返回数据不是JSON对象", e))
                } catch (e: NumberFormatException) {
                    if (isDebug) e.printStackTrace()
                    return@run ErrorType.buildResult(ErrorType.BackFormatError, filterData = data, error = e)
                }
                // Only code 0 counts as success. For example, code 0 with a data object builds
                // WorkInfo from that object and keeps the raw string and extra in the result.
                return@run if (baseResponse.code == 0) {
                    try {
                        val dt = jsonElement["data"]
                        val dz: Any? = if (WorkInfo::class.java == String::class.java) {
                            if (dt == null) null else if (dt is JsonPrimitive) dt.asString else dt.toString()
                        } else if (WorkInfo::class.java == List::class.java) {
                            xbaseGson.fromJson<WorkInfo>(dt, typeOf<WorkInfo>().javaType)
                        } else {
                            // Since WorkInfo is neither String nor List, this plain Gson call is
                            // the branch that does the conversion.
                            xbaseGson.fromJson(dt, WorkInfo::class.java)
                        }
                        ErrorType.buildResult(ErrorType.SUCCESS, dz, filterData = data, extra = baseResponse.extra)
                    } catch (e: JsonSyntaxException) {
                        if (isDebug) e.printStackTrace()
                        ErrorType.buildResult(ErrorType.ParseBackError, filterData = data, error = e, extra = baseResponse.extra)
                    } catch (e: IllegalStateException) {
                        if (isDebug) e.printStackTrace()
                        ErrorType.buildResult(ErrorType.ParseBackError, filterData = data, error = IllegalArgumentException("data结构解析失败", e), extra = baseResponse.extra)
                    }
                } else {
                    // The shared fail interceptor is consulted only when isInterceptor is true. If
                    // it returns an error type, that type becomes the result; if it returns null,
                    // control falls through to BackServiceError.
                    if (isInterceptor) {
                        HttpConfig.failInterceptorCall?.invoke(baseResponse)?.let {
                            return@run ErrorType.buildResult(it, filterData = data, extra = baseResponse.extra)
                        }
                    }
                    // Code 10000 always gets the fixed fallback message. Any other code uses the
                    // server message, or the same fallback when the message is null.
                    ErrorType.buildResult(
                        ErrorType.BackServiceError(
                            baseResponse.code,
                            if (baseResponse.code != 10000) baseResponse.message ?: "服务异常，请联系技术支持" else "服务异常，请联系技术支持"
                        ),
                        filterData = data,
                        extra = baseResponse.extra
                    )
                }
            }

            is Response<*> -> {
                val response = data.raw()
                // Both error bodies and success bodies are read, so the HTTP status is checked
                // only after the bytes are consumed.
                val body = data.body() ?: data.errorBody()
                if (body is ResponseBody) {
                    try {
                        val result = if (body == null) {
                            ErrorType.buildResult(ErrorType.BackServiceError(response.code(), "响应体为空"))
                        } else {
                            val inputStream = body.byteStream()
                            val buffer = ByteArray(8192)
                            var length: Int
                            // bodies kept in memory are limited to 30 MB
                            if (file == null) {
                                // contentLength() is -1 when the length is unknown, and -1 passes
                                // this check. The running count inside the loop then enforces the
                                // limit. For example, an unknown-length body of 31457281 bytes
                                // stops at the chunk that crosses the limit.
                                if (body.contentLength() <= 31457280L) {
                                    var fileSizes = 0L
                                    val baos = ByteArrayOutputStream()
                                    while (true) {
                                        length = inputStream.read(buffer)
                                        if (length == -1) break
                                        fileSizes += length
                                        // The chunk that crosses the limit is not written, and the
                                        // fileSizes check after the loop turns this case into an
                                        // error.
                                        if (fileSizes > 31457280L) {
                                            break
                                        }
                                        baos.write(buffer, 0, length)
                                    }
                                    if (fileSizes <= 31457280L) {
                                        if (response.isSuccessful) {
                                            ErrorType.buildResult(ErrorType.SUCCESS, baos.toByteArray())
                                        } else {
                                            ErrorType.buildResult(
                                                ErrorType.BackServiceError(
                                                    response.code(),
                                                    response.message().ifEmpty { "服务数据返回异常" })
                                            )
                                        }
                                    } else {
                                        ErrorType.buildResult(ErrorType.ERROR(), error = IllegalStateException("字节流过大"))
                                    }
                                } else {
                                    ErrorType.buildResult(ErrorType.ERROR(), error = IllegalStateException("字节流过大"))
                                }
                            } else {
                                // The whole body is streamed to the file whatever the status. A
                                // non-success response then deletes the file and reports the
                                // status code and message.
                                file.parentFile?.mkdirs()
                                FileOutputStream(file).use {
                                    while (true) {
                                        length = inputStream.read(buffer)
                                        if (length == -1) break
                                        it.write(buffer, 0, length)
                                    }
                                }
                                if (response.isSuccessful) {
                                    ErrorType.buildResult(ErrorType.SUCCESS, file)
                                } else {
                                    file.delete()
                                    ErrorType.buildResult(ErrorType.BackServiceError(response.code(), response.message().ifEmpty { "服务数据返回异常" }))
                                }
                            }
                        }
                        // This branch reports its own result and returns at the return below, so
                        // the final call is not reached twice. A thrown exception instead leaves
                        // run with a format error, which the final call reports.
                        successWorkInfo(result, workInfoLoginBean)
                    } catch (e: Exception) {
                        if (model.isDebug()) {
                            e.printStackTrace()
                        }
                        return@run ErrorType.buildResult(ErrorType.BackFormatError, error = e)
                    } finally {
                        // The body is closed on every path, including when reading or writing
                        // throws.
                        body.close()
                    }
                    return
                } else {
                    ErrorType.buildResult(ErrorType.ERROR(), error = IllegalArgumentException("定义返回数据类型不支持"))
                }
            }

            else -> {
                ErrorType.buildResult(ErrorType.ERROR(), error = IllegalArgumentException("定义返回数据类型不支持"))
            }
        }
    }
    // The String branch and the unsupported-type branches report their results only through this
    // call.
    successWorkInfo(result, workInfoLoginBean)
}
