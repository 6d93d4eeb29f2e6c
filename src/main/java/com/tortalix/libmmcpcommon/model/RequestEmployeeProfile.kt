/*
 * Requests the current employee's profile detail through the view model's repository and turns the
 * reply into an XResult that is posted to profileState. The employee id comes from
 * repository.workInfo. A thrown request error becomes an HttpError result, and a null reply posts
 * nothing. A String reply is checked for size and then parsed as a JSON envelope with code,
 * message, success, extra and data fields. A retrofit Response is streamed into a byte array
 * capped at 30 MB, or into the given file, and any other reply type yields a generic ERROR result.
 */
package com.tortalix.libmmcpcommon.model

import com.google.gson.JsonObject
import com.google.gson.JsonParser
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
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpcommon.bean.EmpProfileDetailBean
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * The function is inline with a reified DATA so its body can branch on DATA::class.java and build
 * a full generic type with typeOf. The suppression covers the casts of results to
 * XResult<EmpProfileDetailBean> and of parsed values to DATA, which erasure leaves unchecked at
 * runtime.
 */
@Suppress("UNCHECKED_CAST")
suspend inline fun <reified DATA : Any> ProfileViewModel.requestEmployeeProfile(
    model: IViewModel,
    isInterceptor: Boolean,
    filePath: File? = null
) {
    // The try covers both reading workInfo and the repository call, so an exception from either
    // posts one HttpError result and ends the function.
    val it: Any? = try {
        val currentWorkInfo = repository.workInfo
        val empId = currentWorkInfo?.data?.employee?.empId.nullTOEmpty()
        repository.getEmpProfileDetail(empId)
    } catch (e: Exception) {
        if (model.isDebug()) e.printStackTrace()
        // 请求过程中的异常统一为HttpError
        profileState.post(
            ErrorType.HttpError().buildResult<DATA>(throwable = e) as XResult<EmpProfileDetailBean>
        )
        return
    }
    // A null reply returns without posting, so observers of profileState get no new state for this
    // call.
    if (it == null) return
    // run gives every branch a label to return from early, so nested try blocks can leave with
    // return@run and a finished result.
    val result: XResult<DATA> = run {
        when (it) {
            is String -> {//字符串
                when {
                    it.isBlank() -> {
                        ErrorType.BackFormatError.buildResult<DATA>(null, it, IllegalArgumentException("返回数据为空"))
                    }
                    // The memory guard is tested before the big-data check, so a reply that trips
                    // both becomes an error rather than an unparsed success.
                    isMemoryOutBigData(it) -> {
                        ErrorType.ERROR(message = "数据过大无法解析")
                            .buildResult<DATA>(throwable = IllegalStateException("服务端返回数据过大！"))
                    }
                    isBigData(it) -> {
                        // Large replies skip JSON parsing: data is null, the text is passed as the
                        // second argument, and extra carries a bigData flag instead of any server
                        // extra.
                        ErrorType.SUCCESS.buildResult<DATA>(null, it, extra = """{"bigData":true}""")
                    }
                    else -> {
                        val debug = libMMCPApiIsDebug
                        val xBaseResponse: XBaseResponse
                        val json: JsonObject
                        try {
                            // asJsonObject throws IllegalStateException when the text is valid
                            // JSON but not an object, such as an array, and the second catch
                            // reports that as not a JSON object.
                            json = JsonParser.parseString(it).asJsonObject
                            // Missing or non-primitive fields fall back: code becomes -1, which
                            // routes to the failure branch, and success becomes false. A code such
                            // as "abc" makes asInt throw NumberFormatException, which is caught
                            // below.
                            val msgCode = (json.get("code") as? JsonPrimitive)?.asInt ?: -1
                            val msgInfo = (json.get("message") as? JsonPrimitive)?.asString
                            val success = (json.get("success") as? JsonPrimitive)?.asBoolean ?: false
                            val extra = (json.get("extra") as? JsonPrimitive)?.asString
                            xBaseResponse = XBaseResponse(msgInfo, msgCode, null, success, extra)
                        } catch (e: JsonSyntaxException) {
                            if (debug) e.printStackTrace()
                            return@run ErrorType.BackFormatError.buildResult<DATA>(null, it, e)
                        } catch (e: IllegalStateException) {
                            if (debug) e.printStackTrace()
                            return@run ErrorType.BackFormatError.buildResult<DATA>(
                                null,
                                it,
                                IllegalArgumentException("返回数据不是JSON对象", e)
                            )
                        } catch (e: NumberFormatException) {
                            if (debug) e.printStackTrace()
                            return@run ErrorType.BackFormatError.buildResult<DATA>(null, it, e)
                        }

                        // Only code 0 counts as success; the success flag stored in xBaseResponse
                        // plays no part in this choice.
                        when (xBaseResponse.code) {
                            0 -> {//成功状态码
                                try {
                                    // data is converted according to DATA. For String, a primitive
                                    // gives its plain value and an object gives its JSON text, so
                                    // {"a":1} becomes that literal string, and a missing field
                                    // gives null. For List, the parameterised type from typeOf
                                    // keeps the element types. Otherwise Gson maps to the raw
                                    // class.
                                    val any: DATA? = json.get("data").let { dataElement ->
                                        when (DATA::class.java) {
                                            String::class.java -> when (dataElement) {
                                                null -> null
                                                is JsonPrimitive -> dataElement.asString as DATA
                                                else -> dataElement.toString() as DATA
                                            }
                                            // This matches only when DATA's class is exactly the
                                            // List interface; a concrete list class falls to the
                                            // raw-class branch.
                                            List::class.java -> xbaseGson.fromJson<Any>(
                                                dataElement,
                                                typeOf<DATA>().javaType
                                            ) as DATA
                                            else -> xbaseGson.fromJson(dataElement, DATA::class.java)
                                        }
                                    }
                                    return@run ErrorType.SUCCESS.buildResult<DATA>(any, it, extra = xBaseResponse.extra)
                                } catch (e: JsonSyntaxException) {
                                    if (debug) e.printStackTrace()
                                    // Failures while mapping data become ParseBackError rather
                                    // than BackFormatError, and they keep the server's extra.
                                    return@run ErrorType.ParseBackError.buildResult<DATA>(null, it, e, xBaseResponse.extra)
                                } catch (e: IllegalStateException) {
                                    if (debug) e.printStackTrace()
                                    return@run ErrorType.ParseBackError.buildResult<DATA>(
                                        null,
                                        it,
                                        IllegalArgumentException("data结构解析失败", e),
                                        xBaseResponse.extra
                                    )
                                }
                            }
                            else -> {//失败状态码
                                // 全局异常拦截
                                if (isInterceptor) {
                                    // When the global hook is set and returns a non-null
                                    // ErrorType, that type replaces the default service error. A
                                    // missing hook or a null return falls through.
                                    val errorType = HttpConfig.failInterceptorCall?.invoke(xBaseResponse)
                                    if (errorType != null) {
                                        return@run errorType.buildResult<DATA>(null, it, extra = xBaseResponse.extra)
                                    }
                                }
                                // Code 10000 always gets the fixed support message and ignores the
                                // server's message. Other codes use the server message, with the
                                // same text as fallback when it is absent.
                                return@run ErrorType.BackServiceError(
                                    xBaseResponse.code,
                                    when (xBaseResponse.code) {
                                        10000 -> "服务异常，请联系技术支持"
                                        else -> xBaseResponse.message ?: "服务异常，请联系技术支持"
                                    }
                                ).buildResult<DATA>(null, it, extra = xBaseResponse.extra)
                            }
                        }
                    }
                }
            }
            is Response<*> -> {//Response
                val response = it
                val rawResponse = response.raw()
                // The error body is used when body() is null, so non-2xx replies are still read
                // and consumed. Success is judged later from rawResponse.isSuccessful.
                when (val body = response.body() ?: response.errorBody()) {
                    is ResponseBody -> {
                        try {
                            val responseBody: ResponseBody? = body
                            if (responseBody != null) {
                                val byteStream = responseBody.byteStream()
                                val buf = ByteArray(8192)
                                // Without a target file the whole body is buffered in memory. The
                                // 30 MB cap is therefore checked twice: first from the declared
                                // length, and again while reading, because contentLength is -1
                                // when the length is unknown.
                                if (filePath == null) {//字节数组
                                    // 上限30MB
                                    if (responseBody.contentLength() > 31457280L) {
                                        return@run ErrorType.ERROR().buildResult<DATA>(throwable = IllegalStateException("字节流过大"))
                                    }
                                    // 流写入字节流
                                    val outputStream = ByteArrayOutputStream()
                                    var len = 0
                                    var total = 0L
                                    // With 8192-byte reads, total grows 8192, 16384, and so on. As
                                    // soon as it passes 31457280, the loop returns an error before
                                    // that chunk is written.
                                    while (byteStream.read(buf).also { len = it } != -1) {
                                        total += len
                                        if (total > 31457280L) {
                                            return@run ErrorType.ERROR().buildResult<DATA>(throwable = IllegalStateException("字节流过大"))
                                        }
                                        outputStream.write(buf, 0, len)
                                    }

                                    // A non-successful HTTP status is still read in full first. It
                                    // is then reported as BackServiceError with the raw code,
                                    // using a fixed fallback text when the status message is
                                    // empty.
                                    return@run if (rawResponse.isSuccessful) {
                                        ErrorType.SUCCESS.buildResult(outputStream.toByteArray()) as XResult<DATA>
                                    } else {
                                        ErrorType.BackServiceError(
                                            rawResponse.code,
                                            rawResponse.message.takeIf { it.isNotEmpty() } ?: "服务数据返回异常"
                                        ).buildResult<DATA>()
                                    }
                                } else {//文件输出
                                    // The mkdirs result is ignored. If the directory cannot be
                                    // created, outputStream() throws, and the outer catch reports
                                    // BackFormatError.
                                    val parentFile = filePath.parentFile
                                    parentFile?.mkdirs()
                                    // use closes the file stream even when copying throws.
                                    val outputStream = filePath.outputStream()
                                    // 没有外部文件的大小限定值
                                    outputStream.use {
                                        var len = 0
                                        while (byteStream.read(buf).also { len = it } != -1) {
                                            outputStream.write(buf, 0, len)
                                        }
                                    }
                                    return@run if (rawResponse.isSuccessful) {
                                        ErrorType.SUCCESS.buildResult(filePath) as XResult<DATA>
                                    } else {
                                        // On a failed status the body has already been written to
                                        // the file, so the file is deleted and no error payload is
                                        // left at filePath.
                                        filePath.delete()
                                        val code = rawResponse.code
                                        val message = rawResponse.message.let { if (it.isEmpty()) "服务数据返回异常" else it }
                                        ErrorType.BackServiceError(code, message).buildResult<DATA>()
                                    }
                                }
                            } else {
                                return@run ErrorType.BackServiceError(rawResponse.code, "响应体为空").buildResult<DATA>()
                            }
                        } catch (e: Exception) {
                            if (model.isDebug()) e.printStackTrace()
                            // Any exception while streaming or writing, including I/O errors,
                            // becomes BackFormatError carrying that exception.
                            return@run ErrorType.BackFormatError.buildResult<DATA>(throwable = e)
                        } finally {
                            // finally closes the body on every exit, including the early
                            // return@run for oversized streams.
                            body.close()
                        }
                    }
                    else -> {
                        /*不支持的数据对象*/
                        return@run ErrorType.ERROR().buildResult<DATA>(throwable = IllegalArgumentException("定义返回数据类型不支持"))
                    }
                }
            }
            else -> {
                /*不支持的数据对象*/
                return@run ErrorType.ERROR().buildResult<DATA>(throwable = IllegalArgumentException("定义返回数据类型不支持"))
            }
        }
    }
    // Every path that reaches here posts exactly one result. The erased cast lets any DATA-typed
    // result, byte array or file included, through unchanged.
    profileState.post(result as XResult<EmpProfileDetailBean>)
}
