/*
 * Fetches mobile info for a phone number through the repository and posts one XResult to
 * mobileInfo, except when the call returns null. A String reply is screened for blank or oversized
 * content and otherwise parsed as a JSON envelope whose data is a list of AppInitConfig. A
 * retrofit Response carrying a ResponseBody is treated as a download, written to downloadFile or
 * buffered in memory when no file is given. Exceptions from the call, the download and known parse
 * errors are turned into ErrorType results rather than thrown.
 */
package com.tortalix.libmmcpcommon.model

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpcommon.bean.AppInitConfig
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import com.google.gson.JsonParser
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * 手机信息
 */
internal suspend fun CloudViewModel.requestMobileInfoNew(
    model: IViewModel,
    isInterceptor: Boolean,
    downloadFile: File?,
    cloudViewModel:CloudViewModel,
    mobile:String
) {

    // Any exception from the repository call, such as a network failure, is posted as HttpError,
    // and the early return keeps a second post from happening.
    val result = try {
        cloudViewModel.appRepository.mobileInfoNew(( mapOf("userMobile" to mobile).toJson()))
    } catch (ex: Exception) {
        if (model.isDebug()) ex.printStackTrace()
        cloudViewModel. mobileInfo.post(
            ErrorType.HttpError().buildResult(
                error = ex
            )
        )
        return
    }
    // A null reply posts nothing, so observers of mobileInfo get no update for this request.
    if (result == null) return
    cloudViewModel. mobileInfo.post(
        when (result) {
            is String -> {
                // The memory-out check runs before isBigData, so a reply that matches both is
                // rejected as an error instead of being passed through as SUCCESS.
                when {
                    result.isBlank() -> ErrorType.BackFormatError.buildResult(
                        text = result,
                        error = IllegalArgumentException("返回数据为空")
                    )

                    isMemoryOutBigData(result) -> {
                        //数据过大
                        ErrorType.ERROR(message = "数据过大无法解析").buildResult(
                            error = IllegalStateException("服务端返回数据过大！")
                        )
                    }

                    // The reply is not parsed here: data stays null, the raw text is kept, and the
                    // extra flag tells consumers that parsing was skipped.
                    isBigData(result) -> {
                        //数据过大
                        ErrorType.SUCCESS.buildResult(
                            data = null,
                            text = result,
                            extra = "{\"bigData\":true}"
                        )
                    }

                    else -> parseResponse(result, isInterceptor)
                }
            }


            is retrofit2.Response<*> -> {
                val response = result.raw()
                // errorBody is the fallback when body is null, so non-2xx responses still reach
                // downloadResult, which then reports BackServiceError based on isSuccessful.
                val body = result.body() ?: result.errorBody()
                //如果是ResponseBody 默认等于文件
                if (body is ResponseBody) {
                    try {
                        // IO failures while reading the stream or writing the file become
                        // BackFormatError.
                        downloadResult(response, body, downloadFile)
                    } catch (ex: Exception) {
                        if (model.isDebug()) ex.printStackTrace()
                        ErrorType.BackFormatError.buildResult(
                            error = ex
                        )
                    }

                } else {
                    ErrorType.ERROR().buildResult(
                        error = IllegalArgumentException("定义返回数据类型不支持")
                    )
                }

            }

            else -> ErrorType.ERROR().buildResult(error = IllegalArgumentException("定义返回数据类型不支持"))
        }
    )
}

/**
 * Envelope fields are read leniently: a missing or non-primitive code becomes -1 and success
 * becomes false. Only code 0 goes on to parse data.
 */
private fun parseResponse(
    result: String, isInterceptor: Boolean
): XResult {
    var data: List<AppInitConfig>? = null

    val isDebug = libMMCPApiIsDebug
    val jsonObject: JsonObject
    val response = try {
        // asJsonObject throws IllegalStateException when the top level is not an object, such as
        // "[1]". A non-numeric code such as "abc" throws NumberFormatException in asInt. Both are
        // caught below.
        jsonObject = JsonParser.parseString(result).asJsonObject
        XBaseResponse(
            (jsonObject.get("message") as? JsonPrimitive)?.asString,
            (jsonObject.get("code")as? JsonPrimitive)?.asInt ?: -1,
            null,
            (jsonObject.get("success")as? JsonPrimitive)?.asBoolean ?: false,
            (jsonObject.get("extra")as? JsonPrimitive)?.asString
        )
    } catch (ex: JsonSyntaxException) {
        if (isDebug) ex.printStackTrace()
        return ErrorType.BackFormatError.buildResult(text = result, error = ex)
    } catch (e: IllegalStateException) {
        if (isDebug) e.printStackTrace()
        return ErrorType.BackFormatError.buildResult(
            text = result,
            error = IllegalArgumentException("返回数据不是JSON对象", e)
        )
    } catch (e: NumberFormatException) {
        if (isDebug) e.printStackTrace()
        return ErrorType.BackFormatError.buildResult(text = result, error = e)
    }
    if (response.code == 0) {
        return try {
            // A missing data field makes Gson return null, so the result is SUCCESS with null data
            // rather than an error.
            data = xbaseGson.fromJson<Any>(
                jsonObject.get("data"),
                typeOf<List<AppInitConfig> >().javaType
            )  as? List<AppInitConfig>

            ErrorType.SUCCESS.buildResult(
                data = data,
                text = result,
                extra = response.extra
            )
        } catch (ex: JsonSyntaxException) {
            if (isDebug) ex.printStackTrace()
            ErrorType.ParseBackError.buildResult(
                text = result,
                error = ex,
                extra = response.extra
            )
        }  catch (e: IllegalStateException) {
            if (isDebug) e.printStackTrace()
            ErrorType.ParseBackError.buildResult(
                text = result,
                error = IllegalArgumentException("data结构解析失败", e),
                extra = response.extra
            )
        }
    } else {  //code 不是 0 的情况
        // The configured interceptor can replace the error type. A null answer, or no interceptor
        // at all, falls through to BackServiceError.
        if (isInterceptor) {
            val back = HttpConfig.failInterceptorCall?.invoke(response)
            if (back != null) {
                return back.buildResult(
                    text = result,
                    extra = response.extra
                )
            }
        }

        val code = response.code
        // Code 10000 always shows the generic support message and ignores the server's message.
        // Other codes use the server message, or the generic text when it is null.
        val s = if (code == 10000) "服务异常，请联系技术支持"
        else response.message ?: "服务异常，请联系技术支持"
        return ErrorType.BackServiceError(
            code, s
        ).buildResult(
            text = result,
            extra = response.extra
        )
    }
}

/**
 * 下载文件
 * 注意： 当不传递 file时，会返回 ByteArray
 */
private fun downloadResult(response: Response, body: ResponseBody?, file: File?): XResult {
    val def = "服务数据返回异常"
    // use closes the body on every return inside the block, including the early size-limit
    // returns.
    when {
        body == null -> return ErrorType.BackServiceError(response.code, "响应体为空").buildResult()
        else -> return body.use {
            val input = body.byteStream()
            val buffer = ByteArray(8192)
            // Without a file, bytes are held in memory up to 30 MiB (31,457,280 bytes). The
            // declared contentLength is checked first, but an unknown length of -1 passes that
            // check, so the running count below enforces the cap.
            if (file == null) {
                if (body.contentLength() > (30 * 1024 * 1024)) {
                    return ErrorType.ERROR().buildResult(
                        error = IllegalStateException("字节流过大")
                    )
                }
                val output = ByteArrayOutputStream()
                var totalBytes = 0L
                val maxStreamLength = 30 * 1024 * 1024
                while (true) {
                    val bytesRead = input.read(buffer)
                    if (bytesRead == -1) break
                    totalBytes += bytesRead
                    // With 8192-byte reads, the chunk that pushes the total past 31,457,280 aborts
                    // the download before it is written to the buffer.
                    if (totalBytes > maxStreamLength) {
                        return ErrorType.ERROR().buildResult(
                            error = IllegalStateException("字节流过大")
                        )
                    }
                    output.write(buffer, 0, bytesRead)
                }
                // The whole body is read even for unsuccessful responses, and only afterwards does
                // the status choose between SUCCESS and BackServiceError.
                return if (response.isSuccessful) {
                    ErrorType.SUCCESS.buildResult(data = output.toByteArray())
                } else {
                    ErrorType.BackServiceError(
                        response.code,
                        response.message.ifEmpty { def }).buildResult()
                }
            }
            // The file path has no size cap and overwrites any existing file.
            file.parentFile?.mkdirs()
            FileOutputStream(file).use { output ->
                while (true) {
                    val bytesRead = input.read(buffer)
                    if (bytesRead == -1) break
                    output.write(buffer, 0, bytesRead)
                }
            }
            return if (response.isSuccessful) ErrorType.SUCCESS.buildResult(data = file)
            else {
                // On a non-success status, the file just written holds the error body, so it is
                // deleted before the error is returned.
                file.delete()
                ErrorType.BackServiceError(
                    response.code,
                    response.message.ifEmpty { def }).buildResult()
            }
        }
    }
}
