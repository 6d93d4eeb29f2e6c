/*
 * Uploads a profile photo through the repository and turns whatever comes back into one XResult
 * posted to avatarState. A String reply goes to parseResponseString, which screens blank or
 * oversized text, reads the message/code/success/extra envelope with Gson, and maps code 0 to
 * success and any other code to an interceptor or service error. A retrofit Response has its body
 * or error body streamed by saveResponseBody, either into memory capped at 30 MiB or into the
 * given file. Each call posts exactly one result unless the repository returns null.
 */
package com.tortalix.libmmcpcommon.model

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.google.gson.JsonParser

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

import okhttp3.Response
import okhttp3.ResponseBody

/**
 * Any exception from the repository is posted as HttpError and ends the call.
 */
private suspend fun ProfileViewModel.requestUpdateAvatar(
    viewModel: IViewModel,
    isInterceptor: Boolean, filePath: File?, empId: String, profilePhoto: File
) {
    // The trailing elvis makes a null repository result end the call silently, with nothing
    // posted.
    val responseAny: Any = try {
        repository.updateEmpProfilePhoto(empId, profilePhoto)
    } catch (e: Exception) {
        if (viewModel.isDebug()) e.printStackTrace()
        avatarState.post(ErrorType.HttpError().buildResult(exception = e))
        return
    } ?: return
    val xResult = when (responseAny) {
        is String -> parseResponseString(responseAny, isInterceptor)
        is retrofit2.Response<*> -> {
            val rawResponse = responseAny.raw()
            // When body is null the errorBody is used, so non-2xx replies are still streamed;
            // saveResponseBody then turns them into BackServiceError by checking isSuccessful.
            when (val body = responseAny.body() ?: responseAny.errorBody()) {
                is ResponseBody -> {
                    try {
                        // The early return keeps the post at the end from firing a second time,
                        // and finally still closes the body on this path.
                        avatarState.post(saveResponseBody(rawResponse, body, filePath))
                        return
                    } catch (e: Exception) {
                        if (viewModel.isDebug()) e.printStackTrace()
                        // This catch's value becomes xResult and is posted below, so a failed save
                        // still yields exactly one post.
                        ErrorType.BackFormatError.buildResult(exception = e)
                    } finally {
                        body.close()
                    }
                }
                else -> ErrorType.ERROR().buildResult(exception = IllegalArgumentException("定义返回数据类型不支持"))
            }
        }
        else -> ErrorType.ERROR().buildResult(exception = IllegalArgumentException("定义返回数据类型不支持"))
    }
    avatarState.post(xResult)
}

/**
 * Checks run in a fixed order, blank, then memory-out, then big data, all before any JSON parsing,
 * so oversized text never reaches the parser.
 */
private fun ProfileViewModel.parseResponseString(str: String, isInterceptor: Boolean): XResult<*> {
    if (str.isBlank()) return ErrorType.BackFormatError.buildResult(
        origin = str,
        exception = IllegalArgumentException("返回数据为空")
    )
    if (str.isMemoryOutBigData()) return ErrorType.ERROR(msg = "数据过大无法解析").buildResult(
        exception = IllegalStateException("服务端返回数据过大！")
    )
    // Big data skips parsing entirely: null data, the raw text passed second, and a bigData flag
    // in extra.
    if (str.isBigData()) return ErrorType.SUCCESS.buildResult(null, str, extra = "{\"bigData\":true}")
    val isDebug = libMMCPApiIsDebug ?: false
    val xBaseResponse: XBaseResponse
    val jsonO: JsonObject
    try {
        // asJsonObject throws IllegalStateException for arrays or primitives, which the second
        // catch below reports. Missing fields default to code -1 and success false, so
        // {"message":"x"} lands in the error branch.
        jsonO = JsonParser.parseString(str).asJsonObject
        xBaseResponse = XBaseResponse(
            (jsonO.get("message") as? JsonPrimitive)?.asString,
            (jsonO.get("code") as? JsonPrimitive)?.asInt ?: -1,
            null,
            (jsonO.get("success") as? JsonPrimitive)?.asBoolean ?: false,
            (jsonO.get("extra") as? JsonPrimitive)?.asString,
        )
    } catch (e: JsonSyntaxException) {
        if (isDebug) e.printStackTrace()
        return ErrorType.BackFormatError.buildResult(origin = str, exception = e)
    } catch (e: IllegalStateException) {
        if (isDebug) e.printStackTrace()
        return ErrorType.BackFormatError.buildResult(
            origin = str,
            exception = IllegalArgumentException("返回数据不是JSON对象", e)
        )
    } catch (e: NumberFormatException) {
        if (isDebug) e.printStackTrace()
        return ErrorType.BackFormatError.buildResult(origin = str, exception = e)
    }
    return if (xBaseResponse.code == 0) {//服务器端统一定义正常
        try {
            // A primitive becomes its string, so "data":5 gives "5". An object or array becomes
            // JSON text, and a JSON null becomes the text "null" because JsonNull is not a
            // JsonPrimitive.
            val data = when (val element = jsonO.get("data")) {
                null -> null
                is JsonPrimitive -> element.asString
                else -> element.toString()
            }
            ErrorType.SUCCESS.buildResult(data, str, extra = xBaseResponse.extra)
        } catch (e: JsonSyntaxException) {
            if (isDebug) e.printStackTrace()
            ErrorType.ParseBackError.buildResult(origin = str, exception = e, extra = xBaseResponse.extra)
        } catch (e: IllegalStateException) {
            if (isDebug) e.printStackTrace()
            ErrorType.ParseBackError.buildResult(
                origin = str, exception = IllegalArgumentException("data结构解析失败", e), extra = xBaseResponse.extra
            )
        }
    } else {
        //http拦截的失败提示
        if (isInterceptor) {
            // A non-null ErrorType from the interceptor callback replaces the default service
            // error; a null one falls through.
            HttpConfig.failInterceptorCall?.invoke(xBaseResponse)?.let {
                return it.buildResult(origin = str, extra = xBaseResponse.extra)
            }
        }
        //服务请求的错误
        val errorMsg =
            if (xBaseResponse.code != 10000) xBaseResponse.message ?: "服务异常，请联系技术支持"
            else "服务异常，请联系技术支持"
        ErrorType.BackServiceError(xBaseResponse.code, errorMsg).buildResult(
            origin = str, extra = xBaseResponse.extra
        )
    }
}

/**
 * Streams the body either into memory or into a file. Closing the body is left to the caller.
 */
private fun saveResponseBody(
    response: Response, body: ResponseBody?, file: File?
): XResult<*> {
    if (body == null) {
        return ErrorType.BackServiceError(response.code, "响应体为空").buildResult()
    }
    val responseByteStream = body.byteStream()
    val buffer = ByteArray(8192)
    val errorMsg = "服务数据返回异常"
    val MAX_ERROR = 30 * 1024 * 1024L
    // contentLength is -1 when the size is unknown, which passes this pre-check, so the running
    // total s is what actually enforces the 31,457,280-byte cap.
    if (file == null) {//存在内存读取
        if (body.contentLength() > 30 * 1024 * 1024L) {
            return ErrorType.ERROR().buildResult(exception = IllegalStateException("字节流过大"))
        }
        val outputStream = ByteArrayOutputStream()
        var s = 0L
        while (true) {
            val size = responseByteStream.read(buffer)
            if (size != -1) {
                s += size
                if (s > MAX_ERROR) {
                    return ErrorType.ERROR().buildResult(exception = IllegalStateException("字节流过大"))
                }
                outputStream.write(buffer, 0, size)
            } else break
        }
        // The whole body is read before isSuccessful is checked, so an error body is consumed but
        // its bytes are discarded.
        return if (response.isSuccessful)
            ErrorType.SUCCESS.buildResult(outputStream.toByteArray())
        else ErrorType.BackServiceError(
            response.code, response.message.takeIf { it.isNotEmpty() } ?: errorMsg
        ).buildResult()
    }
    // The file path has no size cap; a failed response still writes the file, which is then
    // deleted.
    file.parentFile?.mkdirs()
    FileOutputStream(file).use { fos ->
        while (true) {
            val size = responseByteStream.read(buffer)
            if (size == -1) break
            fos.write(buffer, 0, size)
        }
    }
    return if (response.isSuccessful)
        ErrorType.SUCCESS.buildResult(file)
    else {
        file.delete()
        ErrorType.BackServiceError(
            response.code, response.message.takeIf { it.isNotEmpty() } ?: errorMsg
        ).buildResult()
    }
}
