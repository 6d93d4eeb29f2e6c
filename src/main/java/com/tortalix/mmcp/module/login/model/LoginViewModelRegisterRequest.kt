/*
 * Sends a registration request through appRepository and turns whatever comes back into an XResult
 * for LoginBean, which is then passed to saveToken. A raw String reply is checked for size, parsed
 * as a JSON envelope of code, message, success and extra, and only decoded into LoginBean when
 * code is 0. A Retrofit Response is drained into memory or into filePath and its text is passed to
 * parseLoginBody. A failed call and any unsupported reply type also end in saveToken. The one
 * exception is register returning null without throwing, which ends the function with no saveToken
 * call.
 */
package com.tortalix.mmcp.module.login.model

import com.google.gson.JsonElement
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
import com.tortalix.libmmcpcommon.bean.LoginBean
import com.google.gson.JsonParser

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf

import okhttp3.ResponseBody

import retrofit2.Response

@Suppress("UNCHECKED_CAST")
suspend fun LoginViewModel.registerRequest(model:IViewModel,isInterceptor:Boolean,filePath: File?,invitationCode: String?,userMobile: String,legalCode:String) {
    // This code gets special handling further down: when the envelope carries it, the server
    // message is replaced by the fixed fallback text.
    val errorCode = 10000
    val back: Any? = try {
        // The invitation code is sent only when it has content, so a null or "" code yields
        // {"userMobile": ...} alone.
        val hashMapParams = if (invitationCode.isNullOrEmpty()){
            mapOf("userMobile" to userMobile)
        }else{
            mapOf("userMobile" to userMobile,"invitationCode" to invitationCode)
        }
        appRepository.register(hashMapParams.toJson(),legalCode)
    } catch (e: Exception) {
        if (model.isDebug) {
            e.printStackTrace()
        }
        // The thrown exception is reported through saveToken, and the null that follows makes the
        // next check return early.
        saveToken(ErrorType.HttpError().buildResult<LoginBean>(exception = e))
        null
    }
    // A null here means either the catch above already ran or register itself returned null, and
    // in the second case nothing is reported.
    if (back == null) {
        return
    }
    val result: XResult<*> = when (back) {
        is String-> if (back.isBlank()) {
            ErrorType.BackFormatError.buildResult<LoginBean>(origin = back,exception = IllegalArgumentException("返回数据为空"))
        } else if (back.isMemoryOutBigData()) {
            ErrorType.ERROR(msg = "数据过大无法解析").buildResult<LoginBean>(exception = IllegalStateException("服务端返回数据过大！"))
        } else if (back.isBigData()) {
            ErrorType.SUCCESS.buildResult<LoginBean>(data = null, origin = back,
                extra = "{\"bigData\":true}"
            )
        } else run {
            val isDebug = libMMCPApiIsDebug
            val jsonObject: JsonObject
            val baseResponse: XBaseResponse
            try {
                jsonObject = JsonParser.parseString(back).asJsonObject
                // Non-primitive fields fall back to defaults, so {"code":{}} gives -1. A primitive
                // that cannot convert, such as "code":"abc", throws NumberFormatException, which
                // is handled below.
                val code = jsonObject.get("code")?.takeIf { element -> element is JsonPrimitive }?.asInt ?: -1
                val message = jsonObject.get("message")?.takeIf { element -> element is JsonPrimitive }?.asString
                val success = jsonObject.get("success")?.takeIf { element -> element is JsonPrimitive }?.asBoolean ?: false
                val extra = jsonObject.get("extra")?.takeIf { element -> element is JsonPrimitive }?.asString
                // Data is left null here because it is decoded separately, and only on the success
                // path.
                baseResponse = XBaseResponse(message, code, null, success, extra)
            } catch (e: JsonSyntaxException) {
                if (isDebug) {
                    e.printStackTrace()
                }
                return@run ErrorType.BackFormatError.buildResult<LoginBean>(origin = back,exception = e)
            } catch (e: IllegalStateException) {
                if (isDebug) {
                    e.printStackTrace()
                }
                // asJsonObject throws IllegalStateException when the top-level JSON is an array or
                // primitive, and that cause is wrapped here.
                return@run ErrorType.BackFormatError.buildResult<LoginBean>(origin = back,
                    exception = IllegalArgumentException("返回数据不是JSON对象", e))
            } catch (e: NumberFormatException) {
                if (isDebug) {
                    e.printStackTrace()
                }
                return@run ErrorType.BackFormatError.buildResult<LoginBean>(origin = back,exception = e)
            }
            // Only code 0 counts as success; the success field is read but does not decide the
            // branch.
            if (baseResponse.code == 0) {
                try {
                    val dataElement: JsonElement? = jsonObject.get("data")
                    // Parsing depends on the requested data type
                    val data: LoginBean? = if (LoginBean::class.java == String::class.java) {
                        if (dataElement != null) {
                            (if (dataElement is JsonPrimitive) dataElement.asString else dataElement.toString()) as LoginBean
                        } else {
                            null
                        }
                    } else if (LoginBean::class.java == List::class.java) {
                        xbaseGson.fromJson<Any>(dataElement, typeOf<LoginBean>().javaType) as LoginBean
                    } else {
                        // A missing data element yields a null LoginBean, which is still reported
                        // as SUCCESS.
                        xbaseGson.fromJson(dataElement, LoginBean::class.java)
                    }
                    ErrorType.SUCCESS.buildResult(
                        data = data, origin = back,
                        extra = baseResponse.extra
                    )
                } catch (e: JsonSyntaxException) {
                    if (isDebug) {
                        e.printStackTrace()
                    }
                    ErrorType.ParseBackError.buildResult<LoginBean>(origin = back,exception = e,extra = baseResponse.extra)
                } catch (e: IllegalStateException) {
                    if (isDebug) {
                        e.printStackTrace()
                    }
                    ErrorType.ParseBackError.buildResult<LoginBean>(origin = back,
                        exception = IllegalArgumentException("data结构解析失败", e),
                        extra = baseResponse.extra)
                }
            } else {
                // When interception is requested, a non-null result from the global fail hook
                // replaces the service error built below.
                if (isInterceptor) {
                    val interceptor = HttpConfig.failInterceptorCall?.invoke(baseResponse)
                    if (interceptor != null) {
                        return@run interceptor.buildResult<LoginBean>(
                            origin = back, extra = baseResponse.extra
                        )
                    }
                }
                ErrorType.BackServiceError(
                    baseResponse.code,
                    if (errorCode != baseResponse.code){
                        baseResponse.message ?: "服务异常，请联系技术支持"
                    }else{
                        "服务异常，请联系技术支持"
                    }
                ).buildResult<LoginBean>(
                origin = back, extra = baseResponse.extra)
            }
        }
        is Response<*> -> {
            // The error body is used when there is no success body, so failed HTTP replies are
            // still drained before their status is checked.
            val responseBody = back.body() ?: back.errorBody()
            if (responseBody is ResponseBody){
                try {
                    val data: XResult<*> = run {
                        val inputStream = responseBody.byteStream()
                        val buffer = ByteArray(8192)
                        var count: Int
                        if (filePath==null){ //字节流
                            val maxSize = 30 * 1024 * 1024
                            // contentLength is -1 when unknown, which passes this check and leaves
                            // the running count in the loop as the real guard.
                            if (responseBody.contentLength() > maxSize) {
                                return@run ErrorType.ERROR().buildResult<Unit>(exception = IllegalStateException("字节流过大"))
                            }
                            val byteArrayOutputStream = ByteArrayOutputStream()
                            var currentSize  = 0L
                            while (inputStream.read(buffer).also { bytesRead -> count = bytesRead } != -1) {
                                currentSize += count
                                // The limit is 30 × 1024 × 1024 = 31,457,280 bytes; the stream is
                                // abandoned as soon as the running total passes it, before the
                                // chunk is written.
                                if (currentSize > maxSize) {
                                    return@run ErrorType.ERROR().buildResult<Unit>(exception = IllegalStateException("字节流过大"))
                                }
                                byteArrayOutputStream.write(buffer, 0, count)
                            }
                            // The body is read in full before the status is checked, and a failed
                            // status discards those bytes.
                            if (back.isSuccessful) {
                                parseLoginBody(String(byteArrayOutputStream.toByteArray(), Charsets.UTF_8), isInterceptor)
                            }else{
                                ErrorType.BackServiceError(back.code(),back.message().ifEmpty {
                                    "服务数据返回异常"
                                }).buildResult<Unit>()
                            }
                        }else{ //文件流
                            filePath.parentFile?.mkdirs()
                            // Any existing file at filePath is overwritten, and the body is always
                            // written to disk before the status is known.
                            val outputStream = FileOutputStream(filePath)
                            outputStream.use { output ->
                                while (inputStream.read(buffer).also { bytesRead -> count = bytesRead } != -1) {
                                    output.write(buffer, 0, count)
                                }
                            }
                            if (back.isSuccessful) {
                                parseLoginBody(filePath.readText(Charsets.UTF_8), isInterceptor)
                            }else{
                                // On a failed status the partly useful file is removed, so only
                                // successful downloads stay on disk.
                                filePath.delete()
                                ErrorType.BackServiceError(back.code(),back.message().ifEmpty {
                                    "服务数据返回异常"
                                }).buildResult<Unit>()
                            }
                        }
                    }
                    // Both the success and the error results from the block above are reported
                    // here, and the function returns so the shared saveToken at the end is
                    // skipped.
                    saveToken(data as XResult<LoginBean>)
                    return
                } catch (e: Exception) {
                    if (model.isDebug) {
                        e.printStackTrace()
                    }
                    // Exceptions from reading, writing or parsing become a format error, which
                    // falls through to the final saveToken. The finally block still closes the
                    // body on every path.
                    ErrorType.BackFormatError.buildResult<LoginBean>(exception = e)
                } finally {
                    responseBody.close()
                }
            }else{
                ErrorType.ERROR().buildResult<LoginBean>(exception = IllegalArgumentException("定义返回数据类型不支持"))
            }
        }
        else -> {
            // Any reply that is neither a String nor a Retrofit Response ends here.
            ErrorType.ERROR().buildResult<LoginBean>(exception = IllegalArgumentException("定义返回数据类型不支持"))
        }
    }
    saveToken(result as XResult<LoginBean>)
}
