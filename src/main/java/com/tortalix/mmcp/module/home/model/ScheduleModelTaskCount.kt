/*
 * Requests the task counts for one date on a ScheduleModel and turns whatever the repository
 * returns into a single XResult that is posted to taskCountState. A String reply is size-checked
 * and then parsed as a JSON envelope whose code decides success. A Response reply is streamed
 * either into the given file or into memory under a byte cap. Every path except a null repository
 * result ends with publishTaskCount followed by taskCountState.post. That way, when taskFrameState
 * already holds a success value, a successful list is cached in taskCountData under the key and
 * passed to initCount before the result is posted.
 */
package com.tortalix.mmcp.module.home.model

import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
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
import java.io.ByteArrayOutputStream
import java.io.File
import json.parseJson
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf
import okhttp3.ResponseBody
import retrofit2.Response

private const val SCHEDULE_default_return_type = "定义返回数据类型不支持"

/**
 * Upper bound in bytes for a body buffered in memory by readBody; the file branch does not apply
 * it.
 */
private const val gMaxByteLen = 31457280L

private const val gByteExceedOver = "字节流过大"

suspend fun ScheduleModel.requestTaskCount(
    model: IViewModel,
    isInterceptor: Boolean, file: File?,
    date: String,
    key: String
) {
    // The same date is sent as both beginAt and endAt, so the request covers a single day; any
    // exception from building the body or calling the repository becomes an HttpError that is
    // published, posted, and ends the call.
    val result = try {
        val body = toJson(calenderRequest() + ("beginAt" to date) + ("endAt" to date))
        repository.getTaskCount(body)
    } catch (e: Exception) {
        if (model.isDebug()) {
            e.printStackTrace()
        }
        ErrorType.HttpError().buildResult(
            throwable = e
        ).apply {
            publishTaskCount(this, key)
            taskCountState.post(this)
        }
        return
    }
    // A null repository result returns without posting anything, so observers keep their previous
    // state.
    val response = result ?: return
    var taskCount: XResult? = null
    // A reply that is neither a String nor a Response leaves taskCount null and falls through to
    // the default error below.
    when (response) {
        is String -> {
            taskCount = parseTaskCountString(response, isInterceptor)
        }
        is Response<*> -> {
            if (response.a() == null || response.a() is ResponseBody) {
                // The body result is published and posted while reading; only a failure comes back
                taskCount = readResponseBody(response, response.a() as ResponseBody?, file, model, key) ?: return
            } else {
                taskCount = ErrorType.ERROR().buildResult(
                    throwable = IllegalArgumentException(SCHEDULE_default_return_type)
                )
            }
        }
    }
    if (taskCount == null) {
        taskCount = ErrorType.ERROR().buildResult(
            throwable = IllegalArgumentException(SCHEDULE_default_return_type)
        )
    }
    publishTaskCount(taskCount, key)
    taskCountState.post(taskCount)
}

/**
 * Only acts when taskFrameState already has a success value and the result succeeded with a List
 * or null as data. A SUCCESS carrying the File or ByteArray produced by readBody fails the List
 * check and changes nothing. A null list, such as from a bigData reply, is not stored but is still
 * passed to initCount.
 */
private fun ScheduleModel.publishTaskCount(taskResult: XResult, key: String) {
    val oldTaskFrameResult = taskFrameState.successValue
    oldTaskFrameResult?.apply {
        if (isSuccessful(taskResult)) {
            (taskResult as XResult.SUCCESS).run {
                if (data == null || data is List<*>) {
                    (data as List<TaskCount>?)?.let { taskCountData[key] = it }
                    initCount(data as List<TaskCount>?, oldTaskFrameResult)
                }
            }
        }
    }
}

/**
 * Reads the body, then publishes and posts its result.
 * @return null once the result has been posted, otherwise the error still to be posted
 */
private fun ScheduleModel.readResponseBody(
    result: Response<*>,
    body: ResponseBody?, file: File?, model: IViewModel, key: String
): XResult? {
    // `use` closes the body even when reading throws; an exception raised while publishing or
    // posting is also caught here and returned as an error for the caller to post.
    return try {
        val taskCount = body.use { readBody(result, it, file) }
        publishTaskCount(taskCount, key)
        taskCountState.post(taskCount)
        null
    } catch (e: Exception) {
        if (model.isDebug()) {
            e.printStackTrace()
        }
        ErrorType.BackFormatError.buildResult(throwable = e)
    }
}

private val SCHEDULE_failed_default_message = "服务数据返回异常"

/**
 * 从字节流读取返回值：可选存入本地文件
 * @param HttpResponse: 结果
 * @param body: 返回体
 * @param file: 结果存储文件
 */
private fun readBody(
    HttpResponse: Response<*>,
    body: ResponseBody?, file: File?
): XResult {
    var result: XResult?
    if (body != null) {
        val input = body.byteStream()
        val bytes = ByteArray(DEFAULT_BUFFER_SIZE)
        if (file != null) {
            file.parentFile?.apply {
                if (!exists()) {
                    mkdirs()
                }
            }
            // The whole stream is copied to the file without the byte cap used by the in-memory
            // branch.
            file.outputStream().use { output ->
                while (true) {
                    val count = input.read(bytes)
                    if (count == -1) break
                    output.write(bytes, 0, count)
                }
            }
            result = if (HttpResponse.c()) {
                ErrorType.SUCCESS.buildResult(
                    data = file
                )
            } else {
                // The file just written is removed, so a failed reply leaves no partial result on
                // disk.
                file.delete()//删除文件
                ErrorType.BackServiceError(
                    HttpResponse.b(),
                    HttpResponse.d().ifEmpty { SCHEDULE_failed_default_message }
                ).buildResult()
            }
        } else {
            // Despite its name, megabyte counts bytes read so far.
            var megabyte = 0L//单次接口判断字节流超过30后不做处理防止OOM
            // Rejects early using the declared length; OkHttp reports -1 when the length is
            // unknown, so such a body passes here and is bounded only by the running count below.
            if (body.contentLength() > gMaxByteLen) {
                result = ErrorType.ERROR().buildResult(
                    throwable = IllegalStateException(gByteExceedOver)
                )
            } else {
                val dataBuffer = ByteArrayOutputStream()
                while (true) {
                    val count = input.read(bytes)
                    if (count == -1) break
                    megabyte += count.toLong()
                    // The chunk that crosses the cap is not written and reading stops. For
                    // example, if the reads so far total the cap minus 100 and the next read
                    // returns 8192 bytes, the total exceeds the cap and the loop breaks with the
                    // buffer still at cap minus 100.
                    if (megabyte > gMaxByteLen) {
                        break
                    } else {
                        dataBuffer.write(bytes, 0, count)
                    }
                }
                // Re-checking the counter tells an overflow break apart from a normal end of
                // stream; a body of exactly the cap size is still accepted.
                result = if (megabyte > gMaxByteLen) {
                    ErrorType.ERROR().buildResult(
                        throwable = IllegalStateException(gByteExceedOver)
                    )
                } else {
                    if (HttpResponse.c()) {
                        ErrorType.SUCCESS.buildResult(
                            data = dataBuffer.toByteArray()
                        )
                    } else {
                        ErrorType.BackServiceError(
                            HttpResponse.b(),
                            HttpResponse.d().ifEmpty { SCHEDULE_failed_default_message }
                        ).buildResult()
                    }
                }
            }
        }
    } else {
        result = ErrorType.BackServiceError(
            HttpResponse.b(),
            "响应体为空"
        ).buildResult()
    }
    return result
}

private fun parseTaskCountString(response: String, isInterceptor: Boolean): XResult {
    if (response.isNotBlank()) {//内存数据大小判断防止OOM
        // The memory check runs before the bigData check, so an oversized reply is rejected before
        // it could be treated as bigData.
        return if (isMemoryOutBigData(response)) {
            ErrorType.ERROR(extra = "数据过大无法解析").buildResult(
                throwable = IllegalStateException("服务端返回数据过大！")
            )
        } else {
            if (isBigData(response)) {
                // A bigData reply is not parsed: it succeeds with only the raw string and an extra
                // marker, and its data stays null.
                ErrorType.SUCCESS.buildResult(
                    rawData = response,
                    extra = """{"bigData":true}"""
                )
            } else {
                parseBody(response, isInterceptor)
            }
        }
    } else {
        return ErrorType.BackFormatError.buildResult(
            rawData = response,
            throwable = IllegalArgumentException("返回数据为空")
        )
    }
}

private fun parseBody(response: String, isInterceptor: Boolean): XResult {
    val debug = libMMCPApiIsDebug
    val bodyData: JsonObject
    val responseBody: XBaseResponse
    try {
        // Each envelope field falls back when its lookup yields null or fails its check: code
        // becomes -1, success becomes false, and message and extra become null.
        bodyData = response.parseJson().g()
        responseBody = XBaseResponse(
            bodyData.q("message")?.run {
                takeIf { it.l() }?.k()
            },
            bodyData.q("code")?.run {
                if (l()) e() else -1
            } ?: -1,
            null,
            bodyData.q("success")?.run {
                takeIf { it.l() }?.a()
            } ?: false,
            bodyData.q("extra")?.run {
                takeIf { it.l() }?.k()
            }
        )
    } catch (e: JsonSyntaxException) {
        if (debug) {
            e.printStackTrace()
        }
        return ErrorType.BackFormatError.buildResult(
            rawData = response,
            throwable = e
        )
    } catch (state: IllegalStateException) {
        if (debug) {
            state.printStackTrace()
        }
        return ErrorType.BackFormatError.buildResult(
            rawData = response,
            throwable = IllegalArgumentException("返回数据不是JSON对象", state)
        )
    } catch (ex: NumberFormatException) {
        if (debug) {
            ex.printStackTrace()
        }
        return ErrorType.BackFormatError.buildResult(
            rawData = response,
            throwable = ex
        )
    }

    // Success is decided by code alone; the parsed success flag is not consulted here.
    if (responseBody.code == 0) {//服务端成功
        return try {
            // typeOf with javaType gives Gson the full List<TaskCount> type, so elements are built
            // as TaskCount rather than as generic maps.
            ErrorType.SUCCESS.buildResult(
                rawData = response,
                data = xbaseGson.d<List<TaskCount>>(
                    bodyData.q("data"),
                    typeOf<List<TaskCount>>().javaType
                ),
                extra = responseBody.extra
            )
        } catch (e: JsonSyntaxException) {
            if (debug) {
                e.printStackTrace()
            }
            ErrorType.ParseBackError.buildResult(
                rawData = response,
                throwable = e, extra = responseBody.extra
            )
        } catch (state: IllegalStateException) {
            if (debug) {
                state.printStackTrace()
            }
            ErrorType.ParseBackError.buildResult(
                rawData = response,
                throwable = IllegalArgumentException("data结构解析失败", state), extra = responseBody.extra
            )
        }
    } else {
        // The interceptor result wins only when isInterceptor is set, failInterceptorCall is
        // configured, and it returns a non-null error; otherwise the generic service error below
        // is used.
        if (isInterceptor) {
            val error = HttpConfig.failInterceptorCall?.invoke(responseBody)
            if (error != null) {
                return error.buildResult(
                    rawData = response,
                    extra = responseBody.extra
                )
            }
        }
        val code = responseBody.code
        // Code 10000 always shows the generic message instead of the server's one
        val message = if (code != 10000) {
            // A missing message falls back to the generic text. For example, code 5 with a null
            // message gives BackServiceError(5, generic text).
            responseBody.message ?: "服务异常，请联系技术支持"
        } else {
            "服务异常，请联系技术支持"
        }
        return ErrorType.BackServiceError(
            code,
            message
        ).buildResult(
            rawData = response, extra = responseBody.extra
        )
    }
}
