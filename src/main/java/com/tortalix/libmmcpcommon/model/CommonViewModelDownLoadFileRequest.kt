/*
 * Downloads a file for CommonViewModel and reports the outcome through processState as a
 * ProcessInfo flag. downLoadFileRequest calls repository.downloadFile and branches on the runtime
 * type of the value it returns. A String is read as a JSON envelope by parseStringBody. A Retrofit
 * Response carrying a ResponseBody is streamed by saveResponseBody, either into filePath or into
 * memory. Paths that build a result call removeProcessListener with listenerUrl before
 * postDownloadState turns the XResult into a fail or success flag.
 */
package com.tortalix.libmmcpcommon.model

import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.ProcessInfo
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.intetcepter.removeProcessListener
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import okhttp3.ResponseBody
import retrofit2.Response
import com.google.gson.JsonParser

/**
 * Size cap for downloads held in memory when no filePath is given: 30 MiB, which is 31,457,280
 * bytes. It is checked against both the declared content length and the running byte count.
 */
private const val MAX_DOWNLOAD_BYTES = 30 * 1024 * 1024L
/**
 * Read chunk of 8,192 bytes, used for both the file copy and the in-memory copy.
 */
private const val BUFFER_SIZE = 8 * 1024

/**
 * finalUrl is fetched and listenerUrl is only the key for removeProcessListener. isInterceptor
 * matters only for String bodies, and filePath chooses between writing to disk and buffering in
 * memory.
 */
internal suspend fun CommonViewModel.downLoadFileRequest(
    model: IViewModel,
    isInterceptor: Boolean,
    filePath: File?,
    finalUrl: String,
    listenerUrl: String
) {
    // A repository exception becomes an HttpError, the listener is removed and the failure is
    // posted. A null return exits without posting anything.
    val request = try {
        repository.downloadFile(finalUrl)
    } catch (error: Exception) {
        if (model.isDebug()) {
            error.printStackTrace()
        }
        val result = ErrorType.HttpError().buildResult(originalData = error)
        removeProcessListener(listenerUrl)
        return postDownloadState(result)
    } ?: return

    val result = when (request) {
        is String -> {
            // String bodies never touch filePath; the result comes entirely from the parsed
            // envelope.
            val result = parseStringBody(request, isInterceptor)
            removeProcessListener(listenerUrl)
            result
        }

        is Response<*> -> if (request.body() is ResponseBody) {
            // Posting the state stays inside the try, so its failures are reported as a format error too
            try {
                // A null body is reported as BackServiceError carrying the HTTP status code
                // instead of being streamed.
                val responseBody = request.body() as ResponseBody?
                val result: XResult<*> = if (responseBody == null) {
                    ErrorType.BackServiceError(code = request.code(), msg = "响应体为空").buildResult()
                } else {
                    saveResponseBody(
                        responseBody = responseBody,
                        response = request,
                        filePath = filePath
                    )
                }
                removeProcessListener(listenerUrl)
                postDownloadState(result)
            } catch (error: Exception) {
                if (model.isDebug()) {
                    error.printStackTrace()
                }
                val result = ErrorType.BackFormatError.buildResult(originalData = error)
                removeProcessListener(listenerUrl)
                postDownloadState(result)
            } finally {
                (request.body() as ResponseBody?)?.close()
            }
            // Returns here because this branch has already posted its state; falling through to
            // the final post would report it a second time.
            return
        } else {
            // A Response whose body is not a ResponseBody is treated the same as an unsupported
            // return type.
            ErrorType.ERROR().buildResult(
                originalData = IllegalArgumentException("定义返回数据类型不支持")
            ).also { removeProcessListener(listenerUrl) }
        }

        else -> ErrorType.ERROR().buildResult(originalData = IllegalArgumentException("定义返回数据类型不支持")).also {
            removeProcessListener(listenerUrl)
        }
    }
    postDownloadState(result)
}

/**
 * FAIL always posts isFail=true. SUCCESS posts isSuccess=true only when data is non-null, so a
 * bigData success, whose data is null, posts nothing.
 */
private fun CommonViewModel.postDownloadState(result: XResult<*>) {
    when (result) {
        is XResult.FAIL -> processState.postSuccess(
            ProcessInfo(isFail = true)
        )

        is XResult.SUCCESS<*> -> {
            if (result.data != null) {
                processState.postSuccess(ProcessInfo(isSuccess = true))
            }
        }
    }
}

/**
 * Checks run in order: blank, too large to parse, large but flagged, then a JSON envelope. The
 * envelope's code decides whether "data" is decoded or an error is built.
 */
private fun parseStringBody(requestStr: String, isInterceptor: Boolean): XResult<*> {
    return if (requestStr.isBlank()) {
        val error = IllegalArgumentException("返回数据为空")
        ErrorType.BackFormatError.buildResult(responseStr = requestStr, originalData = error)
    } else if (isMemoryOutBigData(requestStr)) {
        ErrorType.ERROR(msg = "数据过大无法解析").buildResult(
            originalData = IllegalStateException("服务端返回数据过大！")
        )
    } else if (isBigData(requestStr)) {
        // Data too large to decode is still reported as SUCCESS, with null data and a bigData flag
        // in extra.
        ErrorType.SUCCESS.buildResult(
            data = null,
            responseStr = requestStr,
            extra = "{\"bigData\":true}"
        )
    } else {
        val isDebug = libMMCPApiIsDebug
        val jsonObject: JsonObject
        val baseResponse = try {
            // asJsonObject throws IllegalStateException for a top-level array or primitive; it is
            // caught below and rewrapped. Each field is read only if it is a primitive, so missing
            // or nested values fall back to -1 for code, false for success and null for message
            // and extra. For example, {"code":"abc"} makes asInt throw NumberFormatException,
            // which becomes a BackFormatError.
            jsonObject = JsonParser.parseString(requestStr).asJsonObject
            val code = jsonObject.get("code")
                ?.takeIf { it.isJsonPrimitive }
                ?.asInt ?: -1
            val message = jsonObject.get("message")
                ?.takeIf { it.isJsonPrimitive }
                ?.asString
            val success = jsonObject.get("success")
                ?.takeIf { it.isJsonPrimitive }
                ?.asBoolean ?: false
            val extra = jsonObject.get("extra")
                ?.takeIf { it.isJsonPrimitive }
                ?.asString
            XBaseResponse(
                message = message,
                code = code,
                data = null,
                success = success,
                extra = extra
            )
        } catch (error: JsonParseException) {
            if (isDebug) {
                error.printStackTrace()
            }
            return ErrorType.BackFormatError.buildResult(responseStr = requestStr, originalData = error)
        } catch (error: IllegalStateException) {
            if (isDebug) {
                error.printStackTrace()
            }
            return ErrorType.BackFormatError.buildResult(
                responseStr = requestStr,
                originalData = IllegalArgumentException("返回数据不是JSON对象", error)
            )
        } catch (error: NumberFormatException) {
            if (isDebug) {
                error.printStackTrace()
            }
            return ErrorType.BackFormatError.buildResult(responseStr = requestStr, originalData = error)
        }

        // Only code 0 counts as success. A missing code becomes -1 and takes the error branch.
        when (baseResponse.code) {
            0 -> {
                try {
                    val dataJson = jsonObject.get("data")
                    // "data" is decoded into a File with xbaseGson. A missing "data" key passes
                    // null to fromJson, and a decode failure becomes ParseBackError with the
                    // envelope's extra kept.
                    val result = xbaseGson.fromJson(dataJson, File::class.java)
                    ErrorType.SUCCESS.buildResult(
                        data = result,
                        responseStr = requestStr,
                        extra = baseResponse.extra
                    )
                } catch (error: JsonParseException) {
                    if (isDebug) {
                        error.printStackTrace()
                    }
                    ErrorType.ParseBackError.buildResult(
                        responseStr = requestStr,
                        originalData = error,
                        extra = baseResponse.extra
                    )
                } catch (error: IllegalStateException) {
                    if (isDebug) {
                        error.printStackTrace()
                    }
                    ErrorType.ParseBackError.buildResult(
                        responseStr = requestStr,
                        originalData = IllegalArgumentException("data结构解析失败", error),
                        extra = baseResponse.extra
                    )
                }
            }

            else -> if (isInterceptor) {
                // With the interceptor on, HttpConfig.failInterceptorCall may supply the ErrorType
                // for a non-zero code. A missing callback or a null return falls back to the
                // default BackServiceError.
                val errorType = HttpConfig.failInterceptorCall?.invoke(baseResponse)
                if (errorType != null) {
                    errorType.buildResult(
                        responseStr = requestStr,
                        extra = baseResponse.extra
                    )
                } else {
                    // Code 10000 always shows the generic message
                    ErrorType.BackServiceError(
                        code = baseResponse.code,
                        msg = baseResponse.message.takeIf { baseResponse.code != 10000 } ?: "服务异常，请联系技术支持"
                    ).buildResult(
                        responseStr = requestStr,
                        extra = baseResponse.extra
                    )
                }
            } else {
                // This is the same default as the interceptor fallback. A null message also falls
                // through to the generic text, so {"code":5} is reported with code 5 and that
                // text.
                ErrorType.BackServiceError(
                    code = baseResponse.code,
                    msg = baseResponse.message.takeIf { baseResponse.code != 10000 } ?: "服务异常，请联系技术支持"
                ).buildResult(
                    responseStr = requestStr,
                    extra = baseResponse.extra
                )
            }
        }
    }
}

/**
 * Success is decided by response.isSuccessful only after the body has been read. Because of that,
 * the body of an error response is still copied before it is discarded.
 */
private fun saveResponseBody(
    responseBody: ResponseBody,
    response: Response<*>,
    filePath: File?
): XResult<*> {
    val inputStream = responseBody.byteStream()
    val buffer = ByteArray(BUFFER_SIZE)
    return if (filePath != null) {
        // Missing parent directories are created. The mkdirs result is not checked, so a failure
        // shows up as a FileOutputStream exception, which the caller reports as BackFormatError.
        filePath.parentFile?.mkdirs()
        FileOutputStream(filePath).use { out ->
            while (true) {
                val byteRead = inputStream.read(buffer)
                if (byteRead == -1) {
                    break
                }
                out.write(buffer, 0, byteRead)
            }
        }
        if (response.isSuccessful) {
            ErrorType.SUCCESS.buildResult(data = filePath)
        } else {
            // For a non-2xx status, the file written from the error body is deleted. The status
            // code is reported, and an empty message is replaced with the default text.
            filePath.delete()
            ErrorType.BackServiceError(
                code = response.code(),
                msg = response.message().ifEmpty { "服务数据返回异常" }
            ).buildResult()
        }
    } else {
        // contentLength is -1 when the length is unknown, so this check passes and the running
        // count below enforces the cap. A declared length of 40 MiB is rejected before any byte is
        // read.
        if (responseBody.contentLength() > MAX_DOWNLOAD_BYTES) {
            return ErrorType.ERROR().buildResult(
                originalData = IllegalStateException("字节流过大")
            )
        }
        val byteArrayOutputStream = ByteArrayOutputStream()
        var totalBytesRead = 0L
        while (true) {
            val byteRead = inputStream.read(buffer)
            if (byteRead == -1) {
                break
            }
            totalBytesRead += byteRead
            // The limit is checked before each write, so the buffer never holds more than
            // 31,457,280 bytes. A body of exactly that size is accepted.
            if (totalBytesRead > MAX_DOWNLOAD_BYTES) {
                return ErrorType.ERROR().buildResult(
                    originalData = IllegalStateException("字节流过大")
                )
            }
            byteArrayOutputStream.write(buffer, 0, byteRead)
        }
        if (response.isSuccessful) {
            ErrorType.SUCCESS.buildResult(
                data = byteArrayOutputStream.toByteArray()
            )
        } else {
            ErrorType.BackServiceError(
                code = response.code(),
                msg = response.message().ifEmpty { "服务数据返回异常" }
            ).buildResult()
        }
    }
}
