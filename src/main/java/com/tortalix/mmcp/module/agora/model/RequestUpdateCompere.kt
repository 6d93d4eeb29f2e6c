/*
 * Sends a compere change for the current meeting through agoraModel.appRepository and posts one
 * XResult to agoraModel.updateState. A plain String reply goes straight to parseStringBody. A
 * retrofit Response has its body streamed by downloadBody, either into memory (capped at 30 MB) or
 * into saveFile, and the text is then handed to parseStringBody. parseStringBody reads the JSON
 * envelope's code: 0 becomes a success carrying data as a string. Other codes may be replaced by
 * HttpConfig.failInterceptorCall when isInterceptor is set, or else become a BackServiceError.
 */
package com.tortalix.mmcp.module.agora.model

import com.google.gson.JsonParser
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonParseException
import com.tortalix.libbase.base.state.ErrorType.BackFormatError
import com.tortalix.libbase.base.state.ErrorType.BackServiceError
import com.tortalix.libbase.base.state.ErrorType.ERROR
import com.tortalix.libbase.base.state.ErrorType.HttpError
import com.tortalix.libbase.base.state.ErrorType.ParseBackError
import com.tortalix.libbase.base.state.ErrorType.SUCCESS
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import okhttp3.Response
import okhttp3.ResponseBody
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

suspend fun requestUpdateCompere(model: IViewModel, isInterceptor: Boolean, saveFile: File?, agoraModel: AgoraModel, compereEmpId: String) {
    val result = try {
        // meetingConfig is read with ?., so when there is no success value the request still goes
        // out with a null meetingId in the map.
        val meetingConfig = agoraModel.meetingConfig.successValue
        agoraModel.appRepository.updateCompere(
            toJson(
                mapOf("meetingId" to meetingConfig?.meetingId, "compereEmpId" to compereEmpId)
            )
        )
    } catch (e: Exception) {
        // If the repository call throws, an HttpError result is posted and the catch yields null,
        // so `?: return` ends the function without posting again. A null reply from updateCompere
        // also returns here, without posting anything.
        if (model.isDebug()) e.printStackTrace()
        agoraModel.updateState.post(HttpError().buildResult(exception = e))
        null
    } ?: return
    agoraModel.updateState.post(
        when (result) {
            is String -> parseStringBody(result, isInterceptor)
            is retrofit2.Response<*> -> when (val body = result.body() ?: result.errorBody()) {
                is okhttp3.ResponseBody -> downloadBody(model, result.raw(), body, saveFile, isInterceptor)
                else -> ERROR().buildResult(exception = IllegalArgumentException("定义返回数据类型不支持"))
            }
            else -> ERROR().buildResult(exception = IllegalArgumentException("定义返回数据类型不支持"))
        }
    )
}

/**
 * The checks run in a fixed order: blank text, text too large for memory, big data, and only then
 * JSON parsing. A big-data reply counts as success with null data, the raw text in failStr and a
 * bigData flag in extra, so callers must read failStr.
 */
private fun parseStringBody(result: String, isInterceptor: Boolean): XResult {
    if (result.isBlank()) return BackFormatError.buildResult(
        failStr = result,
        exception = IllegalArgumentException("返回数据为空")
    )
    if (isMemoryOutBigData(result)) return ERROR(msg = "数据过大无法解析").buildResult(
        exception = IllegalStateException("服务端返回数据过大！")
    )
    if (isBigData(result)) return SUCCESS.buildResult(
        success = null,
        failStr = result,
        extra = "{\"bigData\":true}"
    )
    val baseResponse: XBaseResponse
    val body: JsonObject
    try {
        // asJsonObject throws IllegalStateException when the root is not an object, for example
        // "[1]"; that exception is caught below.
        body = JsonParser.parseString(result).asJsonObject
        baseResponse = XBaseResponse(
            code = (body["code"] as? JsonPrimitive)?.asInt ?: -1,
            data = null,
            message = (body["message"] as? JsonPrimitive)?.asString,
            success = (body["success"] as? JsonPrimitive)?.asBoolean ?: false,
            extra = (body["extra"] as? JsonPrimitive)?.asString
        )
    } catch (e: JsonParseException) {
        if (libMMCPApiIsDebug) e.printStackTrace()
        return BackFormatError.buildResult(
            failStr = result,
            exception = e
        )
    } catch (e: IllegalStateException) {
        if (libMMCPApiIsDebug) e.printStackTrace()
        return BackFormatError.buildResult(
            failStr = result,
            exception = IllegalArgumentException("返回数据不是JSON对象", e)
        )
    } catch (e: NumberFormatException) {
        if (libMMCPApiIsDebug) e.printStackTrace()
        return BackFormatError.buildResult(
            failStr = result,
            exception = e
        )
    }
    if (baseResponse.code == 0)
        return try {
            // A JSON null in data counts as absent. A primitive is unquoted by asString, so "ok"
            // becomes ok and 5 becomes "5". Objects and arrays keep their JSON text, for example
            // {"a":1}.
            val data = body["data"]?.takeIf { !it.isJsonNull }
            SUCCESS.buildResult(
                success = when (data) {
                    null -> null
                    is JsonPrimitive -> data.asString
                    else -> data.toString()
                },
                failStr = result,
                extra = baseResponse.extra
            )
        } catch (e: JsonParseException) {
            if (libMMCPApiIsDebug) e.printStackTrace()
            ParseBackError.buildResult(
                failStr = result,
                exception = e,
                extra = baseResponse.extra
            )
        } catch (e: IllegalStateException) {
            if (libMMCPApiIsDebug) e.printStackTrace()
            ParseBackError.buildResult(
                failStr = result,
                exception = IllegalArgumentException("data结构解析失败", e),
                extra = baseResponse.extra
            )
        }
    if (isInterceptor) {
        // A non-null return from the interceptor replaces the default error; a null return falls
        // through to BackServiceError.
        HttpConfig.failInterceptorCall?.invoke(baseResponse)?.let {
            return it.buildResult(
                failStr = result,
                extra = baseResponse.extra
            )
        }
    }
    // Code 10000 always gets the fixed support message and ignores the server's message. Other
    // codes use the server message, or the same text when it is missing.
    return BackServiceError(baseResponse.code, if (baseResponse.code == 10000)
        "服务异常，请联系技术支持"
    else
        baseResponse.message ?: "服务异常，请联系技术支持").buildResult(
        failStr = result,
        extra = baseResponse.extra
    )
}

private fun downloadBody(
    model: IViewModel,
    response: Response,
    body: ResponseBody,
    saveFile: File?,
    isInterceptor: Boolean
): XResult {
    try {
        val inputStream: InputStream = body.byteStream()
        // This 8192-byte buffer is shared by both the memory branch and the file branch.
        val buffer = ByteArray(8192)
        val defaultMsg = "服务数据返回异常"
        if (saveFile == null) {
            // 读取为 ByteArray 的方式
            val maxBytes = 30 * 1024 * 1024L // 30MB 上限
            // An unknown length reports -1 and passes this check, so the running total below is
            // what enforces the limit. The limit is 31,457,280 bytes, and one byte more is
            // rejected.
            if (body.contentLength() > maxBytes) {
                return ERROR().buildResult(
                    exception = IllegalStateException("字节流过大")
                )
            }

            val outputStream = ByteArrayOutputStream()
            var total = 0L
            var bytesRead: Int

            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                total += bytesRead
                if (total > maxBytes) {
                    return ERROR().buildResult(
                        exception = IllegalStateException("字节流过大")
                    )
                }
                outputStream.write(buffer, 0, bytesRead)
            }

            // Success is judged only after the whole body has been read. On failure the content is
            // discarded and the HTTP code and reason phrase are used, with defaultMsg when the
            // phrase is empty.
            return if (response.isSuccessful) {
                parseStringBody(String(outputStream.toByteArray(), Charsets.UTF_8), isInterceptor)
            } else {
                BackServiceError(
                    code = response.code,
                    msg = response.message.ifEmpty { defaultMsg }
                ).buildResult()
            }
        } else {
            // 保存文件方式
            saveFile.parentFile?.mkdirs()

            // use closes the file even if a read throws. An existing file is overwritten.
            FileOutputStream(saveFile).use { output ->
                var bytesRead: Int
                while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                    output.write(buffer, 0, bytesRead)
                }
            }

            return if (response.isSuccessful) {
                // The saved file is read back as UTF-8 and parsed, and it is kept on disk.
                parseStringBody(saveFile.readText(Charsets.UTF_8), isInterceptor)
            } else {
                saveFile.delete() // 失败时删除可能不完整的文件
                BackServiceError(
                    code = response.code,
                    msg = response.message.ifEmpty { defaultMsg }
                ).buildResult()
            }
        }
    } catch (e: Exception) {
        // Any exception in either branch, including I/O errors, is reported as BackFormatError.
        if (model.isDebug())
            e.printStackTrace()
        return BackFormatError.buildResult(
            exception = e
        )
    } finally {
        // The finally block closes the body on every exit, including the early over-size returns.
        body.close()
    }
}
