/*
 * Requests task frames from the repository and turns the reply into one XResult that is posted on
 * taskFrameState. The calendar and account request maps are merged into one JSON string for the
 * call, and the reply is then handled by its runtime type: a String is read as a JSON envelope
 * with code, message, success, data and extra, while a Retrofit Response is streamed either into
 * memory or into the given file. Every outcome, including errors, goes through finish (or, for a
 * thrown request, the same steps inline). finish refreshes the task counts from taskCountState
 * before posting, so count observers are updated before frame observers receive the result.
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
import com.tortalix.libmmcpcommon.bean.TaskFrame
import jsonparse.parseJson
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf

suspend fun ScheduleModel.requestTaskFrame(model : IViewModel, isInterceptor: Boolean,file:File?) {
    // Assigned only inside the try; the catch always returns, so the code after it can rely on the
    // value being set.
    val response: Any?
    try {

        response = repository.getTaskFrame(
            toJson(calenderRequest() + accountRequest()),
        )
    } catch (e: Exception) {
        if (model.isDebug()) {
            e.printStackTrace()
        }
        // Mirrors finish inline: task counts are refreshed only when a previous count exists and
        // the result is successful, then the result is posted.
        val result = ErrorType.HttpError().buildResult(exception = e)
        val oldTaskCount = taskCountState.successValue
        if (oldTaskCount != null) {
            if (result.isSuccessful()) {
                val newTaskCount = (result as XResult.SUCCESS).data as List<TaskFrame>?
                initCount(oldTaskCount,newTaskCount)
            }
        }
        taskFrameState.post(result)
        return
    }
    // 无返回数据时不做处理
    if (response == null) return
    // A null response has already returned without posting anything. A String is treated as a JSON
    // envelope, a Retrofit Response as a raw byte stream, and any other type is posted as an
    // unsupported-type error.
    when (response) { //服务处理
        is String -> { //流为String
            //请求成功
            val body = response
            // Each branch of this expression yields an XResult that is finished once after the
            // whole if-chain. The catch blocks that end early call finish themselves and return,
            // so finish is never called twice.
            val result: XResult = if (body.isBlank()) {
                ErrorType.BackFormatError.buildResult(body = body, exception = IllegalArgumentException("返回数据为空"))
            } else {
                // Checked before isBigData, so an oversized body becomes an error instead of being
                // passed on as a successful big-data result.
                if (body.isMemoryOutBigData()) {
                    ErrorType.ERROR(message = "数据过大无法解析").buildResult(
                        exception = IllegalStateException("服务端返回数据过大！")
                    )
                } else {
                    if (body.isBigData()) {
                        // Large bodies are not parsed here: the result carries null data, the raw
                        // body, and an extra JSON flag that lets consumers tell this case apart.
                        ErrorType.SUCCESS.buildResult(null, body, extra = """{"bigData":true}""")
                    } else {
                        //非大数据的正常处理
                        val isDebug = libMMCPApiIsDebug
                        val jsonResponse: JsonObject
                        val responseBase: XBaseResponse = try {
                            jsonResponse = parseJson(body).g()
                            // The elvis defaults mean a missing or unusable code becomes -1 and
                            // success becomes false. The envelope is therefore treated as a
                            // failure unless code is explicitly 0.
                            XBaseResponse(
                                code = jsonResponse.q("code")?.takeIf { it.l() }?.e() ?: -1,
                                message = jsonResponse.q("message")?.takeIf { it.l() }?.k(),
                                data = null,
                                success = jsonResponse.q("success")?.takeIf { it.l() }?.a() ?: false,
                                extra = jsonResponse.q("extra")?.takeIf { it.l() }?.k()
                            )
                        } catch (e: JsonSyntaxException) {
                            // Each parse failure is reported as BackFormatError with the raw body
                            // attached, so a caller can inspect what the server sent.
                            if (isDebug) {
                                e.printStackTrace()
                            }
                            finish(
                                ErrorType.BackFormatError.buildResult(
                                    body = body, exception = e
                                )
                            )
                            return
                        }catch (e:IllegalStateException) {
                            if (isDebug) {
                                e.printStackTrace()
                            }
                            finish(
                                ErrorType.BackFormatError.buildResult(
                                    body = body,
                                    exception = IllegalArgumentException("返回数据不是JSON对象",e)
                                )
                            )
                            return
                        }
                        catch (e:NumberFormatException) {
                            if (isDebug) {
                                e.printStackTrace()
                            }
                            finish(
                                ErrorType.BackFormatError.buildResult(
                                    body = body, exception = e
                                )
                            )
                            return
                        }
                        // Only code 0 counts as success; the parsed success flag plays no part in
                        // this decision.
                        if (responseBase.code == 0) {//成功
                            try {
                                val dataElement = jsonResponse.q("data")
                                val service = ErrorType.SUCCESS
                                val data: List<*>? = if ( List::class.java== String::class.java) {
                                    dataElement?.let{
                                        (if (it is JsonPrimitive) it.k()
                                        else it.toString()) as List<TaskFrame>
                                    }
                                } else {
                                    if ( List::class.java== List::class.java) {
                                        // typeOf<List<TaskFrame>>().javaType yields a
                                        // parameterized Java type, so the element type TaskFrame
                                        // is passed along with the list type rather than a raw
                                        // List.
                                        xbaseGson.d<Any?>(
                                            dataElement,
                                            typeOf<List<TaskFrame>>().javaType
                                        ) as List<TaskFrame>?
                                    }else{
                                        xbaseGson.c(
                                            dataElement,
                                            List::class.java
                                        )
                                    }
                                }
                                // A successful result keeps the converted list, the raw body and
                                // the envelope's extra string together.
                                service.buildResult(
                                    data, body,extra = responseBase.extra
                                )
                            } catch (e: JsonSyntaxException) {
                                if (isDebug) {
                                    e.printStackTrace()
                                }
                                // A well-formed envelope whose data cannot be converted becomes
                                // ParseBackError, and the envelope's extra is still kept.
                                ErrorType.ParseBackError.buildResult(
                                    body = body, exception = e,extra = responseBase.extra
                                )

                            }catch (e: IllegalStateException) {
                                if (isDebug) {
                                    e.printStackTrace()
                                }

                               ErrorType.ParseBackError.buildResult(
                                        body = body,
                                        exception = IllegalArgumentException("data结构解析失败",e),
                                        extra = responseBase.extra
                                    )

                            }
                        } else {
                            //请求失败需要统一提示的通过拦截器修改默认的返回
                            var defFailType: ErrorType? = null
                            // An interceptor that returns null leaves the default failure handling
                            // in place. A non-null ErrorType replaces it entirely and ends the
                            // call early.
                            if (isInterceptor) {
                                defFailType = HttpConfig.failInterceptorCall?.invoke(responseBase)
                            }
                            if (defFailType != null) {//不处理就走默认流程
                                finish(
                                    defFailType.buildResult(
                                        body = body, extra = responseBase.extra
                                    )
                                )
                                return
                            }
                            //默认返回错误
                            val code = responseBase.code
                            // For code 10000 the server's message is ignored and the generic text
                            // is always shown. Other codes use the server message when it is
                            // present.
                            val msg = if (code != 10000) {
                                responseBase.message ?: "服务异常，请联系技术支持"
                            } else {
                                "服务异常，请联系技术支持"
                            }
                            ErrorType.BackServiceError(
                                code, msg
                            ).buildResult(body = body, extra = responseBase.extra)
                        }
                    }
                }
            }
            //服务处理结束本地更新
            finish(result)

        }
        is Response<*> -> { //流为ResponseBody


            // This branch runs when response.a() is null or a ResponseBody; any other value is
            // rejected as an unsupported type further down.
            if (response.a() == null || response.a() is ResponseBody) {//正常外链响应
                //服务处理
                try {
                    // The finally block closes the body on every exit path, including the early
                    // returns inside this try and inside the use block.
                    val responseBody = response.a() as ResponseBody?
                    if (responseBody == null) {
                        // 处理请求失败的情况
                        val code = response.b()
                        finish(ErrorType.BackServiceError(
                            code, message = "响应体为空"
                        ).buildResult())
                        return
                    }
                    val inputStream: InputStream = responseBody.byteStream()
                    val buffer = ByteArray(8192) // 缓冲区大小可调整
                    // Declared length is checked only when the data is kept in memory. The limit
                    // is 30 * 1024 * 1024 = 31,457,280 bytes, so a declared 40 MiB body is
                    // rejected before any read. OkHttp reports an unknown length as -1, which
                    // passes this check and leaves the limit to the running count below.
                    if (file == null && responseBody.contentLength() > 30 * 1024 * 1024) {
                        finish(ErrorType.ERROR().buildResult(
                            exception = IllegalStateException("字节流过大")
                        ))
                        return
                    }
                    val byteStream = ByteArrayOutputStream()
                    var fileIS: FileOutputStream? = null
                    var totalBytesRead: Long = 0L
                    //判断是否要写外链文件
                    if (file != null) {
                        // Missing parent directories are created first, so that opening the
                        // FileOutputStream does not fail on a new path.
                        file.parentFile?.mkdirs()
                        fileIS = FileOutputStream(file)
                    }
                    // use accepts a null receiver, so out is null in memory mode and the stream is
                    // closed after file writes. Because use is inline, the return inside it leaves
                    // the whole function.
                    fileIS.use { out ->
                        while (true) {
                            val bytesRead = inputStream.read(buffer)
                            if (bytesRead == -1) break // 读取完成
                            if (out == null) {
                                // Bytes are counted only in memory mode, so writes to a file have
                                // no size cap. For example, when a 31,457,280-byte total is
                                // exceeded partway through, the partial buffer is dropped and an
                                // error is posted.
                                totalBytesRead += bytesRead
                                //检查返回总数据，可能存在连接关闭，
                                if (totalBytesRead > 30 * 1024 * 1024) {
                                    finish(ErrorType.ERROR().buildResult(
                                        exception = IllegalStateException("字节流过大")
                                    ))
                                    return
                                }
                                byteStream.write(buffer, 0, bytesRead)
                            } else {

                                out.write(buffer, 0, bytesRead)
                            }
                        }
                    }
                    // 字节流读取完成，保存到文件或使用 ByteArray


                    val result = if (response.c()) {

                        // The file and byte-array payloads are not lists, so finish passes null as
                        // the new task count for these results.
                        if (file != null) {
                            ErrorType.SUCCESS.buildResult(file)
                        } else {
                            ErrorType.SUCCESS.buildResult(byteStream.toByteArray())
                        }
                    } else {
                        if (file != null) {
                            // 响应失败，删除已创建的文件
                            file.delete()
                        }
                        val code = response.b()
                        ErrorType.BackServiceError(
                            code, message = response.d().let {
                                // An empty response.d() is replaced with a fixed fallback message.
                                if (it.isNotEmpty()) {
                                    it
                                } else {
                                    "服务数据返回异常"
                                }
                            }
                        ).buildResult()
                    }
                    finish(result)
                } catch (e: Exception) {
                    // Any I/O or cast failure while streaming is reported as BackFormatError
                    // without a body.
                    if (model.isDebug()) {
                        e.printStackTrace()
                    }
                    finish(
                        ErrorType.BackFormatError.buildResult(exception = e)
                    )
                } finally {
                    (response.a() as ResponseBody?)?.close()
                }

            } else {
                val result = ErrorType.ERROR().buildResult(
                    exception = IllegalArgumentException("定义返回数据类型不支持")
                )
                finish(result)

            }
        }

        else -> {
            finish( ErrorType.ERROR().buildResult(
                exception = IllegalArgumentException("定义返回数据类型不支持")
            ))
            return
        }
    }
}
/**
 * Refreshes the task counts only when taskCountState already holds a successful value and the new
 * result is successful, then always posts the result. The safe cast turns non-list data, such as a
 * ByteArray, File or big-data null, into a null new count for initCount.
 */
private fun ScheduleModel.finish(result:XResult){


    val oldTaskCount = taskCountState.successValue
    if (oldTaskCount != null) {
        if (result.isSuccessful()) {
            val newTaskCount = (result as XResult.SUCCESS).data as? List<TaskFrame>
            initCount(oldTaskCount,newTaskCount)
        }
    }
    taskFrameState.post(result)
}
