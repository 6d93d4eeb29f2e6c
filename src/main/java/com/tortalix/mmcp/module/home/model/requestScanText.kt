/*
 * Sends the text to scanText with employee and org identifiers taken from the repository's work
 * info, then turns the reply into one result posted to mData.scanTextState. A String reply is
 * first screened for blank or oversized content. Otherwise it is read as a JSON envelope: code 0
 * means its data is decoded as a ScanBean, and any other code becomes a service error that
 * HttpConfig.failInterceptorCall may replace. A Retrofit Response has its body streamed into
 * memory, capped at 30 MiB, or into filePath, and the HTTP status decides success. Each call posts
 * at most one result, and a null reply posts none.
 */
package com.tortalix.mmcp.module.home.model

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpcommon.bean.ScanBean
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import okhttp3.ResponseBody
import retrofit2.Response
import com.google.gson.JsonParser

suspend fun requestScanText(
    model: IViewModel,
    isInterceptor: Boolean,
    filePath: File?,
    mData: MainViewModel,
    text: String,
) {
    // ---- 远端接口 ----
    val response = try {
        // Each identifier is null when workInfo, its data or its employee is missing, and the map
        // is serialized with toJson before the call.
        mData.repository.scanText(
            mapOf(
                "empNo" to mData.repository.workInfo?.data?.employee?.empNo,
                "regionOrgId" to mData.repository.workInfo?.data?.workingRegionOrgId,
                "groupOrgId" to mData.repository.workInfo?.data?.employee?.groupOrgId,
                "text" to text,
            ).toJson()
        )
    } catch (e: Exception) {
        // A request failure becomes an HttpError result that is posted at once. The return stops
        // the code below from posting a second result.
        if (model.isDebug) e.printStackTrace()
        val result = ErrorType.HttpError().buildResult(exception = e)
        mData.scanTextState.post(result)
        return
    }
    // A null reply ends the call without posting, so observers of scanTextState get no new state
    // for this request.
    if (response == null) return


    // ---- 反馈状态封装 ----
    val loadingResult = when (response) {
        is String -> {
            // The checks run in this order: blank, then memory size, then big data. A big-data
            // string is not parsed and is reported as SUCCESS with null data, the raw text as
            // message and a bigData flag in extra.
            if (response.isBlank()) {
                ErrorType.BackFormatError.buildResult(message = response, exception = IllegalArgumentException("返回数据为空"))
            } else if (response.isMemoryOutBigData()) {
                //连字符串都在侵占这么大内存？已无法解析数据
                ErrorType.ERROR(msg = "数据过大无法解析").buildResult(exception = IllegalStateException("服务端返回数据过大！"))
            } else if (response.isBigData()) {
                //服务端有大数据，连解析都不行
                ErrorType.SUCCESS.buildResult(data = null, message = response, extra = "{\"bigData\":true}")
            } else {
                // ---- 解析 XBaseResponse ----
                run parse@{
                    // This is declared outside the try so the code 0 branch can read its data
                    // field. Every catch leaves the parse block, so the value is always assigned
                    // when that branch runs.
                    val jsonObject: JsonObject
                    val xBaseResponse = try {
                        jsonObject = JsonParser.parseString(response).asJsonObject
                        // A missing or non-primitive code falls back to -1 and a missing success
                        // to false, so such replies take the error branch. A non-numeric code
                        // throws NumberFormatException, which is caught below.
                        val code = (jsonObject["code"] as? JsonPrimitive)?.asInt ?: -1
                        val message = (jsonObject["message"] as? JsonPrimitive)?.asString
                        val success = (jsonObject["success"] as? JsonPrimitive)?.asBoolean ?: false
                        val extra = (jsonObject["extra"] as? JsonPrimitive)?.asString
                        XBaseResponse(message = message, code = code, data = null, success = success, extra = extra)
                    } catch (e: JsonSyntaxException) {
                        if (libMMCPApiIsDebug) e.printStackTrace()
                        return@parse ErrorType.BackFormatError.buildResult(message = response, exception = e)
                    } catch (e: IllegalStateException) {
                        if (libMMCPApiIsDebug) e.printStackTrace()
                        return@parse ErrorType.BackFormatError.buildResult(
                            message = response,
                            exception = IllegalArgumentException("返回数据不是JSON对象", e)
                        )
                    } catch (e: NumberFormatException) {
                        if (libMMCPApiIsDebug) e.printStackTrace()
                        return@parse ErrorType.BackFormatError.buildResult(message = response, exception = e)
                    }
                    // Only code 0 counts as success; the parsed success field is not consulted.
                    if (xBaseResponse.code == 0) {
                        try {
                            val elementData = xbaseGson.fromJson(jsonObject["data"], ScanBean::class.java)
                            ErrorType.SUCCESS.buildResult(data = elementData, message = response, extra = xBaseResponse.extra)
                        } catch (e: JsonSyntaxException) {
                            if (libMMCPApiIsDebug) e.printStackTrace()
                            ErrorType.ParseBackError.buildResult(message = response, exception = e, extra = xBaseResponse.extra)
                        } catch (e: IllegalStateException) {
                            if (libMMCPApiIsDebug) e.printStackTrace()
                            ErrorType.ParseBackError.buildResult(
                                message = response,
                                exception = IllegalArgumentException("data结构解析失败", e),
                                extra = xBaseResponse.extra
                            )
                        }
                    } else {
                        // The interceptor runs only when isInterceptor is true and a callback is
                        // registered. A non-null ErrorType from it replaces the default service
                        // error.
                        val interceptorResult = if (isInterceptor) HttpConfig.failInterceptorCall?.invoke(xBaseResponse) else null
                        if (interceptorResult != null) {
                            return@parse interceptorResult.buildResult(message = response, extra = xBaseResponse.extra)
                        }
                        val code = xBaseResponse.code
                        var errorMsg = "服务异常，请联系技术支持"
                        // Code 10000 always shows the generic text. Other codes use the server
                        // message when present: code 500 with message "x" gives
                        // BackServiceError(500, "x"), and code 500 with no message keeps the
                        // generic text.
                        if (code != 10000) {
                            xBaseResponse.message?.let { errorMsg = it }
                        }
                        ErrorType.BackServiceError(code, errorMsg).buildResult(message = response, extra = xBaseResponse.extra)
                    }
                }
            }
        }

        is Response<*> -> {
            // ---- 判断返回数据类型 ----
            val responseCode = response.raw()
            // Falling back to errorBody means a non-2xx body is still consumed, and finally closes
            // it either way.
            val responseBody = response.body() ?: response.errorBody()
            if (responseBody is ResponseBody) {
                try {
                    val inputStream = responseBody.byteStream()
                    val buffer = ByteArray(8192)
                    val defaultMsg = "服务数据返回异常"
                    val result = if (filePath == null) {
                        //没有提供文件，将数据放入内存；
                        val maxFileSize = 30 * 1024 * 1024
                        // contentLength() is -1 when the length is unknown, so this check only
                        // rejects declared sizes above 31,457,280 bytes. The read loop enforces
                        // the cap for everything else.
                        val contentLength = responseBody.contentLength()
                        if (contentLength > maxFileSize) {
                            ErrorType.ERROR().buildResult(exception = IllegalStateException("字节流过大"))
                        } else {
                            run read@{
                                val outputStream = ByteArrayOutputStream()
                                var totalBytesRead = 0L
                                var bytesRead: Int
                                while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                                    totalBytesRead += bytesRead
                                    // The cap is checked before writing, so a body of exactly
                                    // 31,457,280 bytes passes and one more byte is rejected.
                                    if (totalBytesRead > maxFileSize) {
                                        return@read ErrorType.ERROR().buildResult(exception = IllegalStateException("字节流过大"))
                                    }
                                    outputStream.write(buffer, 0, bytesRead)
                                }
                                // The whole body is read even for an error status, but the bytes
                                // are kept only on success.
                                if (responseCode.isSuccessful) {
                                    ErrorType.SUCCESS.buildResult(data = outputStream.toByteArray())
                                } else {
                                    ErrorType.BackServiceError(
                                        responseCode.code,
                                        responseCode.message.ifEmpty { defaultMsg }
                                    ).buildResult()
                                }
                            }
                        }
                    } else {
                        //提供文件，存入文件
                        filePath.parentFile?.mkdirs()
                        // The file is written whatever the status, then deleted below when the
                        // status is not successful.
                        FileOutputStream(filePath).use { outputStream ->
                            var bytesRead: Int
                            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                                outputStream.write(buffer, 0, bytesRead)
                            }
                        }
                        if (responseCode.isSuccessful) {
                            ErrorType.SUCCESS.buildResult(data = filePath)
                        } else {
                            filePath.delete()
                            ErrorType.BackServiceError(
                                responseCode.code,
                                responseCode.message.ifEmpty { defaultMsg }
                            ).buildResult()
                        }
                    }
                    // The result is posted and the function returns, but finally still closes the
                    // body first.
                    mData.scanTextState.post(result)
                    return
                } catch (e: Exception) {
                    // Any read, write or file error becomes a BackFormatError that falls through
                    // to the final post.
                    if (model.isDebug) e.printStackTrace()
                    ErrorType.BackFormatError.buildResult(exception = e)
                } finally {
                    responseBody.close()
                }
            } else {
                // A body that is not an OkHttp ResponseBody is rejected as an unsupported type.
                ErrorType.ERROR().buildResult(exception = IllegalArgumentException("定义返回数据类型不支持"))
            }
        }

        else -> {
            // Any reply that is neither a String nor a Response is rejected the same way.
            ErrorType.ERROR().buildResult(exception = IllegalArgumentException("定义返回数据类型不支持"))
        }
    }
    // ---- 发送处理结果 ----
    mData.scanTextState.post(loadingResult)
}
