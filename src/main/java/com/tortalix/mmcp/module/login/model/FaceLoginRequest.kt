/*
 * Sends a face image, as a Base64 string in a one-field JSON body, through appRepository.faceLogin
 * and turns what comes back into a result posted to faceLoginState, except when the call yields
 * null. A String reply is read as a JSON envelope with code, message, success and extra, where
 * code 0 is success and any other code becomes a service error unless the optional interceptor
 * hook supplies another ErrorType. A retrofit Response is read as a stream, either into bytes
 * capped at 30 MiB or into saveFile when one is given. model.isDebug controls stack traces on the
 * request and stream paths, while the JSON path uses libMMCPApiIsDebug.
 */
package com.tortalix.mmcp.module.login.model

import com.google.gson.JsonElement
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
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import com.google.gson.JsonParser
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * 发起网络请求（文本、byte、文件）
 */
private suspend fun FaceViewModel.requestFaceLogin(
    model: IViewModel,
    isInterceptor: Boolean,
    saveFile: File?,
    faceImageBase64: String
) {
    // Declared without a value so the try block can assign it once; a failing call returns before
    // it is read.
    val rawResponse: Any?
    try {
        // The type of the returned value decides which branch of the when below handles it.
        rawResponse = appRepository.faceLogin(
            mapOf(
                "faceImageBase64" to faceImageBase64
            ).toJson()
        )
    } catch (e: Exception) {
        if (model.isDebug) {
            e.printStackTrace()
        }
        // Any exception from the call is posted as an HttpError carrying that exception, and the
        // return keeps the parsing below from running with no response.
        faceLoginState.post(
            ErrorType.HttpError().buildResult(
                exception = e
            )
        )
        return
    }
    // A null response ends the call without posting anything, so observers of faceLoginState get
    // no result for it.
    if (rawResponse == null) {
        return
    }
    // run lets each branch yield a value and lets nested code leave early with return@run;
    // whatever it yields is posted once here.
    faceLoginState.post(run {
        when (rawResponse) {
            is String -> {
                val body = rawResponse
                // A blank string is a format error; isBlank also covers whitespace-only bodies.
                if (body.isBlank()) {
                    ErrorType.BackFormatError.buildResult(
                        jsonBody = body,
                        exception = IllegalArgumentException("返回数据为空")
                    )
                } else if (isMemoryOutBigData(body)) {
                    // The too-large test runs before isBigData, so a body that fails it is
                    // rejected outright instead of being passed on as big data.
                    ErrorType.ERROR(messageCode = "数据过大无法解析").buildResult(
                        exception = IllegalStateException("服务端返回数据过大！")
                    )
                } else if (isBigData(body)) {
                    //大数据
                    ErrorType.SUCCESS.buildResult(
                        data = null,
                        jsonBody = body,
                        extra = "{\"bigData\":true}"
                    )
                } else {
                    val isDebug = libMMCPApiIsDebug
                    val jsonBackValue: JsonObject
                    val baseResponse: XBaseResponse
                    try {
                        // parseString throws JsonSyntaxException for malformed text, and
                        // asJsonObject throws IllegalStateException when the top level is not an
                        // object, for example an array; each case lands in its own catch below.
                        jsonBackValue = JsonParser.parseString(body).asJsonObject
                        // Missing or non-primitive fields fall back: code to -1, success to false,
                        // message and extra to null. A code such as "abc" makes asInt throw
                        // NumberFormatException. data stays null here and is read separately only
                        // on success.
                        baseResponse = XBaseResponse(
                            code = (jsonBackValue["code"] as? JsonPrimitive)?.asInt ?: -1,
                            message = (jsonBackValue["message"] as? JsonPrimitive)?.asString,
                            data = null,
                            success = (jsonBackValue["success"] as? JsonPrimitive)?.asBoolean
                                ?: false,
                            extra = (jsonBackValue["extra"] as? JsonPrimitive)?.asString
                        )
                    } catch (e: JsonSyntaxException) {
                        if (isDebug) {
                            e.printStackTrace()
                        }
                        return@run ErrorType.BackFormatError.buildResult(
                            jsonBody = body,
                            exception = e
                        )
                    } catch (e: IllegalStateException) {
                        if (isDebug) {
                            e.printStackTrace()
                        }
                        // Wrapped so the error says the body was not a JSON object while keeping
                        // the original cause.
                        return@run ErrorType.BackFormatError.buildResult(
                            jsonBody = body,
                            exception = IllegalArgumentException("返回数据不是JSON对象", e)
                        )
                    } catch (e: NumberFormatException) {
                        if (isDebug) {
                            e.printStackTrace()
                        }
                        return@run ErrorType.BackFormatError.buildResult(
                            jsonBody = body,
                            exception = e
                        )
                    }
                    // Only code 0 counts as success; the success field is read but not consulted
                    // here.
                    if (baseResponse.code == 0) {
                        try {
                            // An explicit JSON null is treated like a missing data field.
                            val json: JsonElement? = jsonBackValue["data"]?.takeIf { !it.isJsonNull }

                            ErrorType.SUCCESS.buildResult(
                                data = when (json) {
                                    // Primitives yield their raw text, while objects and arrays
                                    // yield their JSON text: data "abc" gives abc, 5 gives "5",
                                    // and {"a":1} gives {"a":1}.
                                    null -> null
                                    is JsonPrimitive -> json.asString
                                    else -> "$json"
                                },
                                jsonBody = body,
                                extra = baseResponse.extra
                            )
                        } catch (e: JsonSyntaxException) {
                            if (isDebug) {
                                e.printStackTrace()
                            }
                            ErrorType.ParseBackError.buildResult(
                                jsonBody = body,
                                exception = e,
                                extra = baseResponse.extra
                            )
                        } catch (e: IllegalStateException) {
                            if (isDebug) {
                                e.printStackTrace()
                            }
                            ErrorType.ParseBackError.buildResult(
                                jsonBody = body,
                                exception = IllegalArgumentException("data结构解析失败", e),
                                extra = baseResponse.extra
                            )
                        }
                    } else {
                        // The interceptor hook is consulted only for non-zero codes and only when
                        // the caller asked for it.
                        if (isInterceptor) {

                            val errorKind =  HttpConfig.failInterceptorCall?.invoke(baseResponse)
                            // A non-null ErrorType from the hook replaces the generic service
                            // error and keeps the raw body and extra.
                            if (errorKind != null) {
                                //被拦截了
                                return@run errorKind.buildResult(
                                    jsonBody = body,
                                    extra = baseResponse.extra
                                )
                            }
                        }

                        // Code 10000 always gets the fixed support message and ignores the
                        // server's text; other codes use the server message, or the same fixed
                        // text when it is null.
                        ErrorType.BackServiceError(
                            code = baseResponse.code,
                            msg = if (baseResponse.code == 10000) "服务异常，请联系技术支持"
                            else baseResponse.message ?: "服务异常，请联系技术支持"
                        ).buildResult(
                            jsonBody = body,
                            extra = baseResponse.extra
                        )
                    }
                }
            }

            is Response<*> -> {
                val response = rawResponse.raw()
                // When the body is null the error body is read instead; if both are null, the
                // empty-body result below is used.
                val data = rawResponse.body() ?: rawResponse.errorBody()
                // The nullable type test matches null as well as a ResponseBody, so a missing body
                // still reaches the branch that reports it as empty.
                when(data){
                    is ResponseBody? ->{
                        try {
                            val result = if (data == null) {
                                // Uses the HTTP status from the raw response because there is no
                                // body to read.
                                ErrorType.BackServiceError(
                                    code = response.code,
                                    msg = "响应体为空"
                                ).buildResult()
                            } else {
                                val input = data.byteStream()
                                // Both paths copy through this 8 KiB buffer, and len holds the
                                // count from the last read.
                                val buff = ByteArray(8*1024)
                                var len = -1
                                if (null == saveFile) {
                                    //byte[]接收
                                    val maxSize = 30*1024*1024 //30M
                                    // contentLength is -1 when the length is unknown, which passes
                                    // this check, so the loop below also counts bytes as they
                                    // arrive.
                                    if(data.contentLength() > maxSize){
                                        ErrorType.ERROR().buildResult(
                                            exception = IllegalStateException("字节流过大")
                                        )
                                    }else{
                                        val buffOs = ByteArrayOutputStream()
                                        var totalReadSize = 0L
                                        var tooLarge = false
                                        while (input.read(buff).also { len = it } != -1) {
                                            // With full 8 KiB reads, 3840 reads reach exactly
                                            // 31457280 bytes, which is still allowed; the next
                                            // read pushes the total over the limit and stops the
                                            // copy before that chunk is written.
                                            totalReadSize += len
                                            //数据过大
                                            if (totalReadSize > maxSize) {
                                                tooLarge = true
                                                break
                                            }
                                            buffOs.write(buff, 0, len)
                                        }
                                        if (tooLarge) {
                                            ErrorType.ERROR().buildResult(
                                                exception = IllegalStateException("字节流过大")
                                            )
                                        } else if (response.isSuccessful) {
                                            // Bytes are returned only for a successful status;
                                            // otherwise the bytes just read are dropped and the
                                            // status is reported.
                                            ErrorType.SUCCESS.buildResult(
                                                data = buffOs.toByteArray()
                                            )
                                        } else {
                                            // An empty HTTP reason phrase is replaced with a fixed
                                            // message.
                                            ErrorType.BackServiceError(
                                                code = response.code,
                                                msg = response.message.let { if(it.isNotEmpty()) it else return@let "服务数据返回异常" }
                                            ).buildResult()
                                        }
                                    }
                                } else {
                                    //文件保存
                                    val pFile: File? = saveFile.parentFile
                                    // The result of mkdirs is not checked, so a failure shows up
                                    // when the stream is opened and is caught below.
                                    pFile?.mkdirs()
                                    // use closes the file stream even if a read or write throws;
                                    // this path has no size cap.
                                    FileOutputStream(saveFile).use { outputStream ->
                                        while (input.read(buff).also { len = it } != -1) {
                                            outputStream.write(buff, 0, len)
                                        }
                                    }
                                    if (response.isSuccessful) {
                                        ErrorType.SUCCESS.buildResult(
                                            data = saveFile
                                        )
                                    } else {
                                        // The body is written to the file before the status is
                                        // checked, so a failed status deletes the file rather than
                                        // returning an error body as the result.
                                        saveFile.delete()
                                        ErrorType.BackServiceError(
                                            code = response.code,
                                            msg = response.message.let { if(it.isNotEmpty()) it else return@let "服务数据返回异常" }
                                        ).buildResult()
                                    }
                                }
                            }
                            // The outcome is posted here, and the return skips the outer post;
                            // only the catch below lets a value flow out to run.
                            faceLoginState.post(result)
                            return
                        } catch (e: Exception) {
                            if (model.isDebug) {
                                e.printStackTrace()
                            }
                            // Any exception while reading or writing becomes a format error, which
                            // is the value this when branch yields and the outer post sends.
                            ErrorType.BackFormatError.buildResult(
                                exception = e
                            )
                        } finally {
                            // Runs on every path, including the early return, so the response body
                            // is closed once reading ends.
                            data?.close()
                        }
                    }
                    else -> {
                        // Reached when the Response holds a body that is not a ResponseBody.
                        ErrorType.ERROR().buildResult(
                            exception = IllegalArgumentException("定义返回数据类型不支持")
                        )
                    }
                }

            }

            else -> {
                // Any raw result other than a String or a Response is reported as an unsupported
                // type.
                ErrorType.ERROR().buildResult(
                    exception = IllegalArgumentException("定义返回数据类型不支持")
                )
            }
        }
    })

}
