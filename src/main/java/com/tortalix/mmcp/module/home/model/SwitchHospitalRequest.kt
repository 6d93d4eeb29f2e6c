/*
 * Sends a hospital-switch request through the given view model's repository and turns whatever
 * comes back into a result posted to switchHospitalState. If the call throws, an HTTP error is
 * posted straight away and parsing is skipped. Otherwise the result type picks the path: a String
 * is size-checked and parsed as a JSON envelope whose code decides success, a Retrofit Response
 * has its body read into memory under a 30 MB cap or streamed to a file, and any other type
 * becomes an unsupported-type error. Each branch calls repository.clearToken() whenever the result
 * it built reports isSuccessful, before that result is posted.
 */
package com.tortalix.mmcp.module.home.model

import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.isSuccessful
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import com.google.gson.JsonParser
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * mId only decides whether the outer catches print stack traces, isInterceptor lets
 * HttpConfig.failInterceptorCall replace the default error for non-zero envelope codes, and a
 * non-null path sends a Response body to that file instead of into memory.
 */
suspend fun MainViewModel.switchHospitalRequest(
    mId: IViewModel,
    isInterceptor: Boolean = true,
    path: File? = null,
    viewModel: MainViewModel,
    hospitalId: String
) {
    // The try expression yields either the repository's raw result or null, and null means an
    // error result has already been posted, so the let below does nothing.
    val returnObjectSource = try {
        // The request body is a one-key map serialized with toJson, so a hospitalId of "12" is
        // sent as {"hospitalId":"12"}.
        val json = mapOf("hospitalId" to hospitalId).toJson()
        viewModel.repository.switchHospitalId(json)
    } catch (e: Exception) {
        if (mId.isDebug()) {
            e.printStackTrace()
        }
        //错误类型
        ErrorType.HttpError().buildResult(exception = e).also {
            if (it.isSuccessful){
                viewModel.repository.clearToken()
            }
            viewModel.switchHospitalState.post(it)
        }
        // Null tells the let below that this failure has already been reported.
        null
    }
    returnObjectSource?.let { obj ->
        //结果标准
        val result = when (obj) {
            is String -> {
                val vsource = obj
                when {
                    // Blank input is checked first, so an empty reply becomes a format error and
                    // never reaches the JSON parser.
                    vsource.isBlank() -> {
                        ErrorType.BackFormatError.buildResult(
                            source = vsource,
                            exception = IllegalArgumentException(
                                "返回数据为空"
                            )
                        )
                    }
                    // The memory-out check comes before isBigData, so an oversized reply is
                    // reported as an error instead of being taken for a big-data success.
                    vsource.isMemoryOutBigData() -> {
                        ErrorType.ERROR(
                            message = "数据过大无法解析"
                        ).buildResult(exception = IllegalStateException("服务端返回数据过大！"))
                    }
                    // A big-data reply counts as success with no data; the raw text stays in
                    // source and extra carries the bigData flag.
                    vsource.isBigData() -> {
                        ErrorType.SUCCESS.buildResult(
                            data = null,
                            source = vsource,
                            extra = "{\"bigData\":true}"
                        )
                    }
                    else -> run {
                        val debug = libMMCPApiIsDebug
                        //原始解析json数据
                        val jobject = try {
                            // parseString throws JsonSyntaxException on malformed text, and
                            // asJsonObject throws IllegalStateException when the top level is not
                            // an object (for example "[1]"); each catch leaves run through
                            // return@run with a format error, so the envelope is never read.
                            JsonParser.parseString(vsource).asJsonObject
                        } catch (e: JsonSyntaxException) {
                            if (debug) {
                                e.printStackTrace()
                            }
                            return@run ErrorType.BackFormatError.buildResult(
                                exception = e,
                                source = vsource
                            )
                        } catch (e: IllegalStateException) {
                            if (debug) {
                                e.printStackTrace()
                            }
                            return@run ErrorType.BackFormatError.buildResult(
                                exception = IllegalArgumentException(
                                    "返回数据不是JSON对象",
                                    e
                                ),
                                source = vsource
                            )
                        } catch (e: NumberFormatException) {
                            if (debug) {
                                e.printStackTrace()
                            }
                            return@run ErrorType.BackFormatError.buildResult(
                                exception = e,
                                source = vsource
                            )
                        }
                        // Each envelope field is read only when it is a JSON primitive; a code
                        // such as "abc" that asInt cannot convert becomes -1, a numeric string
                        // such as "0" reads as 0, and a missing success becomes false.
                        val basejson = XBaseResponse(
                            message = jobject["message"]?.takeIf { it is JsonPrimitive }?.asString,
                            code = jobject["code"]?.takeIf { it is JsonPrimitive }
                                ?.let { runCatching { it.asInt }.getOrNull() } ?: -1,
                            success = jobject["success"]?.takeIf { it is JsonPrimitive }?.asBoolean
                                ?: false,
                            extra = jobject["extra"]?.takeIf { it is JsonPrimitive }?.asString
                        )
                        // Only code 0 counts as success; the success field is read but does not
                        // affect this choice.
                        val resultLoaded = if (basejson.code == 0) {
                            try {
                                //业务数据结构
                                val data = jobject["data"]?.takeIf { !it.isJsonNull }?.let {
                                    when (it) {
                                        is JsonPrimitive -> it.asString
                                        else -> it.toString()
                                    }
                                }
                                //服务器返回数据
                                ErrorType.SUCCESS.buildResult(
                                    data = data,
                                    source = vsource,
                                    extra = basejson.extra
                                )
                            } catch (e: JsonSyntaxException) {
                                if (debug) {
                                    e.printStackTrace()
                                }
                                ErrorType.ParseBackError.buildResult(
                                    exception = e,
                                    extra = basejson.extra,
                                    source = vsource
                                )
                            } catch (e: IllegalStateException) {
                                if (debug) {
                                    e.printStackTrace()
                                }
                                ErrorType.ParseBackError.buildResult(
                                    exception = IllegalArgumentException("data结构解析失败", e),
                                    extra = basejson.extra,
                                    source = vsource
                                )
                            }
                        } else {
                            // A non-null ErrorType from the interceptor replaces the default
                            // service error for this reply.
                            if (isInterceptor) {
                                //失败拦截
                                val fail = HttpConfig.failInterceptorCall?.invoke(basejson)
                                if (fail != null) {
                                    return@run fail.buildResult(
                                        source = vsource,
                                        extra = basejson.extra
                                    )
                                }
                            }
                            // For code 10000, or when message is null, the user sees the generic
                            // support message instead of the server text.
                            ErrorType.BackServiceError(
                                code = basejson.code,
                                message = basejson.message.takeIf {
                                    basejson.code != 10000
                                } ?: "服务异常，请联系技术支持"
                            ).buildResult(
                                source = vsource,
                                extra = basejson.extra
                            )
                        }
                        resultLoaded
                    }
                }.also {
                    if (it.isSuccessful) {
                        viewModel.repository.clearToken()
                    }
                }
            }
            is Response<*> -> {
                // The raw OkHttp response supplies the HTTP status code and message used in the
                // results below.
                val vsource = obj.raw()
                // errorBody is used when body() is null; if both are null, or the body is some
                // other type, the null or non-ResponseBody value falls to the unsupported-type
                // branch.
                when (val body = obj.body() ?: obj.errorBody()) {
                    is ResponseBody -> {
                        try {
                            if (body == null) {
                                ErrorType.BackServiceError(
                                    code = vsource.code,
                                    message = "响应体为空"
                                ).buildResult().also {
                                    if (it.isSuccessful) {
                                        viewModel.repository.clearToken()
                                    }
                                }
                            } else {
                                val ins = body.byteStream()
                                // One 8 KB buffer serves both the in-memory read and the file
                                // copy.
                                val buf = ByteArray(1024 * 8)
                                when {
                                    path == null -> {
                                        // At most 30 MB are read into memory
                                        when {
                                            // contentLength() is -1 when the length is unknown, so
                                            // this early check passes and the loop below enforces
                                            // the cap while reading.
                                            body.contentLength() > 30 * 1024 * 1024L -> {
                                                ErrorType.ERROR().buildResult(exception = IllegalStateException("字节流过大"))
                                            }
                                            else -> {
                                                var total = 0L
                                                var overflow = false
                                                val out = ByteArrayOutputStream()
                                                do {
                                                    val read = ins.read(buf)
                                                    when {
                                                        read == -1 -> break
                                                        // The cap is tested before writing, so out never
                                                        // grows past 30 MB; with 30 MB minus 4 KB already
                                                        // read, the next 8 KB chunk sets overflow.
                                                        total + read > 30 * 1024 * 1024L -> {
                                                            overflow = true
                                                            break
                                                        }
                                                        else -> {
                                                            total += read
                                                            out.write(buf, 0, read)
                                                        }
                                                    }
                                                } while (true)
                                                when {
                                                    overflow -> {
                                                        ErrorType.ERROR().buildResult(exception = IllegalStateException("字节流过大"))
                                                    }
                                                    // The body is read in full even for non-2xx
                                                    // statuses, but only a 2xx status turns the bytes
                                                    // into a success result.
                                                    vsource.isSuccessful -> {
                                                        ErrorType.SUCCESS.buildResult(
                                                            data = out.toByteArray()
                                                        )
                                                    }
                                                    else -> {
                                                        ErrorType.BackServiceError(
                                                            code = vsource.code,
                                                            message = vsource.message.ifEmpty { "服务数据返回异常" }
                                                        ).buildResult()
                                                    }
                                                }
                                            }
                                        }.also {
                                            if (it.isSuccessful) {
                                                viewModel.repository.clearToken()
                                            }
                                        }
                                    }
                                    else -> {
                                        // Parent directories are created first; the whole body is
                                        // written before the status is checked.
                                        path.parentFile?.mkdirs()
                                        FileOutputStream(
                                            path
                                        ).use {
                                            do {
                                                val read = ins.read(buf)
                                                if (read == -1) break
                                                it.write(buf, 0, read)
                                            } while (true)
                                        }
                                        if (vsource.isSuccessful) {
                                            // On success the data is the written File.
                                            ErrorType.SUCCESS.buildResult(data = path)
                                        } else {
                                            // On a non-2xx status the file already written is
                                            // removed, so no error body is left at path.
                                            path.delete()
                                            ErrorType.BackServiceError(
                                                code = vsource.code,
                                                message = vsource.message.ifEmpty { "服务数据返回异常" }
                                            ).buildResult()
                                        }.also {
                                            if (it.isSuccessful) {
                                                viewModel.repository.clearToken()
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // Any exception raised while reading or writing, including I/O
                            // failures, becomes a format error.
                            if (mId.isDebug()) {
                                e.printStackTrace()
                            }
                            ErrorType.BackFormatError.buildResult(exception = e).also {
                                if (it.isSuccessful) {
                                    viewModel.repository.clearToken()
                                }
                            }
                        } finally {
                            // The body is closed on every path through the try, including the
                            // error paths.
                            body.close()
                        }
                    }
                    else -> {
                        ErrorType.ERROR().buildResult(
                            exception = IllegalArgumentException("定义返回数据类型不支持")
                        ).also {
                            if (it.isSuccessful) {
                                viewModel.repository.clearToken()
                            }
                        }
                    }
                }
            }
            else -> {
                // The repository returned neither a String nor a Response.
                ErrorType.ERROR().buildResult(exception = IllegalArgumentException("定义返回数据类型不支持")).also {
                    if (it.isSuccessful) {
                        viewModel.repository.clearToken()
                    }
                }
            }
        }
        // Every result from the let block is posted here, the one post for each call that did not
        // throw.
        viewModel.switchHospitalState.post(result)
    }
}
