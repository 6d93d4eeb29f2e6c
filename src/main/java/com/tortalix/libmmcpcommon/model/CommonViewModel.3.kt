/*
 * Runs a QR-code confirmation request through AppRepository and turns whatever the repository
 * returns into one XResult posted on stateConfirm. A Retrofit Response carrying a raw ResponseBody
 * is read as bytes. They go either into memory under a 30 MB cap or into the given file. A String
 * is checked for blankness and size, then parsed as a JSON envelope with code, message, success,
 * extra and data fields. Code 0 yields SUCCESS with data as text; any other code yields a service
 * error that an optional global interceptor may replace. Both repository and stateConfirm must be
 * assigned before qrcodeConfirmRequest is called, and apart from a null repository result each
 * path ends by posting a result.
 */
package com.tortalix.libmmcpcommon.model

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.UiState
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpcommon.repository.AppRepository
import com.google.gson.JsonParser

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf

import okhttp3.ResponseBody

import retrofit2.Response

class CommonViewModel {
    /**
     * Receives every posted outcome of qrcodeConfirmRequest; being lateinit, it must be set before
     * the first call or posting throws UninitializedPropertyAccessException.
     */
    lateinit var stateConfirm: UiState

    /**
     * Read inside the request's try block, so if it is still unassigned the resulting exception is
     * caught there and reported as an HttpError.
     */
    lateinit var repository: AppRepository
    //二维码确认
    suspend fun qrcodeConfirmRequest(
        model: IViewModel,
        isInterceptor: Boolean,
        filePath: File?,
        qrcode: String
    ) {
        // Typed Any? because the repository result may be a Retrofit Response, a String or
        // something else; the when below dispatches on its runtime type.
        val response: Any?
        try {
            val parmas = mapOf(
                "qrCode" to qrcode
            )
            val jsonParmas = parmas.toJson()
            // Any exception thrown here, network failures included, is posted as HttpError and
            // stops processing.
            response = repository.qrCodeConfirm(jsonParmas)
        } catch (e: Exception) {
            if (model.isDebug()) e.printStackTrace()
            finish(
                ErrorType.HttpError().buildResult(exception = e)
            )
            return
        }
        // A null result ends the call without posting anything to stateConfirm.
        if (response == null) return
        var resultData: XResult
        when (response) {
            is Response<*> -> {
                val body = response.body()
                // A null body also passes this nullable type check, so an empty response is
                // handled here instead of falling through to the unsupported-type error.
                if (body is ResponseBody?) {
                    try {
                        var byteResult: XResult
                        if (body == null) {
                            // With no body the message depends on the status: a successful
                            // response reports an empty body, a failed one its HTTP message or the
                            // fallback text.
                            byteResult = ErrorType.BackServiceError(
                                response.code(),
                                if (response.isSuccessful()) "响应体为空" else response.message().ifEmpty { "服务数据返回异常" }
                            ).buildResult()
                        } else {
                            val byteStream = body.byteStream()
                            val bufLen = 8 * 1024
                            val buf = ByteArray(bufLen)
                            var byteWrite = 0L
                            //设置文件大小最大30MB
                            val maxByte = 30 * 1024 * 1024
                            // Without a target file the bytes are buffered in memory and capped at
                            // 30 * 1024 * 1024 = 31,457,280 bytes; with a file they are streamed
                            // to disk and no cap is checked.
                            if (filePath == null) {
                                // Early rejection based on the declared length; an unknown length
                                // is -1 and passes, leaving the running count in the loop to
                                // enforce the cap.
                                if (body.contentLength() > maxByte) {
                                    byteResult = ErrorType.ERROR().buildResult(
                                        exception = IllegalStateException("字节流过大")
                                    )
                                } else {
                                    val outStream = ByteArrayOutputStream()
                                    while (true) {
                                        val len = byteStream.read(buf)
                                        if (len == -1) {
                                            // The status is checked only after the whole body has
                                            // been read, so an error response's body is drained
                                            // but its bytes are not returned.
                                            byteResult = if (response.isSuccessful()) {
                                                ErrorType.SUCCESS.buildResult(data = outStream.toByteArray())
                                            } else {
                                                val code = response.code()
                                                val msg = response.message()
                                                ErrorType.BackServiceError(
                                                    code, msg.ifEmpty { "服务数据返回异常" }).buildResult()
                                            }
                                            break
                                        }
                                        byteWrite += len
                                        // Example: a 40 MB chunked body read in full 8192-byte
                                        // chunks totals exactly 31,457,280 after 3840 reads, which
                                        // is not over the cap, so the 3841st read trips it and the
                                        // buffered bytes are discarded.
                                        if (byteWrite > maxByte) {
                                            byteResult = ErrorType.ERROR().buildResult(
                                                exception = IllegalStateException("字节流过大")
                                            )
                                            break
                                        }
                                        outStream.write(buf, 0, len)
                                    }
                                }
                            } else {
                                //保证父目录
                                filePath.parentFile?.mkdirs()
                                // The file stream is closed by use before the status is inspected,
                                // so the file is complete by the time it is returned or deleted.
                                FileOutputStream(filePath).use { outStream ->
                                    while (true) {
                                        val len = byteStream.read(buf)
                                        if (len == -1) {
                                            break
                                        }
                                        outStream.write(buf, 0, len)
                                    }
                                }
                                // On a non-2xx status the file written from the error body is
                                // removed and a BackServiceError is returned instead of the path.
                                byteResult = if (response.isSuccessful()) {
                                    //成功返回文件
                                    ErrorType.SUCCESS.buildResult(data = filePath)
                                } else {
                                    //异常删除文件
                                    filePath.delete()
                                    val code = response.code()
                                    val msg = response.message()
                                    ErrorType.BackServiceError(
                                        code, msg.ifEmpty { "服务数据返回异常" }).buildResult()
                                }
                            }
                        }
                        // Posted directly rather than through finish; the return after the finally
                        // block keeps the shared finish at the end from posting a second time.
                        stateConfirm.post(byteResult)
                    } catch (e: Exception) {
                        if (model.isDebug()) e.printStackTrace()
                        // Read or write failures, such as an interrupted stream or an unwritable
                        // file, end here as BackFormatError.
                        resultData = ErrorType.BackFormatError.buildResult(exception = e)
                        finish(resultData)
                    } finally {
                        // Runs on every exit from the try, including after an exception, so the
                        // response body is always released.
                        body?.close()
                    }
                    return
                }
                // Reached only when the body is some other non-null type that this handler cannot
                // read.
                resultData = ErrorType.ERROR().buildResult(
                    exception = IllegalArgumentException("定义返回数据类型不支持")
                )
            }

            is String -> {
                val respData = response
                when {
                    // Covers both the empty string and whitespace-only text.
                    respData.isBlank() -> {
                        resultData = ErrorType.BackFormatError.buildResult(
                            rawData = respData,
                            exception = IllegalArgumentException("返回数据为空")
                        )
                        finish(resultData)
                        return
                    }

                    // Order matters: a string that meets both size predicates is rejected here as
                    // an error before the isBigData branch could return it.
                    isMemoryOutBigData(respData) -> {
                        //超过内存可存放数据大小
                        resultData = ErrorType.ERROR(message = "数据过大无法解析").buildResult(
                            exception = IllegalStateException("服务端返回数据过大！")
                        )
                        finish(resultData)
                        return
                    }

                    isBigData(respData) -> {
                        // Large but accepted payloads skip JSON parsing: data stays null, the raw
                        // text is kept, and the extra JSON marks the result as big data.
                        resultData = ErrorType.SUCCESS.buildResult(
                            data = null,
                            rawData = respData,
                            extra = "{\"bigData\":true}"
                        )
                        finish(resultData)
                        return
                    }
                }
                //-------------------开始数据处理
                val respBean: XBaseResponse
                val jsonObject: JsonObject
                val debug = libMMCPApiIsDebug
                try {
                    // asJsonObject throws IllegalStateException for an array or primitive, which
                    // the second catch reports as not being a JSON object.
                    jsonObject = JsonParser.parseString(respData).asJsonObject
                    // Fields are read only when they are JSON primitives: a missing or
                    // non-primitive code becomes -1 and is later treated as a service error, and a
                    // missing success becomes false. A non-numeric code string throws
                    // NumberFormatException, which is caught below.
                    val parseCode = (jsonObject["code"] as? JsonPrimitive)?.asInt ?: -1
                    val parseMessage = (jsonObject["message"] as? JsonPrimitive)?.asString
                    val parseSuccess = (jsonObject["success"] as? JsonPrimitive)?.asBoolean ?: false
                    val parseExtra = (jsonObject["extra"] as? JsonPrimitive)?.asString
                    // data is passed as null here; it is taken from jsonObject separately, and
                    // only when code is 0.
                    respBean = XBaseResponse(parseMessage, parseCode, null, parseSuccess, parseExtra)
                } catch (e: JsonSyntaxException) {
                    if (debug) e.printStackTrace()
                    finish(
                        ErrorType.BackFormatError.buildResult(
                            rawData = respData,
                            exception = e
                        )
                    )
                    return
                } catch (e: IllegalStateException) {
                    if (debug) e.printStackTrace()
                    finish(
                        ErrorType.BackFormatError.buildResult(
                            rawData = respData,
                            exception = IllegalArgumentException("返回数据不是JSON对象", e)
                        )
                    )
                    return
                } catch (e: NumberFormatException) {
                    if (debug) e.printStackTrace()
                    finish(
                        ErrorType.BackFormatError.buildResult(
                            rawData = respData,
                            exception = e
                        )
                    )
                    return
                }
                //回复成功处理
                if (respBean.code == 0) {
                    try {
                        // A missing data field and an explicit JSON null both become null.
                        val bean = jsonObject["data"]?.takeIf { !it.isJsonNull }
                        //String类型直接取值
                        val resultBean = if (String::class.java == String::class.java) {
                            // A JSON primitive yields its string value, so "abc" gives abc and 5
                            // gives 5, while an object or array yields its compact JSON text.
                            when (bean) {
                                null -> null
                                is JsonPrimitive -> bean.asString
                                else -> bean.toString()
                            }
                        } else if (String::class.java == List::class.java) {
                            //List类型按泛型解析
                            xbaseGson.fromJson<Any>(
                                bean, typeOf<String>().javaType
                            ) as String
                        } else {
                            xbaseGson.fromJson(bean, String::class.java)
                        }
                        // Success is decided by code alone; the raw text and the envelope's extra
                        // travel with the converted data.
                        resultData = ErrorType.SUCCESS.buildResult(
                            data = resultBean,
                            rawData = respData,
                            extra = respBean.extra
                        )
                    } catch (e: JsonSyntaxException) {
                        if (debug) e.printStackTrace()
                        resultData = ErrorType.ParseBackError.buildResult(
                            rawData = respData,
                            exception = e,
                            extra = respBean.extra
                        )
                    } catch (e: IllegalStateException) {
                        if (debug) e.printStackTrace()
                        resultData = ErrorType.ParseBackError.buildResult(
                            rawData = respData,
                            exception = IllegalArgumentException("data结构解析失败", e),
                            extra = respBean.extra
                        )
                    }
                } else {
                    //修改错误code
                    if (isInterceptor) HttpConfig.failInterceptorCall?.invoke(respBean)?.apply {
                        // Reached only when isInterceptor is true, failInterceptorCall is set and
                        // it returns a non-null ErrorType; that type replaces the default service
                        // error and ends the call.
                        resultData = this.buildResult(
                            rawData = respData,
                            extra = respBean.extra
                        )
                        finish(resultData)
                        return
                    }
                    val errorCode = respBean.code
                    // Example: {"code":5,"message":null} gives BackServiceError(5) with the fixed
                    // support text, and code 10000 always gets that text whatever message the
                    // server sent.
                    val errorMsg = if (respBean.code == 10000) "服务异常，请联系技术支持" else
                        (respBean.message ?: "服务异常，请联系技术支持")
                    resultData = ErrorType.BackServiceError(errorCode, errorMsg).buildResult(
                        rawData = respData,
                        extra = respBean.extra
                    )
                }
                //-------------------解析数据处理完毕
            }

            else -> {
                // Any repository result that is neither a Response nor a String ends here.
                resultData = ErrorType.ERROR().buildResult(
                    exception = IllegalArgumentException("定义返回数据类型不支持")
                )
            }
        }
        // Shared exit for the branches that only assign resultData: code-0 success or data parse
        // error, non-zero service error, and both unsupported-type cases.
        finish(resultData)
    }

    /**
     * Single point where results reach stateConfirm; each caller returns right after it, so a path
     * posts only once.
     */
    private fun finish(result: XResult) {
        stateConfirm.post(result)
    }
}
