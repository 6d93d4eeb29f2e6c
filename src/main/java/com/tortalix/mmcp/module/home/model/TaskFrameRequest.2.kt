/*
 * Fetches the task frame list for the current calendar and account request and turns whatever the
 * repository returns into one XResult posted to taskFrameState. A String reply is screened for
 * size, parsed as an envelope with code, message, success, extra and data fields, and then mapped
 * to a success, format, parse or service error. A Retrofit Response has its body read into a byte
 * array or written to outputFile. On the handled paths the local finish runs first and the post
 * follows. Early returns do both steps themselves, so the shared tail at the end is skipped for
 * them.
 */
package com.tortalix.mmcp.module.home.model

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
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
import com.tortalix.libmmcpcommon.bean.TaskFrame
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Reports through taskFrameState instead of returning a value. isInterceptor decides whether a
 * non-zero code is offered to HttpConfig.failInterceptorCall. A non-null outputFile switches
 * raw-body handling from an in-memory byte array to a file.
 */
suspend fun ScheduleModel.requestTaskFrame(
    model: IViewModel,
    isInterceptor: Boolean,
    outputFile: File?
) {
    // Updates task counts only when taskCountState already holds a success value and the result is
    // successful. If the result's data is null or not a List, the safe cast yields null and
    // initCount is skipped.
    fun finish(data: XResult<*>) {
        // 更新任务频次记录
        taskCountState.getSuccessValue()?.let { taskCounts ->
            if (data.isSuccessful()) {
                ((data as XResult.SUCCESS<*>).data as? List<TaskCount>)?.let { initCount(taskCounts, it) }
            }
        }
    }

    // A call that throws is turned into an HttpError result and posted here. Yielding null then
    // skips the type dispatch below, so the failure is not posted a second time.
    val response = try {
        repository.getTaskFrame(
            (calenderRequest() + accountRequest()).toJson()
        )
    } catch (e: Exception) {
        //网络错误
        if (model.isDebug()) e.printStackTrace()
        ErrorType.HttpError().buildResult(
            exception = e
        ).run {
            finish(this)
            taskFrameState.post(this)
        }
        null
    }
    if (response != null) {
        // Dispatches on the runtime type of the repository's reply. Only String and Retrofit
        // Response are handled; any other type becomes an unsupported-type error.
        val result = when (response) {
            // 字符串结果按标准响应结构解析
            is String -> {
                // Checks run in order: blank text, then text too large to parse without risking
                // running out of memory, then large text that is passed through unparsed.
                if (response.isBlank()) {
                    ErrorType.BackFormatError.buildResult(
                        rawData = response,
                        exception = IllegalArgumentException("返回数据为空")
                    )
                } else if (response.isMemoryOutBigData()) {
                    //判断是否有OOM的风险
                    ErrorType.ERROR(message = "数据过大无法解析").buildResult(
                        exception = IllegalStateException("服务端返回数据过大！")
                    )
                } else if (response.isBigData()) {
                    // A large but parseable payload is reported as success with null data. The raw
                    // text is kept and extra carries a bigData flag, so a consumer must read
                    // rawData. finish also sees null data and does not update counts.
                    ErrorType.SUCCESS.buildResult(
                        data = null,
                        rawData = response,
                        extra = "{\"bigData\":true}"
                    )
                } else run parse@{
                    val isDebug = libMMCPApiIsDebug
                    //判断服务端是否返回标准的数据
                    val format: JsonObject
                    val baseResponse = try {
                        // format is declared outside the try but assigned inside it. Every catch
                        // returns from the parse label, so format is definitely assigned when data
                        // is read below. asJsonObject throws IllegalStateException for a JSON
                        // array or primitive, which the second catch reports as not a JSON object.
                        format = JsonParser.parseString(response).asJsonObject
                        // Only primitive fields are read. A missing or non-primitive code falls
                        // back to -1, so {"message":"x"} takes the service-error branch.
                        // {"code":"abc"} makes asInt throw NumberFormatException and ends as a
                        // format error.
                        val resultCode = format["code"]?.takeIf { it.isJsonPrimitive }?.asInt ?: -1
                        val message = format["message"]?.takeIf { it.isJsonPrimitive }?.asString
                        val success = format["success"]?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false
                        val extra = format["extra"]?.takeIf { it.isJsonPrimitive }?.asString
                        XBaseResponse(message, resultCode, null, success, extra)
                    } catch (e: JsonSyntaxException) {
                        if (isDebug) e.printStackTrace()
                        return@parse ErrorType.BackFormatError.buildResult(
                            rawData = response,
                            exception = e
                        )
                    } catch (e: IllegalStateException) {
                        if (isDebug) e.printStackTrace()
                        return@parse ErrorType.BackFormatError.buildResult(
                            rawData = response,
                            exception = IllegalArgumentException("返回数据不是JSON对象", e)
                        )
                    } catch (e: NumberFormatException) {
                        if (isDebug) e.printStackTrace()
                        return@parse ErrorType.BackFormatError.buildResult(
                            rawData = response,
                            exception = e
                        )
                    }
                    // Only code 0 leads to parsing data; for example {"code":0,"data":[]} yields
                    // an empty list.
                    if (baseResponse.code == 0) {
                        try {
                            val data = format["data"]
                            ErrorType.SUCCESS.buildResult(
                                data = when (List::class.java as Class<*>) {
                                    String::class.java -> {
                                        when (data) {
                                            null -> null
                                            is JsonPrimitive -> data.asString as List<TaskFrame>
                                            else -> data.toString() as List<TaskFrame>
                                        }
                                    }

                                    // The when subject is List::class.java, so this branch
                                    // matches. typeOf<List<TaskFrame>>().javaType keeps the
                                    // element type, so Gson builds TaskFrame objects rather than
                                    // maps. A missing data field gives null data.
                                    List::class.java -> {
                                        xbaseGson.fromJson<Any?>(
                                            data,
                                            typeOf<List<TaskFrame>>().javaType
                                        ) as List<TaskFrame>?
                                    }

                                    else -> {
                                        xbaseGson.fromJson(
                                            data,
                                            List::class.java
                                        )
                                    }
                                },
                                rawData = response,
                                extra = baseResponse.extra
                            )
                        } catch (e: JsonSyntaxException) {
                            if (isDebug) e.printStackTrace()
                            // Failures while decoding data still carry the envelope's extra, so
                            // callers keep it alongside the raw text.
                            ErrorType.ParseBackError.buildResult(
                                rawData = response,
                                exception = e,
                                extra = baseResponse.extra
                            )
                        } catch (e: IllegalStateException) {
                            if (isDebug) e.printStackTrace()
                            ErrorType.ParseBackError.buildResult(
                                rawData = response,
                                exception = IllegalArgumentException("data结构解析失败", e),
                                extra = baseResponse.extra
                            )
                        }
                    } else {
                        var isInterceptorSuccess = false
                        // The interceptor is consulted only when isInterceptor is true and a
                        // callback is set. isInterceptorSuccess turns true only when the callback
                        // returns a non-null ErrorType, which is what the !! below relies on.
                        val errorType = if (isInterceptor) {
                            HttpConfig.failInterceptorCall?.invoke(baseResponse)?.run {
                                isInterceptorSuccess = true
                                return@run this
                            }
                        } else {
                            null
                        }
                        if (isInterceptorSuccess) {
                            errorType!!.buildResult(
                                rawData = response,
                                extra = baseResponse.extra
                            )
                        } else {
                            // Falls back to a service error carrying the server code. Code 10000
                            // always shows the fixed support message; any other code uses the
                            // server message, or that same text when message is absent.
                            ErrorType.BackServiceError(
                                code = baseResponse.code,
                                message =
                                if (baseResponse.code == 10000) "服务异常，请联系技术支持"
                                else baseResponse.message ?: "服务异常，请联系技术支持"
                            ).buildResult(
                                rawData = response,
                                extra = baseResponse.extra
                            )
                        }
                    }
                }
            }

            // 原始响应：读取字节流或写入目标文件
            is Response<*> -> {
                // Only a ResponseBody or a null body can be streamed; any other converted body
                // type is rejected before reading.
                if (response.body() != null && response.body() !is ResponseBody) {
                    ErrorType.ERROR().buildResult(
                        exception = IllegalArgumentException("定义返回数据类型不支持")
                    )
                } else {
                    try {
                        val body = response.body() as ResponseBody?
                        if (body == null) {
                            // Because run is inline, this return leaves requestTaskFrame itself.
                            // The finally block still closes the body, and the shared tail is
                            // skipped because this path has already posted.
                            ErrorType.BackServiceError(
                                response.code(),
                                "响应体为空"
                            ).buildResult().run {
                                finish(this)
                                taskFrameState.post(this)
                                return
                            }
                        }
                        val byteStream = body.byteStream()
                        // An 8 KiB read buffer, used by both the byte-array path and the file
                        // path.
                        val buffer = ByteArray(8 * 1024)
                        val errorMsg = "服务数据返回异常"
                        if (outputFile == null) {
                            //只传byteStream不写入到文件，数据返回ByteArray类型
                            if (body.contentLength() > 30 * 1024 * 1024) {
                                // contentLength is -1 when the length is unknown, so this early
                                // check only rejects bodies that declare more than 30 MiB
                                // (31,457,280 bytes). The running count below covers unknown or
                                // understated lengths.
                                ErrorType.ERROR().buildResult(
                                    exception = IllegalStateException("字节流过大")
                                ).run {
                                    finish(this)
                                    taskFrameState.post(this)
                                    return
                                }
                            }
                            val out = ByteArrayOutputStream()
                            var readSize = 0L
                            while (true) {
                                val readIndex = byteStream.read(buffer)
                                if (readIndex == -1) break
                                readSize += readIndex
                                // Counting bytes during the read enforces the same cap. For
                                // example, after 3,840 full 8 KiB reads, readSize equals exactly
                                // 31,457,280 and still passes; the next positive read exceeds it
                                // and aborts.
                                if (readSize > 30 * 1024 * 1024) {
                                    ErrorType.ERROR().buildResult(
                                        exception = IllegalStateException("字节流过大")
                                    ).run {
                                        finish(this)
                                        taskFrameState.post(this)
                                        return
                                    }
                                }
                                out.write(buffer, 0, readIndex)
                            }
                            // The body is read in full even for a non-2xx status. The HTTP status
                            // message, or the fallback text when it is empty, then becomes the
                            // service error.
                            if (response.isSuccessful) {
                                ErrorType.SUCCESS.buildResult(
                                    data = out.toByteArray()
                                )
                            } else {
                                ErrorType.BackServiceError(
                                    response.code(),
                                    response.message().ifEmpty { errorMsg }
                                ).buildResult()
                            }.run {
                                finish(this)
                                taskFrameState.post(this)
                                return
                            }
                        }
                        // parentFile is null for a bare file name, so mkdirs is skipped. Unlike
                        // the in-memory path, no size limit applies when writing to the file.
                        outputFile.parentFile?.mkdirs()
                        //传了目标路径，文件写入成功后返回写入后的file
                        FileOutputStream(outputFile).use { out ->
                            while (true) {
                                val readIndex = byteStream.read(buffer)
                                if (readIndex == -1) break
                                out.write(buffer, 0, readIndex)
                            }
                        }
                        if (response.isSuccessful) {
                            ErrorType.SUCCESS.buildResult(
                                data = outputFile
                            )
                        } else {
                            // On a non-2xx status the written error body is deleted, so outputFile
                            // does not keep that content. The result then carries the HTTP code
                            // instead of the file.
                            outputFile.delete()
                            ErrorType.BackServiceError(
                                response.code(),
                                response.message().ifEmpty { errorMsg }
                            ).buildResult()
                        }.run {
                            finish(this)
                            taskFrameState.post(this)
                            return
                        }
                    } catch (e: Exception) {
                        if (model.isDebug()) e.printStackTrace()
                        // Any read, write or cast failure becomes a format error without rawData.
                        // It falls through to the shared tail, which posts it; the finally below
                        // closes the body here too.
                        ErrorType.BackFormatError.buildResult(
                            exception = e
                        )
                    } finally {
                        (response.body() as? ResponseBody)?.close()
                    }
                }
            }

            else -> {
                ErrorType.ERROR().buildResult(
                    exception = IllegalArgumentException("定义返回数据类型不支持")
                )
            }
        }
        // Shared tail for results that did not return early. finish runs before the post, so
        // initCount has already run when the frame result reaches taskFrameState.
        finish(result)
        taskFrameState.post(result)
    }
}
