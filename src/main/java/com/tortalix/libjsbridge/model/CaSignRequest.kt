/*
 * Sends a JSON string to the repository's CA signing call and turns whatever comes back into one
 * XResult, which is delivered by resuming the given continuation. A String reply is checked for
 * blank and oversized content, then read as a JSON envelope whose code decides between success
 * with its data and a service error that an optional interceptor may replace. A retrofit Response
 * reply is streamed either into memory, capped at 30 MB, or into the given file. Any other reply
 * type, or a null reply, becomes an error result, and each branch resumes the continuation before
 * leaving.
 */
package com.tortalix.libjsbridge.model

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
import kotlinx.coroutines.CancellableContinuation
import okhttp3.ResponseBody
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlin.coroutines.resume

/**
 * 请求后台获取CA签章
 */
private suspend fun WebModel.caSignRequest(
    viewModel: IViewModel,
    isInterceptor: Boolean,
    filePath: File?,
    json: String,
    continuation: CancellableContinuation<XResult>
) {
    // Any exception from the repository call resumes with HttpError and returns at once, so the
    // final resume below is never reached on this path.
    val res = try {
        repository.caPatientSign(json)
    } catch (e1: Exception) {
        if (viewModel.isDebug) {
            e1.printStackTrace()
        }
        continuation.resume(
            ErrorType.HttpError().buildResult(
                null, null, e1, null
            )
        )
        return
    }
    // The reply's runtime type picks the handling: String, retrofit Response, or anything else,
    // which is rejected as unsupported.
    val result: XResult = if (res != null) {
        if (res is String) {
            if (res.isBlank()) {
                ErrorType.BackFormatError.buildResult(
                    null, res, IllegalArgumentException("返回数据为空"), null
                )
            } else if (isMemoryOutBigData(res)) {
                // The memory check runs before isBigData, so a reply too large to hold is rejected
                // before the big-data case can accept it.
                ErrorType.ERROR(message = "数据过大无法解析").buildResult(
                    null, null, IllegalStateException("服务端返回数据过大！"), null
                )
            } else {
                if (isBigData(res)) {
                    // Big data is not parsed: the raw string is returned as is, with data null and
                    // extra set to the fixed marker {"bigData":true}.
                    ErrorType.SUCCESS.buildResult(
                        null, res, null,
                        "{\"bigData\":true}"
                    )
                } else {
                    // Parse failures here are logged by the library-wide debug flag, not by
                    // viewModel.isDebug.
                    val debug = libMMCPApiIsDebug

                    val jsonObject: JsonObject
                    val baseResponse: XBaseResponse
                    try {
                        // asJsonObject throws IllegalStateException when the top level is an array
                        // or primitive, which the second catch rewraps with a clearer message.
                        jsonObject = JsonParser.parseString(res).asJsonObject
                        // A missing or non-primitive code stays -1 and so lands in the error
                        // branch; a code such as "abc" makes asInt throw NumberFormatException,
                        // handled in the third catch.
                        var code = -1
                        (jsonObject.get("code") as? JsonPrimitive)?.let {
                            code = it.asInt
                        }
                        val message = (jsonObject.get("message") as? JsonPrimitive)?.asString
                        var success = false
                        (jsonObject.get("success") as? JsonPrimitive)?.let {
                            success = it.asBoolean
                        }
                        val extra = (jsonObject.get("extra") as? JsonPrimitive)?.asString
                        // The envelope is built without data; data is read from jsonObject only
                        // after code 0 is confirmed.
                        baseResponse = XBaseResponse(message, code, null, success, extra)
                    } catch (e: JsonSyntaxException) {
                        if (debug) {
                            e.printStackTrace()
                        }
                        continuation.resume(
                            ErrorType.BackFormatError.buildResult(
                                null, res, e, null
                            )
                        )
                        return
                    } catch (e: IllegalStateException) {
                        if (debug) {
                            e.printStackTrace()
                        }
                        continuation.resume(
                            ErrorType.BackFormatError.buildResult(
                                null, res, IllegalArgumentException("返回数据不是JSON对象", e),
                                null
                            )
                        )
                        return
                    } catch (e: NumberFormatException) {
                        if (debug) {
                            e.printStackTrace()
                        }
                        continuation.resume(
                            ErrorType.BackFormatError.buildResult(
                                null, res, e, null
                            )
                        )
                        return
                    }

                    // Only code 0 counts as success; the success field is read but never tested.
                    if (baseResponse.code == 0) {
                        try {
                            val dataElement = jsonObject.get("data")
                            // A primitive data value is passed as its string content. Objects and
                            // arrays are passed as JSON text, so {"a":1} arrives as the string
                            // "{\"a\":1}". An absent key or a JSON null gives null.
                            val data: String? = if (dataElement != null && !dataElement.isJsonNull) {
                                if (dataElement is JsonPrimitive) {
                                    dataElement.asString
                                } else {
                                    dataElement.toString()
                                }
                            } else {
                                null
                            }
                            ErrorType.SUCCESS.buildResult(
                                data, res, null, baseResponse.extra
                            )
                        } catch (e: JsonSyntaxException) {
                            if (debug) {
                                e.printStackTrace()
                            }
                            // Extraction failures still carry the envelope's extra, unlike the
                            // earlier parse failures, which pass null.
                            ErrorType.ParseBackError.buildResult(
                                null, res, e, baseResponse.extra
                            )
                        } catch (e: IllegalStateException) {
                            if (debug) {
                                e.printStackTrace()
                            }
                            ErrorType.ParseBackError.buildResult(
                                null, res, IllegalArgumentException("data结构解析失败", e),
                                baseResponse.extra
                            )
                        }
                    } else {
                        // The interceptor is asked only when isInterceptor is set, and gives null
                        // when no failInterceptorCall is registered.
                        val interceptorType = if (isInterceptor) {
                            HttpConfig.failInterceptorCall?.invoke(baseResponse)
                        } else {
                            null
                        }

                        if (interceptorType == null) {
                            val code = baseResponse.code
                            var message = "服务异常，请联系技术支持"
                            // Code 10000 always shows the generic support message; other codes use
                            // the server message when present. Example: {"code":500,"message":"x"}
                            // gives BackServiceError(500, "x"), while {"code":10000,"message":"x"}
                            // keeps the generic text.
                            if (baseResponse.code != 10000) {
                                baseResponse.message?.let {
                                    message = it
                                }
                            }
                            ErrorType.BackServiceError(code, message).buildResult(
                                null, res, null, baseResponse.extra
                            )
                        } else {
                            // A non-null ErrorType from the interceptor takes the place of
                            // BackServiceError, keeping the raw reply and extra.
                            interceptorType.buildResult(
                                null, res, null, baseResponse.extra
                            )
                        }
                    }
                }


            }
        } else if (res is retrofit2.Response<*>) {

            // The raw OkHttp response supplies the status code, message and isSuccessful; body()
            // supplies the stream.
            val response = res.raw()

            val responseBody = res.body()
            // The nullable type test also matches a null body, which is then reported as an empty
            // body with the HTTP code.
            if (responseBody is ResponseBody?) {
                try {
                    val bodyResult = if (responseBody == null) {
                        ErrorType.BackServiceError(
                            response.code,
                            "响应体为空"
                        ).buildResult(null, null, null, null)
                    } else {
                        val ins = responseBody.byteStream()

                        // One 8 KB buffer serves both the in-memory and the file branch.
                        val buffer = ByteArray(8 * 1024)

                        if (filePath == null) {//字节流返回
                            // 最大 30MB
                            if (responseBody.contentLength() > 30 * 1024 * 1024L) {
                                ErrorType.ERROR().buildResult(
                                    null, null, IllegalStateException("字节流过大"), null
                                )
                            } else {
                                val os = ByteArrayOutputStream()

                                var length = 0L
                                var result: XResult? = null
                                // The loop ends only when result is set, either at end of stream
                                // or when the running total passes 30 MB (31,457,280 bytes).
                                // Example: after 3,840 full 8 KB reads the total is exactly the
                                // limit and still written; the next chunk pushes it over, is not
                                // written, and the loop stops with an error.
                                while (result == null) {
                                    val len = ins.read(buffer)

                                    if (len == -1) {

                                        // On a non-success status the whole body is still read
                                        // before the error is built; its bytes are discarded.
                                        result = if (response.isSuccessful) {
                                            ErrorType.SUCCESS.buildResult(
                                                os.toByteArray(), null, null,
                                                null
                                            )
                                        } else {
                                            ErrorType.BackServiceError(
                                                response.code,
                                                response.message.ifEmpty { "服务数据返回异常" }
                                            ).buildResult(null, null, null, null)
                                        }

                                    } else {
                                        length += len

                                        if (length > 30 * 1024 * 1024L) {
                                            result = ErrorType.ERROR().buildResult(
                                                null, null,
                                                IllegalStateException("字节流过大"), null
                                            )
                                        } else {
                                            os.write(buffer, 0, len)
                                        }
                                    }
                                }

                                // result cannot be null here, since the loop exits only after
                                // assigning it.
                                result!!
                            }
                        } else {
                            // Missing parent directories are created first; the file branch has no
                            // size cap and writes the full body whatever the status.
                            filePath.parentFile?.mkdirs()
                            FileOutputStream(
                                filePath
                            ).use { fos ->
                                while (true) {
                                    val len = ins.read(buffer)
                                    if (len == -1) break
                                    fos.write(buffer, 0, len)
                                }
                            }


                            // On success the File itself is the result data; otherwise the written
                            // file is removed before the service error is returned.
                            if (response.isSuccessful) {
                                ErrorType.SUCCESS.buildResult(
                                    filePath, null, null, null
                                )
                            } else {
                                filePath.delete()
                                ErrorType.BackServiceError(
                                    response.code,
                                    response.message.ifEmpty { "服务数据返回异常" }
                                ).buildResult(null, null, null, null)
                            }
                        }
                    }
                    // Resuming inside try and returning means the try expression only yields a
                    // value through the catch below.
                    continuation.resume(bodyResult)
                    return
                } catch (e: Exception) {
                    if (viewModel.isDebug) {
                        e.printStackTrace()
                    }
                    ErrorType.BackFormatError.buildResult(
                        null, null, e, null
                    )
                } finally {
                    // The body is closed on every exit from the try, including after the resume
                    // and return above.
                    responseBody?.close()
                }


            } else {
                // A body that is not a ResponseBody is rejected as an unsupported reply type.
                ErrorType.ERROR().buildResult(
                    null, null,
                    IllegalArgumentException("定义返回数据类型不支持"), null
                )
            }
        } else {
            ErrorType.ERROR().buildResult(
                null, null, IllegalArgumentException("定义返回数据类型不支持"), null
            )
        }

    } else {
        // A null reply from the repository is treated as empty returned data.
        ErrorType.BackFormatError.buildResult(
            null, null, IllegalArgumentException("返回数据为空"), null
        )
    }

    // Every path that did not resume and return early delivers its result here.
    continuation.resume(result)
    return
}
