/*
 * Sends a CA login-result request for ca2Bean's transaction id and turns the repository's reply
 * into an XResult<LoginBean>. Every result goes through the local onResult, which saves the token
 * and posts only successful results to calogin2ResultState. A String reply is screened for blank
 * and oversized text, then parsed as a JSON envelope whose code selects between decoding data, an
 * interceptor result and a service error. A Response reply is streamed into filePath, or into
 * memory capped at 30 MB, and then passed to parseLoginBody.
 */
package com.tortalix.mmcp.module.login.model

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonParseException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.state.isSuccessful
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpcommon.bean.CA2Bean
import com.tortalix.libmmcpcommon.bean.LoginBean
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import com.google.gson.JsonParser
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * 使用CA登录
 */
suspend fun LoginViewModel.loginByCA2ResultRequest(model: IViewModel, isInterceptor: Boolean, filePath: File?, ca2Bean: CA2Bean) {
    // 保存token，成功时推送结果
    fun onResult(result: XResult<LoginBean>) {
        // saveToken runs for every result, failures included; only successful results reach
        // calogin2ResultState.
        saveToken(result)
        if (result.isSuccessful()) {
            calogin2ResultState.post(result)
        }
    }
    // t is typed Any so the branches below can dispatch on its runtime type: String, Response, or
    // anything else.
    val t: Any = try {
        // The map is serialized with toJson and sent as the request argument.
        val path = mapOf("manufacturer" to 5, "transctionId" to ca2Bean.transctionId,
            "deviceType" to 1
        )
        val body = appRepository.calogin2Result(path.toJson())
        // A null reply ends the call without any result, so neither saveToken nor the state is
        // touched.
        body ?: return
    } catch (e: Exception) {
        if (model.isDebug) {
            e.printStackTrace()
        }
        // Any exception from building or sending the request becomes an HttpError result, which
        // still goes through onResult.
        onResult(ErrorType.HttpError().buildResult<LoginBean>(exception = e))
        return
    }
    if (t is String) {
        val xResult: XResult<LoginBean> = if (t.isBlank()) {
            ErrorType.BackFormatError.buildResult<LoginBean>(origin = t, exception = IllegalArgumentException("返回数据为空"))
        } else if (t.isMemoryOutBigData()) {
            ErrorType.ERROR(msg = "数据过大无法解析").buildResult<LoginBean>(
                exception = IllegalStateException("服务端返回数据过大！"))
        } else if (t.isBigData()) {
            // Big data yields a SUCCESS result with null data, the raw text as origin and extra
            // {"bigData":true}, so onResult posts it.
            ErrorType.SUCCESS.buildResult(data = null, origin = t, extra = "{\"bigData\":true}")
        } else run parse@{
            val isDebug = libMMCPApiIsDebug
            val jsonObject: JsonObject
            val result: XBaseResponse
            try {
                jsonObject = JsonParser.parseString(t).asJsonObject
                // Missing or non-primitive fields fall back to code -1 and success false, so an
                // envelope without code goes to the error branch. A non-numeric code string throws
                // NumberFormatException, which is caught below.
                val code = (jsonObject.get("code") as? JsonPrimitive)?.asInt ?: -1
                val message = (jsonObject.get("message") as? JsonPrimitive)?.asString
                val success = (jsonObject.get("success") as? JsonPrimitive)?.asBoolean ?: false
                val extra = (jsonObject.get("extra") as? JsonPrimitive)?.asString
                result = XBaseResponse(message, code, null, success, extra)
            } catch (e: JsonParseException) {
                if (isDebug) {
                    e.printStackTrace()
                }
                return@parse ErrorType.BackFormatError.buildResult<LoginBean>(origin = t, exception = e)
            } catch (e: IllegalStateException) {
                if (isDebug) {
                    e.printStackTrace()
                }
                return@parse ErrorType.BackFormatError.buildResult<LoginBean>(origin = t,
                    exception = IllegalArgumentException("返回数据不是JSON对象", e))
            } catch (e: NumberFormatException) {
                if (isDebug) {
                    e.printStackTrace()
                }
                return@parse ErrorType.BackFormatError.buildResult<LoginBean>(origin = t, exception = e)
            }
            // Only code 0 counts as success; the parsed success flag is not consulted here.
            if (result.code == 0) {
                try {
                    val data = jsonObject.get("data")
                    val bean: LoginBean? = if (LoginBean::class.java.equals(String::class.java)) {
                        if (data == null) {
                            null
                        } else if (data is JsonPrimitive) {
                            data.asString as LoginBean
                        } else {
                            data.toString() as LoginBean
                        }
                    } else if (LoginBean::class.java.equals(List::class.java)) {
                        xbaseGson.fromJson<Any>(data, typeOf<LoginBean>().javaType) as LoginBean
                    } else {
                        // A missing data element makes Gson return null, so the result is SUCCESS
                        // with a null bean.
                        xbaseGson.fromJson(data, LoginBean::class.java)
                    }
                    ErrorType.SUCCESS.buildResult(data = bean, origin = t, extra = result.extra)
                } catch (e: JsonParseException) {
                    if (isDebug) {
                        e.printStackTrace()
                    }
                    // Data-decoding failures are ParseBackError and keep the envelope's extra,
                    // which tells them apart from a malformed envelope.
                    ErrorType.ParseBackError.buildResult<LoginBean>(origin = t, exception = e, extra = result.extra)
                } catch (e: IllegalStateException) {
                    if (isDebug) {
                        e.printStackTrace()
                    }
                    ErrorType.ParseBackError.buildResult<LoginBean>(origin = t,
                        exception = IllegalArgumentException("data结构解析失败", e), extra = result.extra)
                }
            } else {
                if (isInterceptor) {
                    // When isInterceptor is true, the hook may map the failed envelope to its own
                    // ErrorType. A null hook or a null return falls through to the default service
                    // error.
                    val interAction = HttpConfig.failInterceptorCall?.invoke(result)
                    if (interAction != null) {
                        return@parse interAction.buildResult<LoginBean>(origin = t, extra = result.extra)
                    }
                }
                // Code 10000 always gets the generic support text, and other codes use the server
                // message. For example, code 401 with message "expired" gives
                // BackServiceError(401, "expired").
                val string: String =
                    if (result.code == 10000) {
                        "服务异常，请联系技术支持"
                    } else result.message
                        ?: "服务异常，请联系技术支持"
                ErrorType.BackServiceError(
                    result.code, string).buildResult<LoginBean>(origin = t, extra = result.extra)
            }
        }
        onResult(xResult)
    }
    //bytes
    else if (t is Response<*>) {
        val responseT = t
        // For non-2xx responses body() is null, so errorBody is read instead. The isSuccessful
        // checks below decide whether that content is parsed or reported.
        when (val responseBody = responseT.body() ?: responseT.errorBody()) {
            is ResponseBody -> {
                try {
                    val responseBodyReal = responseBody
                    val source: InputStream = responseBodyReal.byteStream()
                    // The stream is copied in 8 KB chunks through this buffer.
                    val sink = ByteArray(8 * 1024)
                    val downloadError = "服务数据返回异常"
                    val xResult: XResult<LoginBean> = if (filePath != null) // 写入文件
                    {
                        filePath.parentFile?.mkdirs()
                        // The whole body is written before the status is checked, so an error body
                        // lands in the file and is deleted afterwards.
                        FileOutputStream(filePath).use { outputStream ->
                            var len = 0
                            while (source.read(sink).also { len = it } != -1) {
                                outputStream.write(sink, 0, len)
                            }
                        }
                        if (responseT.isSuccessful) {
                            // The file is read back as UTF-8 and parsed with the same
                            // isInterceptor flag.
                            parseLoginBody(filePath.readText(Charsets.UTF_8), isInterceptor)
                        } else {
                            // 删除文件
                            filePath.delete()
                            ErrorType.BackServiceError(
                                responseT.code(),
                                responseT.message().let { if (it.isNotEmpty()) it else downloadError }).buildResult<LoginBean>()
                        }
                    } else  //写入字节流中
                    {
                        val sizeLimit = 30 * 1024 * 1024
                        // contentLength is -1 when the length is unknown, so such a body passes
                        // here and is limited by the running count instead. A declared 31,457,281
                        // bytes (30 MB plus 1) is rejected.
                        if (responseBodyReal.contentLength() > sizeLimit) {
                            ErrorType.ERROR().buildResult<LoginBean>(exception = IllegalStateException("字节流过大"))
                        } else {
                            val output = ByteArrayOutputStream()
                            var len = 0
                            var sumLen = 0L
                            var tooLarge = false
                            while (source.read(sink).also { len = it } != -1) {
                                sumLen += len
                                // The count is checked before writing, so the chunk that crosses
                                // 30 MB is not written and the whole body is discarded.
                                if (sumLen > sizeLimit) {
                                    tooLarge = true
                                    break
                                }
                                output.write(sink, 0, len)
                            }
                            if (tooLarge) {
                                ErrorType.ERROR().buildResult<LoginBean>(exception = IllegalStateException("字节流过大"))
                            } else if (responseT.isSuccessful) {
                                parseLoginBody(String(output.toByteArray(), Charsets.UTF_8), isInterceptor)
                            } else {
                                ErrorType.BackServiceError(
                                    responseT.code(), responseT.message().let { it.ifEmpty { downloadError } }).buildResult<LoginBean>()
                            }
                        }
                    }
                    onResult(xResult)
                } catch (e: Exception) {
                    if (model.isDebug) {
                        e.printStackTrace()
                    }
                    // Read, write or parse exceptions inside the try become BackFormatError.
                    onResult(ErrorType.BackFormatError.buildResult<LoginBean>(exception = e))
                } finally {
                    // Closing the body in finally also closes the stream from byteStream, whether
                    // the copy succeeded or failed.
                    responseBody.close()
                }
            }
            else -> onResult(
                ErrorType.ERROR().buildResult<LoginBean>(
                    exception = IllegalArgumentException("定义返回数据类型不支持")))
        }
    } else {
        // Any reply that is neither a String nor a Response gets an unsupported-type ERROR result.
        onResult(
            ErrorType.ERROR().buildResult<LoginBean>(
                exception = IllegalArgumentException("定义返回数据类型不支持")))
    }
}
