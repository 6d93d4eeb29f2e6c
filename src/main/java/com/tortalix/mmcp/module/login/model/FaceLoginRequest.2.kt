/*
 * Sends a face login request and turns whatever the repository returns into one result posted to
 * faceLoginState. requestFaceLogin sends the base64 image as a JSON body and posts an HTTP error
 * if the call throws. postFaceLogin handles two reply shapes. A String is parsed as a JSON
 * envelope of code, message, success, extra and data. A Retrofit Response has its body read,
 * either into filePath or into memory, and the decoded text is fed back into postFaceLogin as a
 * String. Each reply that reaches postFaceLogin ends with exactly one post, whether success or
 * error.
 */
package com.tortalix.mmcp.module.login.model

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonParseException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.util.toJson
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

/**
 * A non-null filePath makes a Response body go to that file before parsing. A null filePath
 * buffers it in memory instead.
 */
suspend fun requestFaceLogin(
    viewModel: IViewModel, isInterceptor: Boolean, filePath: File?,
    faceViewModel: FaceViewModel, faceImageBase64: String,
) {
    val response = try {
        faceViewModel.appRepository.faceLogin(
            mapOf("faceImageBase64" to faceImageBase64).toJson(),
        )
    } catch (e: Exception) {
        if (viewModel.isDebug) e.printStackTrace()
        // Any exception from the repository call becomes an HttpError result, and nothing else
        // runs.
        faceViewModel.faceLoginState.post(ErrorType.HttpError().buildResult<String?>(
            exception = e))
        return
    }
    // A null response posts no state
    if (response == null) return
    postFaceLogin(response, viewModel, isInterceptor, filePath, faceViewModel)
}

// A raw reply read in full comes back here as its text, so it is parsed as the String reply.
private fun postFaceLogin(
    response: Any, viewModel: IViewModel, isInterceptor: Boolean, filePath: File?,
    faceViewModel: FaceViewModel,
) {
    when (response) {
        is String -> {
            // A blank reply counts as a format error. The memory-limit check runs before the plain
            // big-data check, and `== true` treats a null answer from either as false.
            if (response.isBlank()) {
                faceViewModel.faceLoginState.post(ErrorType.BackFormatError.buildResult<String?>(
                    origin = response, exception = IllegalArgumentException("返回数据为空")))
                return
            } else if (response.isMemoryOutBigData() == true) {
                faceViewModel.faceLoginState.post(ErrorType.ERROR(msg = "数据过大无法解析").buildResult<String?>(
                    exception = IllegalStateException("服务端返回数据过大！")))
                return
            } else if (response.isBigData() == true) return faceViewModel.faceLoginState.post(
                ErrorType.SUCCESS.buildResult<String?>(origin = response,
                    extra = "{\"bigData\":true}"))

            val isDebug = libMMCPApiIsDebug
            val bodyJO: JsonObject
            var result: XBaseResponse
            try {
                // If the text parses as JSON but is not an object, Gson's asJsonObject throws
                // IllegalStateException, which is caught below and rewrapped.
                bodyJO = JsonParser.parseString(response).asJsonObject

                // These defaults hold whenever a field is missing or is not a primitive. A reply
                // with no code keeps -1, so it takes the failure branch.
                var code = -1
                var message: String? = null
                var success = false
                var extra: String? = null

                bodyJO.get("code")?.let {
                    // A non-numeric string code such as "abc" makes asInt throw
                    // NumberFormatException, which is caught below as a format error.
                    if (it is JsonPrimitive) code = it.asInt
                }
                bodyJO.get("message")?.let {
                    if (it is JsonPrimitive) message = it.asString
                }
                bodyJO.get("success")?.let {
                    if (it is JsonPrimitive) success = it.asBoolean
                }
                bodyJO.get("extra")?.let {
                    if (it is JsonPrimitive) extra = it.asString
                }
                result =
                    XBaseResponse(message, code, null, success, extra)
            } catch (e: JsonParseException) {
                if (isDebug) e.printStackTrace()
                return faceViewModel.faceLoginState.post(ErrorType.BackFormatError.buildResult<String?>(
                    origin = response, exception = e))
            } catch (e: IllegalStateException) {
                if (isDebug) e.printStackTrace()
                return faceViewModel.faceLoginState.post(ErrorType.BackFormatError.buildResult<String?>(
                    origin = response, exception = IllegalArgumentException("返回数据不是JSON对象", e)))
            } catch (e: java.lang.NumberFormatException) {
                if (isDebug) e.printStackTrace()
                return faceViewModel.faceLoginState.post(ErrorType.BackFormatError.buildResult<String?>(
                    origin = response, exception = e))
            }
            // Only code 0 counts as success, and the success flag is not consulted here. A
            // primitive data value is unwrapped, so "x" yields x, while an object or array is kept
            // as JSON text, so {"a":1} stays {"a":1}. Missing or JSON null data gives null.
            if (result.code == 0) {
                val successResult = try {
                    ErrorType.SUCCESS.buildResult<String?>(
                        data = when (val resultJE = bodyJO.get("data")?.takeIf { !it.isJsonNull }) {
                            null -> null
                            is JsonPrimitive -> resultJE.asString
                            else -> resultJE.toString()
                        }, origin = response, extra = result.extra)
                } catch (e: JsonParseException) {
                    if (isDebug) e.printStackTrace()
                    return faceViewModel.faceLoginState.post(ErrorType.ParseBackError.buildResult<String?>(
                        origin = response, exception = e, extra = result.extra))
                } catch (e: IllegalStateException) {
                    if (isDebug) e.printStackTrace()
                    return faceViewModel.faceLoginState.post(ErrorType.ParseBackError.buildResult<String?>(
                        origin = response,
                        exception = IllegalArgumentException("data结构解析失败", e), extra = result.extra))
                }
                faceViewModel.faceLoginState.post(successResult)
            } else {
                // When interception is on and the hook returns a non-null value, that value
                // supplies the posted result and the default service error is skipped.
                if (isInterceptor) HttpConfig.failInterceptorCall?.invoke(result)?.let {
                    return faceViewModel.faceLoginState.post(it.buildResult<String?>(origin = response,
                        extra = result.extra))
                }
                // Code 10000 always gets the fixed support message, even if the server sent one.
                // Any other code uses the server message, or falls back to that same text when the
                // message is absent.
                return faceViewModel.faceLoginState.post(ErrorType.BackServiceError(result.code,
                    if (result.code == 10000) "服务异常，请联系技术支持" else (result.message
                        ?: "服务异常，请联系技术支持")).buildResult<String?>(origin = response,
                    extra = result.extra))
            }
        }
        is Response<*> -> {
            //存储进文件
            val resource = response.raw()
            // An error body is read the same way as a success body. The HTTP status decides later
            // whether its text is parsed or reported.
            val source = response.body() ?: response.errorBody()
            val result = when (source) {
                is ResponseBody? -> {
                    try {
                        return faceViewModel.faceLoginState.post(kotlin.run {
                            (source as ResponseBody?)?.let { body ->
                                val inputStream = body.byteStream()
                                val buffer = ByteArray(8 * 1024)
                                val serviceNoDataMessage = "服务数据返回异常"
                                // The whole body is written to the file before the status is
                                // checked. A failed status then deletes the file.
                                filePath?.let {
                                    val parent = filePath.parentFile
                                    parent?.mkdirs()
                                    filePath.outputStream().use {
                                        while (true) {
                                            val readLength = inputStream.read(buffer)
                                            if (readLength == -1) break
                                            it.write(buffer, 0, readLength)
                                        }
                                    }
                                    if (resource.isSuccessful) {
                                        // This return leaves postFaceLogin itself rather than the
                                        // run block. The recursive call does the posting, and the
                                        // finally block still closes the body.
                                        return postFaceLogin(filePath.readText(Charsets.UTF_8),
                                            viewModel, isInterceptor, filePath, faceViewModel)
                                    } else {
                                        filePath.delete()
                                        return@run ErrorType.BackServiceError(resource.code,
                                            resource.message.takeIf { it.isNotEmpty() } ?: serviceNoDataMessage)
                                            .buildResult<String?>()
                                    }
                                } ?: run {
                                    // The limit is 30 × 1024 × 1024 = 31,457,280 bytes. OkHttp
                                    // reports an unknown length as -1, which passes this check, so
                                    // the running count in the loop enforces the same cap.
                                    if (body.contentLength() > 30 * 1024 * 1024) return@run ErrorType.ERROR()
                                        .buildResult<String?>(exception = IllegalStateException("字节流过大"))
                                    val outputStream = ByteArrayOutputStream()
                                    var fileSize = 0L
                                    while (true) {
                                        val readLength = inputStream.read(buffer)
                                        if (readLength == -1) break
                                        fileSize += readLength
                                        // The count is checked before each write, so once the
                                        // total passes 31,457,280 bytes, nothing further is
                                        // buffered.
                                        if (fileSize > 30 * 1024 * 1024) return@run ErrorType.ERROR()
                                            .buildResult<String?>(exception = IllegalStateException("字节流过大"))
                                        outputStream.write(buffer, 0, readLength)
                                    }
                                    if (resource.isSuccessful) {
                                        // The buffered bytes are decoded as UTF-8 and reparsed as
                                        // a String reply. A failed status instead reports the HTTP
                                        // code and message, or a fixed text if the message is
                                        // empty.
                                        return postFaceLogin(String(outputStream.toByteArray(), Charsets.UTF_8),
                                            viewModel, isInterceptor, filePath, faceViewModel)
                                    } else return@run ErrorType.BackServiceError(resource.code,
                                        resource.message.takeIf { it.isNotEmpty() } ?: serviceNoDataMessage)
                                        .buildResult<String?>()
                                }
                            } ?: ErrorType.BackServiceError(resource.code, "响应体为空").buildResult<String?>()
                        })
                    } catch (e: Exception) {
                        if (viewModel.isDebug) e.printStackTrace()
                        // Any failure while reading or writing the body becomes a format error,
                        // which is posted below.
                        ErrorType.BackFormatError.buildResult<String?>(exception = e)
                    } finally {
                        // The body is closed on every exit, including the early returns inside the
                        // try.
                        source?.close()
                    }
                }
                else -> ErrorType.ERROR().buildResult<String?>(exception = IllegalArgumentException("定义返回数据类型不支持"))
            }
            faceViewModel.faceLoginState.post(result)
        }
        else -> {
            // A reply that is neither a String nor a Response is reported as an unsupported return
            // type.
            return faceViewModel.faceLoginState.post(ErrorType.ERROR()
                .buildResult<String?>(exception = IllegalArgumentException("定义返回数据类型不支持")))
        }
    }
}
