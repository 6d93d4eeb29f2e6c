/*
 * Sends a login request carrying an authorization code and turns the repository's reply into an
 * XResult that is passed to saveToken. A null reply ends the function with nothing saved. A String
 * reply is screened for blank, oversized or big-data text, parsed field by field into an
 * XBaseResponse, and then either yields a LoginBean or becomes an error built by the fail
 * interceptor or by BackServiceError. A Retrofit Response has its body copied to the given file or
 * into memory capped at 30 MiB, and on HTTP success the text goes to parseLoginBody. The body is
 * closed in a finally block on every path.
 */
package com.tortalix.mmcp.module.login.model

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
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
import com.tortalix.libmmcpcommon.bean.LoginBean
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * 使用钉钉授权码登录
 * @param authCode String  钉钉授权码
 */
suspend fun LoginViewModel.ddLoginRequest(model:IViewModel, isInterceptor: Boolean, file: File?, authCode:String) {
    // Typed Any? because the repository call may return a String or a Retrofit Response, and the
    // when below dispatches on which one arrived.
    var reqData:Any? = null
    //Http请求
    try{
        // The request body is a JSON object with the single key "code"; any exception here,
        // network failures included, is saved as an HttpError result and the function stops.
        reqData = appRepository.ddLogin(mapOf(
            Pair("code", authCode)
        ).toJson())
    }catch(e:Exception){
        if(model.isDebug) e.printStackTrace()
        saveToken(ErrorType.HttpError().buildResult(exception = e))
        return
    }

    when (reqData) {
        null -> {}
        is String -> {
            val resData: String = reqData
            // The checks run in order and the first match wins, so blank text is reported before
            // the size checks; a null result means the text should be parsed as JSON.
            val httpErrorResult: XResult? = when {
                resData.isBlank() -> ErrorType.BackFormatError.buildResult(
                    data = resData,
                    exception = IllegalArgumentException("返回数据为空")
                )
                resData.isMemoryOutBigData() -> ErrorType.ERROR(msg = "数据过大无法解析").buildResult(
                    exception = IllegalStateException("服务端返回数据过大！")
                )
                // Big-data text counts as a success with no bean and the raw string as data,
                // flagged through extra, and skips JSON parsing entirely.
                resData.isBigData() -> ErrorType.SUCCESS.buildResult(null, resData, extra = "{\"bigData\":true}")
                else -> null
            }
            // Inside this run block, each return@run makes its error result the value of backData.
            val backData: XResult = httpErrorResult ?: run{
                val jsonObject: JsonObject
                val resData2: XBaseResponse
                try {
                    jsonObject = JsonParser.parseString(resData).asJsonObject
                    // A missing or non-primitive code becomes -1 and is treated as a failure;
                    // success defaults to false, and the data slot is left null because "data" is
                    // only read once the code is 0.
                    val code = (jsonObject.get("code") as? JsonPrimitive)?.asInt ?: -1
                    val message = (jsonObject.get("message") as? JsonPrimitive)?.asString
                    val success = (jsonObject.get("success") as? JsonPrimitive)?.asBoolean ?: false
                    val extra = (jsonObject.get("extra") as? JsonPrimitive)?.asString
                    resData2 = XBaseResponse(message, code, null, success, extra)
                } catch (e: JsonSyntaxException) {
                    if (libMMCPApiIsDebug) e.printStackTrace()
                    return@run ErrorType.BackFormatError.buildResult(
                        data = resData,
                        exception = e
                    )
                } catch (e: IllegalStateException) {
                    // asJsonObject throws IllegalStateException when the top level is not an
                    // object, as with a reply of "[1]", and this is rewrapped as
                    // IllegalArgumentException.
                    if (libMMCPApiIsDebug) e.printStackTrace()
                    return@run ErrorType.BackFormatError.buildResult(
                        data = resData,
                        exception = IllegalArgumentException("返回数据不是JSON对象", e)
                    )
                } catch (e: NumberFormatException) {
                    // Reached when a field holds text that cannot be converted, as with
                    // "code":"abc".
                    if (libMMCPApiIsDebug) e.printStackTrace()
                    return@run ErrorType.BackFormatError.buildResult(
                        data = resData,
                        exception = e
                    )
                }
                when {
                    // Only code 0 counts as success; the parsed success flag is not consulted
                    // here.
                    resData2.code == 0 -> {
                        try {
                            //data类型序列化
                            val dataJson: JsonElement? = jsonObject.get("data")
                            val beanClass: Class<*> = LoginBean::class.java
                            val bean: LoginBean? = if (beanClass == String::class.java) {
                                dataJson?.let {
                                    (if (it is JsonPrimitive) it.asString else it.toString()) as LoginBean
                                }
                            } else if (beanClass == List::class.java) {
                                xbaseGson.fromJson<Any>(dataJson, typeOf<LoginBean>().javaType) as LoginBean
                            } else {
                                // Gson returns null for a null element, so a reply without "data"
                                // still succeeds, with a null bean.
                                xbaseGson.fromJson(dataJson, LoginBean::class.java)
                            }
                            ErrorType.SUCCESS.buildResult(
                                bean,
                                resData,
                                extra = resData2.extra
                            )
                        } catch (e: JsonSyntaxException) {
                            if (libMMCPApiIsDebug) e.printStackTrace()
                            // A malformed "data" keeps the raw reply and the server's extra, so
                            // the caller can still inspect them.
                            ErrorType.ParseBackError.buildResult(
                                data = resData,
                                exception = e,
                                extra = resData2.extra
                            )
                        } catch (e: IllegalStateException) {
                            if (libMMCPApiIsDebug) e.printStackTrace()
                            ErrorType.ParseBackError.buildResult(
                                data = resData,
                                exception = IllegalArgumentException("data结构解析失败", e),
                                extra = resData2.extra
                            )
                        }
                    }
                    else -> {
                        // The interceptor is consulted only when isInterceptor is true and
                        // HttpConfig.failInterceptorCall is set; a null from it falls back to
                        // BackServiceError.
                        val interceptorError: ErrorType? =
                            if (isInterceptor) HttpConfig.failInterceptorCall?.invoke(resData2) else null
                        // Code 10000 always gets the generic support message; other codes use the
                        // server's message, or the generic one when it is absent.
                        interceptorError?.buildResult(
                            data = resData,
                            extra = resData2.extra
                        ) ?: ErrorType.BackServiceError(
                            resData2.code,
                            if (resData2.code != 10000) resData2.message ?: "服务异常，请联系技术支持" else "服务异常，请联系技术支持"
                        ).buildResult(data = resData, extra = resData2.extra)
                    }
                }
            }
            saveToken(backData)
        }
        is Response<*> -> {
            val response = reqData.raw()
            // Retrofit leaves body() null for non-2xx responses, so the error body is read instead
            // and the status is taken from raw().
            val rb = reqData.body() ?: reqData.errorBody()
            if (rb is ResponseBody) {
                try {
                    val body: ResponseBody? = rb
                    val readBuf: XResult
                    if (body == null) {
                        readBuf = ErrorType.BackServiceError(response.code, "响应体为空").buildResult()
                    } else {
                        val instream = body.byteStream()
                        // The 8 KiB buffer is shared by the file path and the in-memory path.
                        val buf = ByteArray(8192)
                        // With a file, the whole stream is copied without a size limit and then
                        // read back as UTF-8 text.
                        if (file != null) {
                            file.parentFile?.mkdirs()
                            FileOutputStream(file).use { out ->
                                while (true) {
                                    val len = instream.read(buf)
                                    if (len == -1) break
                                    out.write(buf, 0, len)
                                }
                            }
                            readBuf = if (response.isSuccessful) {
                                parseLoginBody(file.readText(Charsets.UTF_8), isInterceptor)
                            } else {
                                // On HTTP failure the downloaded error body is removed, so no
                                // partial or error payload stays on disk.
                                file.delete()
                                ErrorType.BackServiceError(
                                    response.code,
                                    response.message.ifEmpty { "服务数据返回异常" }
                                ).buildResult()
                            }
                        } else {
                            //字节流大小限制
                            if (body.contentLength() > (1024 * 1024 * 30).toLong()) {
                                // This only catches a declared length over 30 MiB; an unknown
                                // length is reported as -1 and passes, leaving the limit to the
                                // read loop.
                                saveToken(ErrorType.ERROR().buildResult(exception = IllegalStateException("字节流过大")))
                                return
                            }
                            var count: Long = 0
                            var len: Int
                            val bos = ByteArrayOutputStream()
                            while (true) {
                                len = instream.read(buf)
                                if (len == -1) break
                                count += len.toLong()
                                // 30 MiB is 31,457,280 bytes; the chunk that crosses it is dropped
                                // and the loop exits with len still positive.
                                if (count > 1024 * 1024 * 30) {
                                    break
                                }
                                bos.write(buf, 0, len)
                            }
                            // A len of -1 means the stream ended inside the limit. For example, 40
                            // MiB of chunked data breaks out early with len equal to 8192 and
                            // yields the oversize error.
                            readBuf = if (len == -1) {
                                if (response.isSuccessful) {
                                    // The bytes are decoded as UTF-8 and handed to parseLoginBody
                                    // with the same interceptor flag.
                                    parseLoginBody(String(bos.toByteArray(), Charsets.UTF_8), isInterceptor)
                                } else {
                                    ErrorType.BackServiceError(
                                        response.code,
                                        response.message.ifEmpty { "服务数据返回异常" }).buildResult()
                                }
                            } else {
                                ErrorType.ERROR()
                                    .buildResult(exception = IllegalStateException("字节流过大"))
                            }
                        }
                    }
                    saveToken(readBuf)
                } catch (e: Exception) {
                    if (model.isDebug) e.printStackTrace()
                    // Any failure while reading, writing the file or parsing, parseLoginBody
                    // included, is saved as BackFormatError.
                    saveToken(ErrorType.BackFormatError.buildResult(exception = e))
                } finally {
                    // The finally block also runs after the early return for an oversized declared
                    // length, so the body is released on every path.
                    rb.close()
                }
            } else {
                // This is reached when neither body() nor errorBody() is a ResponseBody.
                saveToken(ErrorType.ERROR().buildResult(exception = IllegalArgumentException("定义返回数据类型不支持")))
            }
        }
        else -> saveToken(ErrorType.ERROR().buildResult(exception = IllegalArgumentException("定义返回数据类型不支持")))
    }
}
