/*
 * Fetches the server time through the login view model's repository, turns whatever comes back
 * into a single XResult, and hands it to recordAndPost. A String reply is checked for blankness
 * and size, then read as a JSON envelope of code, message, success and extra, and its data field
 * is converted to Long. A non-zero code becomes a service error, optionally chosen first by a
 * global interceptor. A Retrofit Response is streamed either into memory, capped at 30 MB, or into
 * the given file. recordAndPost stores the server-minus-local clock offset in shared preferences
 * and then posts the result to serviceTimeState.
 */
package com.tortalix.mmcp.module.login.model

import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlin.coroutines.cancellation.CancellationException
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf
import okhttp3.ResponseBody
import com.google.gson.JsonParser
import retrofit2.Response

/**
 * 查询服务器当前时间接口
 */
suspend fun findServiceTimeRequest(
    model: IViewModel,
    isInterceptor: Boolean,
    filePath: File?,
    loginViewModel: LoginViewModel
) {

    //接口请求
    val backJson = try {
        // The reply has no fixed type: the when block below accepts a String, a Retrofit Response,
        // or anything else.
        loginViewModel.appRepository.findServiceTime()
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine can stop; the generic catch below would
        // otherwise report it as an HttpError.
        throw e
    } catch (e: Exception) {//与后台服务器完成连接，及交互前的异常
        if (model.isDebug) e.printStackTrace()
        // Failures raised before any reply arrives are posted here and the function returns, so
        // the final post at the end is skipped.
        loginViewModel.recordAndPost(ErrorType.HttpError().buildResult<Long>(exception = e))
        return
    }

    // A null reply returns without posting anything, so serviceTimeState gets no update and the
    // stored offset is left unchanged.
    if (backJson == null) return

    val xResult: XResult<*> = when (backJson) {
        is String -> run stringResult@{//String类型的返回值
            if (backJson.isBlank()) {
                ErrorType.BackFormatError.buildResult<Long>(
                    origin = backJson,
                    exception = IllegalArgumentException("返回数据为空")
                )
            } else if (backJson.isMemoryOutBigData()) {
                // An oversized string is rejected before any parsing is tried.
                ErrorType.ERROR(msg = "数据过大无法解析").buildResult<Long>(
                    exception = IllegalStateException("服务端返回数据过大！")
                )
            } else {
                if (backJson.isBigData()) {
                    // A big-but-allowed reply is not parsed: it succeeds with null data and a
                    // bigData flag in extra. recordServiceTime then finds no Long and records
                    // nothing.
                    ErrorType.SUCCESS.buildResult<Long>(
                        null, origin = backJson, extra = "{\"bigData\":true}"
                    )
                } else {
                    //期望数据类型：XBaseResponse封装的Json格式数据
                    val rootJson: JsonObject
                    val response: XBaseResponse
                    try {
                        //将'String类型'转化为'JsonObject类型的对象'
                        rootJson = JsonParser.parseString(backJson).asJsonObject
                        // Each field is read only when it is a primitive. A missing or
                        // non-primitive code becomes -1, which takes the failure path below. A
                        // missing success becomes false.
                        response = XBaseResponse(
                            code = rootJson["code"]?.takeIf { it.isJsonPrimitive }?.asInt ?: -1,
                            message = rootJson["message"]?.takeIf { it.isJsonPrimitive }?.asString,
                            data = null,
                            success = rootJson["success"]?.takeIf { it.isJsonPrimitive }?.asBoolean
                                ?: false,
                            extra = rootJson["extra"]?.takeIf { it.isJsonPrimitive }?.asString
                        )
                    } catch (e: JsonParseException) {
                        if (libMMCPApiIsDebug) e.printStackTrace()
                        return@stringResult ErrorType.BackFormatError.buildResult<Long>(
                            exception = e,
                            origin = backJson
                        )
                    } catch (e: IllegalStateException) {
                        // asJsonObject throws IllegalStateException when the root is an array or
                        // primitive, so this case is reported as "not a JSON object".
                        if (libMMCPApiIsDebug) e.printStackTrace()
                        return@stringResult ErrorType.BackFormatError.buildResult<Long>(
                            exception = IllegalArgumentException("返回数据不是JSON对象", e),
                            origin = backJson
                        )
                    } catch (e: NumberFormatException) {
                        // asInt on a non-numeric primitive such as "abc" throws
                        // NumberFormatException.
                        if (libMMCPApiIsDebug) e.printStackTrace()
                        return@stringResult ErrorType.BackFormatError.buildResult<Long>(
                            exception = e,
                            origin = backJson
                        )
                    }

                    //发生接口返回数据意外的异常
                    if (response.code != 0) {
                        // When the caller allows interception, a non-null ErrorType from
                        // HttpConfig.failInterceptorCall wins over the generic service error.
                        if (isInterceptor) {
                            val errorType = HttpConfig.failInterceptorCall?.invoke(response)
                            if (errorType != null) {//优先拦截未知失败原因
                                return@stringResult errorType.buildResult<Long>(
                                    origin = backJson,
                                    extra = response.extra
                                )
                            }
                        }
                        // The message shown depends on the code. Code 10000 always shows the fixed
                        // support text. Code 5 with message "x" shows "x". Code 5 with a null
                        // message falls back to the support text.
                        return@stringResult ErrorType.BackServiceError(
                            response.code,
                            (if (response.code != 10000) response.message else null)
                                ?: "服务异常，请联系技术支持"
                        ).buildResult<Long>(
                            origin = backJson,
                            extra = response.extra
                        )
                    }

                    try {
                        val rootData = rootJson["data"]
                        val data: Long? =
                            if (Long::class.javaObjectType == String::class.java) {
                                rootData?.run {
                                    if (this is JsonPrimitive) asString else rootData.toString()
                                } as Long?
                            } else if (Long::class.javaObjectType == List::class.java) {
                                //data本身不可空，不用解开 null 的类型包
                                xbaseGson.fromJson<Long>(
                                    rootData,
                                    typeOf<Long>().javaType
                                ) as Long
                            } else {
                                // Long's object type is java.lang.Long, so this branch is the one
                                // taken here: Gson converts the data element directly, and JSON
                                // "1700000000000" gives 1700000000000L.
                                xbaseGson.fromJson(rootData, Long::class.javaObjectType)
                            }

                        //返回成功数据
                        ErrorType.SUCCESS.buildResult<Long>(
                            data, origin = backJson, extra = response.extra
                        )
                    } catch (e: JsonParseException) {
                        if (libMMCPApiIsDebug) e.printStackTrace()
                        // A data value Gson cannot read as Long, such as an object, becomes
                        // ParseBackError. extra from the envelope is kept.
                        ErrorType.ParseBackError.buildResult<Long>(
                            exception = e,
                            origin = backJson,
                            extra = response.extra
                        )
                    } catch (e: IllegalStateException) {
                        if (libMMCPApiIsDebug) e.printStackTrace()
                        ErrorType.ParseBackError.buildResult<Long>(
                            exception = IllegalArgumentException("data结构解析失败", e),
                            origin = backJson,
                            extra = response.extra
                        )
                    }
                }
            }
        }

        is Response<*> -> {//使用原生Retrofit
            // The check also passes when body() is null, so a null body reaches the explicit check
            // below.
            if (backJson.body() is ResponseBody?) {
                try {
                    // Whichever path is taken, the finally block closes the body, including the
                    // early returns.
                    val body = backJson.body() as ResponseBody?
                    if (body == null) {
                        loginViewModel.recordAndPost(
                            ErrorType.BackServiceError(backJson.code(), "响应体为空").buildResult<Long>()
                        )
                        return
                    }
                    //字节流数据解析
                    val inputStream = body.byteStream()
                    // The stream is read in 8 KB chunks into one reused buffer.
                    val bufferSize = 8192
                    val buffer = ByteArray(bufferSize)
                    val defServiceExtra = "服务数据返回异常"

                    if (filePath == null) {//以字节数值返回
                        //对超过大小的数据进行阻断
                        if (body.contentLength() > 30 * 1024 * 1024) {
                            loginViewModel.recordAndPost(
                                ErrorType.ERROR().buildResult<Long>(
                                    exception = IllegalStateException("字节流过大")
                                )
                            )
                            return
                        }

                        val outputStream = ByteArrayOutputStream()
                        var totalBytesWritten = 0L
                        //将输入流的内容写入输出流
                        while (true) {
                            val bytesRead = inputStream.read(buffer)
                            if (bytesRead == -1) break// 当返回 -1 时，表示已到达输入流的末尾
                            // The running total catches bodies with no declared length. The read
                            // stops as soon as the total exceeds 31,457,280 bytes.
                            totalBytesWritten += bytesRead//累计下载的字节
                            //对下载的进度进行判断
                            if (totalBytesWritten > 30 * 1024 * 1024) {
                                loginViewModel.recordAndPost(
                                    ErrorType.ERROR().buildResult<Long>(
                                        exception = IllegalStateException("字节流过大")
                                    )
                                )
                                return
                            }
                            outputStream.write(buffer, 0, bytesRead)
                        }

                        // The whole body is read before the status is checked. The HTTP status
                        // decides whether the bytes become a success or a BackServiceError.
                        if (backJson.isSuccessful) {
                            val data: ByteArray? = outputStream.toByteArray()
                            // The success result carries the raw byte array. recordServiceTime
                            // ignores it because it is not a Long.
                            ErrorType.SUCCESS.buildResult<Any>(
                                data
                            ) as XResult<Long>
                        } else {
                            // An empty HTTP status message is replaced with the default "service
                            // data error" text.
                            ErrorType.BackServiceError(
                                backJson.code(),
                                backJson.message().ifEmpty { defServiceExtra }
                            ).buildResult<Long>(
                            )
                        }

                    } else {//以文件方式返回（下载保存文件）

                        // Missing parent directories are created first; if that fails,
                        // FileOutputStream throws and the catch below handles it.
                        filePath.parentFile?.mkdirs()

                        //写入输出流
                        FileOutputStream(filePath).use { fos ->
                            while (true) {
                                val bytesRead = inputStream.read(buffer)
                                if (bytesRead == -1) break// 当返回 -1 时，表示已到达输入流的末尾
                                // use() closes the file stream even if a read or write throws.
                                fos.write(buffer, 0, bytesRead)
                            }
                        }
                        if (backJson.isSuccessful) {
                            // The success result carries the File itself rather than its contents.
                            ErrorType.SUCCESS.buildResult<Any>(
                                filePath
                            ) as XResult<Long>
                        } else {//请求接口错误
                            // On a non-success status, the file that was just written is removed
                            // before the error is built.
                            filePath.delete()//临时生成的文件，删除
                            ErrorType.BackServiceError(
                                backJson.code(),
                                backJson.message().ifEmpty { defServiceExtra }
                            ).buildResult<Long>(
                            )
                        }
                    }
                } catch (e: Exception) {//与后台服务器完成连接，及交互前的异常
                    // Any exception while reading or writing, such as an I/O error, is reported as
                    // BackFormatError without extra.
                    if (model.isDebug) e.printStackTrace()
                    ErrorType.BackFormatError.buildResult<Long>(
                        exception = e,
                    )
                } finally {
                    (backJson.body() as? ResponseBody)?.close()
                }
            } else {
                // A Response whose body is not a ResponseBody, such as a converted bean, is not
                // supported here.
                ErrorType.ERROR().buildResult<Long>(
                    exception = IllegalArgumentException("定义返回数据类型不支持")
                )
            }
        }

        else -> {//其他自定义数据类型
            // Any reply type other than String or Response ends as a generic unsupported-type
            // error.
            ErrorType.ERROR().buildResult<Long>(
                exception = IllegalArgumentException("定义返回数据类型不支持")
            )
        }
    }

    // This is the single post point for results built by the when block. Earlier returns have
    // already posted their own result.
    loginViewModel.recordAndPost(xResult)
}

/**
 * The offset is recorded before observers of serviceTimeState receive the result.
 */
fun LoginViewModel.recordAndPost(xResult: XResult<*>) {
    recordServiceTime(xResult)
    // The unchecked cast lets any XResult be posted as XResult<Long>.
    serviceTimeState.post(xResult as XResult<Long>)
}

//获取服务器时间，并记录差值
private fun recordServiceTime(xResult: XResult<*>) {
    // Only SUCCESS and FAIL are handled. Any other XResult subtype leaves the stored offset
    // untouched.
    when (xResult) {
        is XResult.SUCCESS<*> -> {
            val serviceTime = (xResult.data as? Long) ?: return
            // A positive value means the server is ahead. For example, a server time of 1,000,500
            // against a local 1,000,000 stores 500 ms.
            val nTimeDiffer = serviceTime - System.currentTimeMillis()
            XLog.d("服务时间差：$nTimeDiffer", LogTag.APP)
            SharePreferenceUtil.putAsync("SERVICE_TIME_DIFFER", nTimeDiffer)
        }

        is XResult.FAIL -> {
            // On failure the stored offset is reset to 0 instead of keeping an older value.
            SharePreferenceUtil.putAsync("SERVICE_TIME_DIFFER", 0L)
        }
    }
}
