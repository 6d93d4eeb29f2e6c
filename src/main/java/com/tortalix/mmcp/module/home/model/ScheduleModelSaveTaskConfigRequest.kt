/*
 * Sends a save-task-config request for the current account and the given task ids, then turns
 * whatever the repository returns into an ErrorType result. A String reply is parsed as a JSON
 * envelope with message, code, success, extra and data fields. A Retrofit Response has its body
 * streamed either into memory, capped at 30 MB, or into saveFile. In every path the built result
 * is only checked with isSuccessful(), and a successful one triggers
 * scheduleModel.getTaskFrame(false) to reload tasks.
 */
package com.tortalix.mmcp.module.home.model

import com.google.gson.Gson
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.isSuccessful
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpcommon.bean.SaveConfigRequest
import com.google.gson.JsonParser
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * isInterceptor lets HttpConfig.failInterceptorCall pick the error type for non-zero codes in a
 * String reply, and a non-null saveFile makes a Response body go to disk instead of memory.
 */
suspend fun saveTaskConfigRequest(
    model: IViewModel,
    isInterceptor: Boolean,
    saveFile: File?,
    scheduleModel: ScheduleModel,
    taskIds: List<String?>
) {
    // The elvis return after this try means a thrown request ends the function once its error
    // result has been checked; nothing below runs on that path.
    val responseBody =
        try {
            val repository = scheduleModel.repository
            // accountId is null when the repository has no account, and Gson by default leaves
            // null fields out of the JSON.
            val requestBody : SaveConfigRequest = SaveConfigRequest(accountId = scheduleModel.repository.account?.accountId, taskIds = taskIds)
            repository.saveTaskConfig(Gson().toJson(requestBody))
        } catch (ex: Exception) {
            if (model.isDebug) ex.printStackTrace()
            val result = ErrorType.HttpError().buildResult(throwable = ex)
            // The refresh runs only if ErrorType reports the HttpError result as successful;
            // otherwise the failure has no further effect here.
            if (result.isSuccessful()) scheduleModel.getTaskFrame(false)
            null
        } ?: return
    when (responseBody) {
        is String -> responseBody.run {
            // Blank and oversized replies are handled before any JSON parsing, so the parser never
            // sees them.
            if (isBlank()) {
                ErrorType.BackFormatError.buildResult(
                    throwable = IllegalArgumentException("返回数据为空"),
                    rawData = this
                )
            } else if (isMemoryOutBigData) {
                ErrorType.ERROR(message = "数据过大无法解析").buildResult(throwable = IllegalStateException("服务端返回数据过大！"))
            } else if (isBigData) {
                // Big-data replies count as success without parsing, marked only by the extra
                // string.
                ErrorType.SUCCESS.buildResult(null, extra = "{\"bigData\":true}", rawData = this)
            } else {
                val apiDebug = libMMCPApiIsDebug
                // Each catch below returns from the run block, so its BackFormatError result goes
                // straight to the isSuccessful check after the block.
                val (json, response) = try {
                    JsonParser.parseString(this).asJsonObject.run {
                        // A missing or non-primitive code becomes -1, so a reply without a code
                        // always takes the error branch, and a missing success becomes false but
                        // is never used to choose a branch.
                        this to XBaseResponse(
                            (this["message"] as? JsonPrimitive)?.asString,
                            (this["code"] as? JsonPrimitive)?.asInt ?: -1,
                            null,
                            (this["success"] as? JsonPrimitive)?.asBoolean ?: false,
                            (this["extra"] as? JsonPrimitive)?.asString
                        )
                    }
                } catch (ex: JsonSyntaxException) {
                    if (apiDebug) ex.printStackTrace()
                    return@run ErrorType.BackFormatError.buildResult(rawData = this, throwable = ex)
                } catch (ex: IllegalStateException) {
                    if (apiDebug) ex.printStackTrace()
                    // asJsonObject throws IllegalStateException when the top-level JSON is valid
                    // but is an array or primitive.
                    return@run ErrorType.BackFormatError.buildResult(
                        rawData = this,
                        throwable = IllegalArgumentException("返回数据不是JSON对象", ex)
                    )
                } catch (ex: NumberFormatException) {
                    // A non-numeric code such as "abc" makes asInt throw NumberFormatException.
                    if (apiDebug) ex.printStackTrace()
                    return@run ErrorType.BackFormatError.buildResult(rawData = this, throwable = ex)
                }
                response.let {
                    if (it.code == 0) {
                        try {
                            // A JSON null data is treated like a missing one, so SUCCESS carries
                            // null data.
                            val dataJson = json["data"]?.takeIf { !it.isJsonNull }
                            // Primitives are unwrapped, so "data":"abc" yields abc without quotes,
                            // while "data":{"a":1} yields the text {"a":1}.
                            val data = if (dataJson is JsonPrimitive)
                                dataJson.asString
                            else dataJson?.toString()

                            ErrorType.SUCCESS.buildResult(data, rawData = this, extra = it.extra)
                        } catch (ex: JsonSyntaxException) {
                            if (apiDebug) ex.printStackTrace()
                            ErrorType.ParseBackError.buildResult(rawData = this, throwable = ex, extra = it.extra)
                        } catch (ex: IllegalStateException) {
                            if (apiDebug) ex.printStackTrace()
                            ErrorType.ParseBackError.buildResult(
                                rawData = this,
                                throwable = IllegalArgumentException("data结构解析失败", ex),
                                extra = it.extra
                            )
                        }
                    } else {
                        // When the callback returns a type, that type's result replaces the
                        // BackServiceError below; a null return falls through to it.
                        if (isInterceptor) HttpConfig.failInterceptorCall?.invoke(
                            it
                        )?.let { type ->
                            return@run type.buildResult(rawData = this, extra = it.extra)
                        }
                        ErrorType.BackServiceError(
                            it.code,
                            (if (it.code == 10000) null else it.message)
                                ?: "服务异常，请联系技术支持"
                        ).buildResult(rawData = this, extra = it.extra)
                    }
                }
            }

        }.let {
            if (it.isSuccessful()) scheduleModel.getTaskFrame(false)
        }
        is Response<*> -> {
            // raw() supplies the HTTP status code, message and isSuccessful used below.
            val response = responseBody.raw()
            // The error body is read when there is no success body, so a failed HTTP call still
            // goes through the streaming code.
            when (val body = responseBody.body() ?: responseBody.errorBody()) {
                is ResponseBody -> when (body) {
                    null -> {
                        if (ErrorType.BackServiceError(response.code, "响应体为空").buildResult().isSuccessful())
                            scheduleModel.getTaskFrame(false)
                    }
                    else -> {
                        try {
                            val input = body.byteStream()
                            val buffer = ByteArray(8192)
                            val errorService = "服务数据返回异常"
                            if (saveFile == null) {
                                // Responses kept in memory are limited to 30 MB
                                val liMeMory = 30 * 1024 * 1024L
                                // contentLength() is -1 when the length is unknown, so such bodies
                                // skip this check and are limited by the byte count in the loop
                                // instead.
                                if (body.contentLength() > liMeMory) {
                                    // A return here exits the whole function and skips the refresh
                                    // at the end; the finally block still closes the body.
                                    if (!ErrorType.ERROR().buildResult(throwable = IllegalStateException("字节流过大")).isSuccessful()) return
                                } else {
                                    ByteArrayOutputStream().let {
                                        var total: Long = 0
                                        while (true) {
                                            val read = input.read(buffer)
                                            if (read == -1) {
                                                // The HTTP status is only looked at once the stream
                                                // ends, so an error body is read in full before its
                                                // BackServiceError result is built.
                                                if (response.isSuccessful) {
                                                    if (!ErrorType.SUCCESS.buildResult(
                                                            it.toByteArray()
                                                        ).isSuccessful()
                                                    ) return
                                                } else {
                                                    val errorMsg = if (response.message.isNotEmpty()) response.message else errorService
                                                    if (!ErrorType.BackServiceError(response.code, errorMsg).buildResult().isSuccessful()) return
                                                }
                                                break
                                            }
                                            // total is checked before writing, so the in-memory
                                            // buffer never holds more than the 31,457,280-byte
                                            // limit.
                                            total += read
                                            if (total > liMeMory) {
                                                if (!ErrorType.ERROR().buildResult(throwable = IllegalStateException("字节流过大")).isSuccessful()) return
                                                // After an oversize result that counts as
                                                // successful, the loop stops and control reaches the
                                                // refresh at the end.
                                                break
                                            } else it.write(buffer, 0, read)
                                        }
                                    }
                                }
                            } else {
                                // parentFile is null for a bare file name, in which case no
                                // directory is created.
                                saveFile.parentFile?.mkdirs()
                                // use closes the output stream even when reading or writing
                                // throws; return@use only leaves the copy loop at end of stream.
                                FileOutputStream(saveFile).use { output ->
                                    while (true) {
                                        val read = input.read(buffer)
                                        if (read == -1) return@use
                                        output.write(buffer, 0, read)
                                    }
                                }
                                if (response.isSuccessful) {
                                    if (!ErrorType.SUCCESS.buildResult(
                                            saveFile
                                        ).isSuccessful()
                                    ) return
                                } else {
                                    // The file written from an error body is removed, so saveFile
                                    // is kept only when the status is successful.
                                    saveFile.delete()
                                    val errorMsg = if (response.message.isNotEmpty()) response.message else errorService
                                    if (!ErrorType.BackServiceError(
                                            response.code,
                                            errorMsg
                                        ).buildResult().isSuccessful()
                                    ) return
                                }
                            }
                            // Reached only when the result built above reported success, whether
                            // it came from the memory or the file branch.
                            scheduleModel.getTaskFrame(false)
                        } catch (t: Exception) {
                            if (model.isDebug) t.printStackTrace()
                            // Any read, write or file error is reported as BackFormatError, and a
                            // success check on it still decides the refresh.
                            if (ErrorType.BackFormatError.buildResult(throwable = t).isSuccessful()) scheduleModel.getTaskFrame(
                                false
                            )
                        } finally {
                            // Runs on every exit from the try, including the early returns, so the
                            // body is always closed once this branch is entered.
                            body.close()
                        }

                    }

                }
                else -> {
                    // A body of any type other than ResponseBody is rejected as unsupported.
                    if (ErrorType.ERROR().buildResult(throwable = IllegalArgumentException("定义返回数据类型不支持")).isSuccessful())
                        scheduleModel.getTaskFrame(false)
                }
            }
        }
        else -> {
            // Replies that are neither a String nor a Response are rejected the same way.
            if (ErrorType.ERROR().buildResult(throwable = IllegalArgumentException("定义返回数据类型不支持")).isSuccessful())
                scheduleModel.getTaskFrame(false)
        }
    }
}
