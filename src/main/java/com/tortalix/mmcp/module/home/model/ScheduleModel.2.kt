/*
 * Fetches the task count for one day through the repository and turns whatever the call returns
 * into an XResult that is posted to taskCountState. A String body goes through parseString, which
 * reads a JSON envelope; a Retrofit Response with a raw or null body goes through readBody, which
 * reads it into memory or into the given file. Each result built here is also handed to publish
 * under the key. When the result is successful and task frames are already loaded, publish caches
 * the counts under that key and passes them to initCount together with the frames.
 */
package com.tortalix.mmcp.module.home.model

import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.state.isSuccessful
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpcommon.bean.TaskCount
import com.tortalix.libmmcpcommon.bean.TaskFrame
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import com.google.gson.JsonParser
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * 获取某天的任务数量
 */
private suspend fun ScheduleModel.getTaskCount(
    model: IViewModel,
    isInterceptor: Boolean,//是否需要拦截
    file: File?,
    date: String,//具体日期
    key: String,
) {
    // The request is calenderRequest plus beginAt and endAt, both set to the same date, so the
    // range covers a single day. A null return from the repository ends the method without posting
    // anything.
    val body = try {
        repository.getTaskCount(
            (calenderRequest() + ("beginAt" to date) + ("endAt" to date)).toJson()
        )
    } catch (e: Exception) {
        if (model.isDebug()) {
            e.printStackTrace()
        }
        // A thrown request becomes an HttpError result that is published and posted here, and the
        // return skips the outer post.
        ErrorType.HttpError().buildResult(exception = e).let {
            //网络异常
            publish(it, key)
            taskCountState.post(it)
        }
        return
    } ?: return
    taskCountState.post(when (body) {
        is String -> parseString(body, isInterceptor)
        is Response<*> -> {
            when (body.body()) {
                // Only a null or ResponseBody payload is read; any other typed body gets the
                // unsupported-type error. A successful read publishes and posts itself, then
                // returns. A failure while reading falls through as BackFormatError to the outer
                // post. The finally closes the body on both paths.
                null, is ResponseBody -> try {
                    // 读取及结果回调中的异常统一按返回格式错误处理
                    readBody(file, body).also {
                        publish(it, key)
                        taskCountState.post(it)
                    }
                    return
                } catch (e: Exception) {
                    if (model.isDebug()) {
                        e.printStackTrace()
                    }
                    ErrorType.BackFormatError.buildResult(exception = e)
                } finally {
                    (body.body() as? ResponseBody)?.close()
                }
                else -> ErrorType.ERROR().buildResult(exception = IllegalArgumentException("定义返回数据类型不支持"))
            }
        }

        else -> ErrorType.ERROR().buildResult(exception = IllegalArgumentException("定义返回数据类型不支持"))
    }.also {
        publish(it, key)
    })
}

private fun ScheduleModel.publish(
    result: XResult,
    key: String,
) {
    // If the frame list is not a success value, the result is neither cached nor counted.
    val list = (taskFrameState.successValue as List<TaskFrame>?) ?: return
    if (result.isSuccessful()) {
        val success = result as XResult.SUCCESS
        (success.data as? List<TaskCount>)?.let {
            // Only list data is cached under the key, but initCount still runs, with null, when
            // the data is not a list.
            taskCountData[key] = it
        }
        initCount(success.data as? List<TaskCount>, list)
    }
}

/**
 * With a null file the body is buffered and returned as bytes; otherwise it is streamed to the
 * file. The body is read in full even for a non-successful status, which is checked only
 * afterwards.
 */
private fun readBody(file: File?, response: Response<*>): XResult {
    val body = response.body() as ResponseBody?
        ?: return ErrorType.BackServiceError(response.code(), "响应体为空").buildResult()
    val ins = body.byteStream()
    val buffer = ByteArray(8 * 1024)
    if (file == null) {
        var len: Int
        // OkHttp reports -1 when the length is unknown, so this check passes and the running total
        // below enforces the same 30 MB cap.
        if (body.contentLength() > 30 * 1024 * 1024) {
            //字节流过大
            return ErrorType.ERROR().buildResult(exception = IllegalStateException("字节流过大"))
        }
        val bos = ByteArrayOutputStream()
        var total = 0L
        while (ins.read(buffer).also { len = it } != -1) {
            total += len.toLong()
            // With full 8 KB reads, 3,840 chunks (31,457,280 bytes) are accepted; one more byte
            // fails.
            if (total > 30 * 1024 * 1024) {
                //字节流过大
                return ErrorType.ERROR().buildResult(exception = IllegalStateException("字节流过大"))
            }
            bos.write(buffer, 0, len)
        }
        return if (response.isSuccessful) {
            ErrorType.SUCCESS.buildResult(bos.toByteArray())
        } else ErrorType.BackServiceError(
            response.code(),
            response.message().ifEmpty { "服务数据返回异常" }
        ).buildResult()
    }
    // Nothing caps the size here, and any existing file is overwritten.
    file.parentFile?.mkdirs()
    FileOutputStream(file).use { out ->
        var len: Int
        while (ins.read(buffer).also { len = it } != -1) {
            out.write(buffer, 0, len)
        }
    }
    return if (response.isSuccessful) {
        ErrorType.SUCCESS.buildResult(file)
    } else {
        // The error body written to the file is removed, so only successful downloads leave a
        // file.
        file.delete()
        ErrorType.BackServiceError(
            response.code(),
            response.message().ifEmpty { "服务数据返回异常" }
        ).buildResult()
    }
}

private fun parseString(
    text: String,
    interceptor: Boolean,
): XResult {
    if (text.isBlank()) {
        return ErrorType.BackFormatError.buildResult(
            originData = text, exception = IllegalArgumentException("返回数据为空")
        )
    }
    // This check runs before the big-data check, so text too large for memory is an error rather
    // than a success with null data.
    if (isMemoryOutBigData(text)) {
        return ErrorType.ERROR(message = "数据过大无法解析")
            .buildResult(exception = IllegalStateException("服务端返回数据过大！"))
    }
    if (text.isBigData()) {
        return ErrorType.SUCCESS.buildResult(null, originData = text, extra = "{\"bigData\":true}")
    }
    val debug = libMMCPApiIsDebug
    val json: JsonObject
    // Each field falls back to a default when it is missing or not a primitive: code -1, message
    // null, success false. A non-numeric code string throws NumberFormatException. A top-level
    // value that is not an object throws IllegalStateException.
    val each = try {
        json = JsonParser.parseString(text).asJsonObject
        json.run {
            XBaseResponse(code = get("code")?.let {
                if (it.isJsonPrimitive) it.asInt else -1
            } ?: -1, message = get("message")?.let {
                if (it.isJsonPrimitive) it.asString else null
            },
                data = null,
                success = get("success")?.let {
                    if (it.isJsonPrimitive) it.asBoolean else false
                }
                    ?: false,
                extra = get("extra")?.let {
                    if (it.isJsonPrimitive) it.asString else null
                }
            )
        }
    } catch (e: JsonParseException) {
        if (debug) {
            e.printStackTrace()
        }
        return ErrorType.BackFormatError.buildResult(
            originData = text, exception = e
        )
    } catch (e: java.lang.IllegalStateException) {
        if (debug) {
            e.printStackTrace()
        }
        return ErrorType.BackFormatError.buildResult(
            originData = text, exception = IllegalArgumentException("返回数据不是JSON对象", e)
        )
    } catch (e: NumberFormatException) {
        if (debug) {
            e.printStackTrace()
        }
        return ErrorType.BackFormatError.buildResult(
            originData = text, exception = e
        )
    }
    // Only code 0 counts as success; the success field is not consulted.
    return if (each.code == 0) {
        try {
            // A missing or JSON-null data field yields null data rather than an error.
            ErrorType.SUCCESS.buildResult(
                xbaseGson.fromJson<Any>(
                    json["data"], typeOf<List<TaskCount>>().javaType
                ) as List<TaskCount>?,
                originData = text, extra = each.extra
            )
        } catch (e: JsonParseException) {
            if (debug) {
                e.printStackTrace()
            }
            ErrorType.ParseBackError.buildResult(
                originData = text, exception = e, extra = each.extra
            )
        } catch (e: java.lang.IllegalStateException) {
            if (debug) {
                e.printStackTrace()
            }
            ErrorType.ParseBackError.buildResult(
                originData = text,
                exception = IllegalArgumentException("data结构解析失败", e),
                extra = each.extra
            )
        }
    } else {
        // When interception is requested and the global callback returns a non-null error type,
        // that type replaces the service error.
        if (interceptor) {
            HttpConfig.failInterceptorCall?.invoke(each)?.let {
                return it.buildResult(originData = text, extra = each.extra)
            }
        }
        // Code 10000 always gets the fixed message and ignores the server text; other codes use
        // the server message or the same fallback.
        ErrorType.BackServiceError(
            each.code,
            if (each.code != 10000) each.message ?: "服务异常，请联系技术支持" else "服务异常，请联系技术支持"
        ).buildResult(originData = text, extra = each.extra)
    }
}
