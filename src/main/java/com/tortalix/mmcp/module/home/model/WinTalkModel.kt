/*
 * Uploads a voice recording with its duration data and the current employee's id, then turns
 * whatever the save call returns into a result posted to voiceSaveState. A String reply is
 * screened for blank or oversized content and then read as a JSON envelope whose code chooses
 * between success, an interceptor-supplied error or a service error. A Retrofit Response body is
 * streamed either into memory under a 30MB cap or into filePath, depending on whether filePath is
 * null. Call failures, unreadable bodies and unsupported return types are also posted to
 * voiceSaveState, so observers learn the outcome in every case except a null return from the save
 * call.
 */
package com.tortalix.mmcp.module.home.model

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.google.gson.JsonParser
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

class WinTalkModel {

    /**
     * Being an IViewModel extension gives access to repository, voiceSaveState and isDebug.
     * voiceFile is the upload, filePath only decides how a Response body is stored, and
     * isInterceptor controls whether HttpConfig.failInterceptorCall may replace the error for a
     * non-zero code.
     */
    private suspend fun IViewModel.requestVoiceSave(
        isInterceptor: Boolean,
        filePath: File?,
        duration: String,
        data: String,
        nurId: String,
        voiceFile: File?
    ) {
        // The try covers both the work-info lookup and the upload, so a failure in either is
        // posted as HttpError and the method returns before any parsing.
        val apiResult = try {
            // If work info, its data, employee or empId is null, empId is sent through nullTOEmpty
            // instead of failing.
            val workInfo = repository.getWorkInfo()
            repository.voiceSave(
                mapOf(
                    "duration" to duration,
                    "durationList" to data,
                    "empId" to workInfo?.data?.employee?.empId.nullTOEmpty(),
                    "nurseCollectId" to nurId
                ),
                voiceFile
            )
        } catch (e: Exception) {
            if (isDebug()) {
                e.printStackTrace()
            }
            voiceSaveState.post(ErrorType.HttpError().buildResult(throwable = e))
            return
        }
        // A null result returns without posting anything, so observers see no new state for this
        // call.
        if (apiResult == null) {
            return
        }
        when (apiResult) {
            is String -> {
                // The checks run in order: blank, then too large for memory, then big data. Big
                // data is reported as SUCCESS with null data, the raw text kept and extra set to a
                // bigData flag, and it is never parsed.
                val result = if (apiResult.isBlank()) {
                    ErrorType.BackFormatError.buildResult(
                        raw = apiResult,
                        throwable = IllegalArgumentException("返回数据为空")
                    )
                } else if (isMemoryOutBigData(apiResult)) {
                    ErrorType.ERROR(message = "数据过大无法解析")
                        .buildResult(throwable = IllegalStateException("服务端返回数据过大！"))
                } else if (isBigData(apiResult)) {
                    ErrorType.SUCCESS.buildResult(data = null, raw = apiResult, extra = "{\"bigData\":true}")
                } else run parse@{
                    val libDebug = libMMCPApiIsDebug
                    val json: JsonObject
                    val response: XBaseResponse
                    try {
                        // parseString throws JsonSyntaxException for malformed text, and
                        // asJsonObject throws IllegalStateException when the top level is an array
                        // or primitive. The asInt and asBoolean reads below can throw
                        // NumberFormatException, and each of these cases is caught as
                        // BackFormatError.
                        json = JsonParser.parseString(apiResult).asJsonObject
                        // 非基础类型的字段按缺省值处理
                        val code = json.get("code")?.takeIf { it is JsonPrimitive }?.asInt ?: -1
                        val message = json.get("message")?.takeIf { it is JsonPrimitive }?.asString
                        val success = json.get("success")?.takeIf { it is JsonPrimitive }?.asBoolean ?: false
                        val extra = json.get("extra")?.takeIf { it is JsonPrimitive }?.asString
                        // The envelope is built with null data because data is read again from
                        // json only when code is 0.
                        response = XBaseResponse(message, code, null, success, extra)
                    } catch (e: JsonSyntaxException) {
                        if (libDebug) {
                            e.printStackTrace()
                        }
                        return@parse ErrorType.BackFormatError.buildResult(raw = apiResult, throwable = e)
                    } catch (e: IllegalStateException) {
                        if (libDebug) {
                            e.printStackTrace()
                        }
                        return@parse ErrorType.BackFormatError.buildResult(
                            raw = apiResult,
                            throwable = IllegalArgumentException("返回数据不是JSON对象", e)
                        )
                    } catch (e: NumberFormatException) {
                        if (libDebug) {
                            e.printStackTrace()
                        }
                        return@parse ErrorType.BackFormatError.buildResult(raw = apiResult, throwable = e)
                    }

                    // Only code 0 counts as success; the parsed success flag is not checked. A
                    // body such as {"success":true} with no code gets code -1 and goes to the
                    // error branch.
                    if (response.code == 0) {
                        try {
                            // JSON null data is treated as absent. Primitive data is unquoted, so
                            // {"data":5} gives "5", while objects and arrays stay as JSON text, so
                            // {"data":{"a":1}} gives {"a":1}.
                            val dataElement = json.get("data")?.takeIf { !it.isJsonNull }
                            val responseData = when (dataElement) {
                                null -> null
                                is JsonPrimitive -> dataElement.asString
                                else -> dataElement.toString()
                            }
                            ErrorType.SUCCESS.buildResult(
                                data = responseData,
                                raw = apiResult,
                                extra = response.extra
                            )
                        } catch (e: JsonSyntaxException) {
                            if (libDebug) {
                                e.printStackTrace()
                            }
                            ErrorType.ParseBackError.buildResult(
                                raw = apiResult,
                                throwable = e,
                                extra = response.extra
                            )
                        } catch (e: IllegalStateException) {
                            if (libDebug) {
                                e.printStackTrace()
                            }
                            ErrorType.ParseBackError.buildResult(
                                raw = apiResult,
                                throwable = IllegalArgumentException("data结构解析失败", e),
                                extra = response.extra
                            )
                        }
                    } else {
                        // When the interceptor returns null or is not set, the default
                        // service-error handling below runs.
                        if (isInterceptor) {
                            val type = HttpConfig.failInterceptorCall?.invoke(response)
                            if (type != null) {
                                return@parse type.buildResult(raw = apiResult, extra = response.extra)
                            }
                        }
                        // 10000 时不使用服务端返回的提示信息
                        var message = "服务异常，请联系技术支持"
                        // Code 10000 with message "x" still shows the default text. Code 500 with
                        // a null message also keeps the default, and code 500 with "x" shows "x".
                        if (response.code != 10000) {
                            response.message?.let { message = it }
                        }
                        ErrorType.BackServiceError(response.code, message)
                            .buildResult(raw = apiResult, extra = response.extra)
                    }
                }
                voiceSaveState.post(result)
            }

            is Response<*> -> {
                // raw supplies the HTTP status and message. The body comes from the success body
                // or, failing that, the error body.
                val raw = apiResult.raw()
                val body = apiResult.body() ?: apiResult.errorBody()
                // Any other body type is posted as an unsupported-type ERROR.
                if (body is ResponseBody) {
                    val errorMessage = "服务数据返回异常"
                    try {
                        val byteStream = body.byteStream()
                        val readBuff = ByteArray(8192)

                        // 判断是下载文件还是读取字节流
                        if (filePath == null) {
                            // 字节流数据，超过 30MB 则返回数据超出最大异常
                            if (body.contentLength() > 31457280L) {
                                // contentLength is -1 when the size is unknown, so this early
                                // check only rejects bodies whose declared size is over the cap.
                                voiceSaveState.post(ErrorType.ERROR().buildResult(throwable = IllegalStateException("字节流过大")))
                                return
                            }

                            // The running total enforces the cap on bytes actually read. The chunk
                            // that crosses 31457280 is not written, and the method returns while
                            // finally still closes the body.
                            var totalSize = 0L
                            val output = ByteArrayOutputStream()
                            while (true) {
                                val len = byteStream.read(readBuff)
                                if (len == -1) break
                                totalSize += len

                                if (totalSize > 31457280L) {
                                    voiceSaveState.post(ErrorType.ERROR().buildResult(throwable = IllegalStateException("字节流过大")))
                                    return
                                }
                                output.write(readBuff, 0, len)
                            }

                            // The whole body is read even for a non-2xx status. The status then
                            // decides between the bytes as SUCCESS and BackServiceError using
                            // raw.message or the fallback text.
                            voiceSaveState.post(
                                if (raw.isSuccessful) {
                                    ErrorType.SUCCESS.buildResult(data = output.toByteArray())
                                } else {
                                    ErrorType.BackServiceError(
                                        raw.code,
                                        raw.message.ifEmpty { errorMessage }
                                    ).buildResult()
                                }
                            )
                            return
                        } else {
                            // 文件流数据
                            // 确保保存文件的目录存在
                            filePath.parentFile?.mkdirs()
                            // FileOutputStream truncates any existing file, and use closes it even
                            // if a read fails.
                            FileOutputStream(filePath).use { output ->
                                while (true) {
                                    val len = byteStream.read(readBuff)
                                    if (len == -1) {
                                        break
                                    }
                                    output.write(readBuff, 0, len)
                                }
                            }
                            // For an unsuccessful status, the file has already been written and is
                            // deleted before the error is posted.
                            voiceSaveState.post(
                                if (raw.isSuccessful) {
                                    ErrorType.SUCCESS.buildResult(data = filePath)
                                } else {
                                    // 删除下载的文件
                                    filePath.delete()
                                    ErrorType.BackServiceError(
                                        raw.code, raw.message.ifEmpty { errorMessage }
                                    ).buildResult()
                                })
                        }

                    } catch (e: Exception) {
                        if (isDebug()) {
                            e.printStackTrace()
                        }
                        // Any exception from reading, mkdirs or opening the file is posted as
                        // BackFormatError.
                        voiceSaveState.post(ErrorType.BackFormatError.buildResult(throwable = e))
                    } finally {
                        // The body is closed on every path through the try, including the returns
                        // inside the in-memory branch.
                        body.close()
                    }
                } else {
                    voiceSaveState.post(
                        ErrorType.ERROR()
                            .buildResult(throwable = IllegalArgumentException("定义返回数据类型不支持"))
                    )
                }
            }

            else -> {
                // Reached when apiResult is neither a String nor a Response.
                voiceSaveState.post(
                    ErrorType.ERROR().buildResult(throwable = IllegalArgumentException("定义返回数据类型不支持")))
            }
        }
    }
}
