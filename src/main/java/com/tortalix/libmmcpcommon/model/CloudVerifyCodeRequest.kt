/*
 * Requests a phone verification code from the cloud repository and turns whatever comes back into
 * one result posted on source.registerVerifyState. The phone number and the optional invitation
 * code are serialized to JSON and passed to getCloudVerifyCode. A String reply is read as a JSON
 * envelope with code, message, success, extra and data fields, and only code 0 leads to decoding
 * data into a VerifyCodeBean. A Retrofit response is instead read as raw bytes, either streamed to
 * filePath or buffered in memory up to a 30 MiB cap.
 */
package com.tortalix.libmmcpcommon.model

import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpcommon.bean.VerifyCodeBean
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf
import okhttp3.ResponseBody
import retrofit2.Response as RetrofitResponse

/**
 * isInterceptor decides whether a non-zero code is offered to HttpConfig.failInterceptorCall, and
 * filePath matters only for a Retrofit response, where it selects file output over a byte array.
 * Because the function is inline, each return below ends the whole call.
 */
suspend inline fun requestCloudVerifyCode(model: IViewModel,isInterceptor:Boolean ,filePath: File?,phone: String,source:CloudViewModel,invitationCode:String?)
{
    // Any exception from building or sending the request posts an HttpError and returns; a null
    // result returns without posting anything, so observers receive no state for it.
    val apiResult = try {
        // The invitationCode key is left out entirely when no code is given, rather than being
        // sent as null.
        val value = if(invitationCode==null)mapOf("verifyCodeTel" to phone)else mapOf("verifyCodeTel" to phone,"invitationCode" to invitationCode)
        source.appRepository.getCloudVerifyCode(toJson(value))
    } catch (e: Exception) {
        if(model.isDebug()){
            e.printStackTrace()
        }
        source.registerVerifyState.post(ErrorType.HttpError().buildResult(exception = e))
        return
    } ?: return
    val state = when (apiResult) {
        is String -> {
            when {
                apiResult.isBlank() -> {
                    ErrorType.BackFormatError.buildResult(
                        oriStr = apiResult,
                        exception = IllegalArgumentException("返回数据为空"))
                }
                // The size checks run before any parsing: data too large for memory is refused
                // outright, while data that is merely big is reported as success carrying the raw
                // string and a bigData extra flag, without being parsed.
                isMemoryOutBigData(apiResult) -> {
                    ErrorType.ERROR(message = "数据过大无法解析").buildResult(
                        exception = IllegalStateException("服务端返回数据过大！"))
                }
                //特大数据
                isBigData(apiResult) -> {
                    ErrorType.SUCCESS.buildResult(oriStr = apiResult, extra = "{\"bigData\":true}")
                }
                else -> run {
                     val showDebug = libMMCPApiIsDebug
                     // Reads the envelope fields leniently: a field that is absent or is not a
                     // JSON primitive keeps its default, so a missing code becomes -1 and later
                     // counts as a failure.
                     val (parseData, apiBase) = try {
                         val parseData = JsonParser.parseString(apiResult).asJsonObject
                         var __code=-1
                         (parseData.get("code") as? JsonPrimitive)?.let {
                             __code=it.asInt
                         }
                         var __message:String?=null
                         (parseData.get("message") as? JsonPrimitive)?.let {
                             __message=it.asString
                         }
                         val __success = (parseData.get("success") as? JsonPrimitive)?.asBoolean?:false
                         var __extra:String?=null
                         (parseData.get("extra") as? JsonPrimitive)?.let {
                             __extra=it.asString
                         }
                         parseData to XBaseResponse<VerifyCodeBean>(__message,__code,null,__success,__extra)
                     }catch (e: JsonParseException){
                         if(showDebug){ e.printStackTrace() }
                         // return@run makes the error state the value of the run block and skips
                         // the code check below.
                         return@run ErrorType.BackFormatError.buildResult(exception = e,oriStr = apiResult)
                     }catch (e: IllegalStateException) {
                         if(showDebug) e.printStackTrace()
                         return@run ErrorType.BackFormatError.buildResult(exception = IllegalArgumentException("返回数据不是JSON对象", e), oriStr = apiResult)
                     }catch (e:NumberFormatException){
                         if(showDebug){ e.printStackTrace() }
                         return@run ErrorType.BackFormatError.buildResult(exception = e,oriStr = apiResult)
                     }
                     if(apiBase.code==0){
                         try {
                             val data = parseData.get("data")
                             val dataClass: Class<*> = VerifyCodeBean::class.java
                             // For VerifyCodeBean the last branch is taken, so xbaseGson maps the
                             // data element onto the bean; a decoding failure is still reported
                             // together with the envelope's extra.
                             val apiData: VerifyCodeBean? = when (dataClass) {
                                 String::class.java -> when (data) {
                                     null -> null
                                     is JsonPrimitive -> data.asString as VerifyCodeBean
                                     else -> data.toString() as VerifyCodeBean
                                 }
                                 List::class.java -> xbaseGson.fromJson<Any>(data, typeOf<VerifyCodeBean>().javaType) as VerifyCodeBean
                                 else -> xbaseGson.fromJson(data, VerifyCodeBean::class.java)
                             }
                             ErrorType.SUCCESS.buildResult(apiData,apiResult,extra = apiBase.extra)
                         } catch (e: JsonParseException) {
                             if(showDebug){ e.printStackTrace() }
                             ErrorType.ParseBackError.buildResult(exception = e,oriStr = apiResult,extra = apiBase.extra)
                         }catch (e:IllegalStateException){
                             if(showDebug){ e.printStackTrace() }
                             ErrorType.ParseBackError.buildResult(
                                 exception = IllegalArgumentException("data结构解析失败", e), oriStr = apiResult, extra = apiBase.extra)
                         }
                     }else{
                         //处理拦截情况
                         val intercept = if(isInterceptor) HttpConfig.failInterceptorCall?.invoke(apiBase) else null
                         // The interceptor is consulted only when isInterceptor is true, and a
                         // non-null ErrorType from it replaces the default service error.
                         if(intercept!=null){
                             intercept.buildResult(oriStr = apiResult,extra = apiBase.extra)
                         }else{
                             // Code 10000 always gets the generic support message and ignores the
                             // server's message; other codes use the server message, falling back
                             // to the same text when it is absent.
                             val msg = if(apiBase.code == 10000) "服务异常，请联系技术支持" else apiBase?.message ?: "服务异常，请联系技术支持"
                             ErrorType.BackServiceError(apiBase.code,msg).buildResult(oriStr = apiResult,extra = apiBase.extra)
                         }
                     }
                }
            }
        }
        is RetrofitResponse<*> ->{
            val respRaw = apiResult.raw()
            // The successful body is preferred and an HTTP error response falls back to errorBody,
            // so both are read the same way and success is judged from the raw status.
            when (val data = apiResult.body() ?: apiResult.errorBody()) {
                is ResponseBody -> {
                     try {
                         val result = if (data == null) {
                             ErrorType.BackServiceError(respRaw.code,"响应体为空").buildResult()
                         } else if (filePath != null) {
                             // 模式B：保存到文件
                             filePath.parentFile?.mkdirs()
                             // The body is written to the file before the status is checked, so a
                             // failed response first lands on disk and is then deleted.
                             data.byteStream().let { input ->
                                 filePath.outputStream().use { output ->
                                     input.copyTo(output)
                                 }
                             }
                             if (respRaw.isSuccessful) {
                                 ErrorType.SUCCESS.buildResult(content=filePath)
                             } else {
                                 filePath.delete()
                                 val msg = if(respRaw.message.isNotEmpty())respRaw.message else "服务数据返回异常"
                                 ErrorType.BackServiceError(respRaw.code,msg).buildResult()
                             }
                         } else {
                             // 模式A：文件为空，返回字节数组
                             if (data.contentLength() > 30 * 1024 * 1024) {
                                 ErrorType.ERROR().buildResult(exception = IllegalStateException("字节流过大"))
                             }else{
                                 val inputStream = data.byteStream()
                                 val buffer = ByteArrayOutputStream()
                                 val chunk = ByteArray(8 * 1024)
                                 var bytesRead: Int
                                 var totalRead = 0L
                                 var tooLarge = false
                                 while (inputStream.read(chunk).also { bytesRead = it } != -1) {
                                     totalRead += bytesRead
                                     // The limit is tested before each chunk is written, so the
                                     // buffer never holds more than 30 MiB; a body of 30 MiB plus
                                     // one byte sets tooLarge on the chunk that crosses the limit.
                                     if (totalRead > 30 * 1024 * 1024) {
                                         tooLarge = true
                                         break
                                     }
                                     buffer.write(chunk, 0, bytesRead)
                                 }
                                 if (tooLarge) {
                                     ErrorType.ERROR().buildResult(exception = IllegalStateException("字节流过大"))
                                 } else if (respRaw.isSuccessful) {
                                     ErrorType.SUCCESS.buildResult(content=buffer.toByteArray())
                                 } else {
                                     ErrorType.BackServiceError(respRaw.code,if(respRaw.message.isNotEmpty())respRaw.message else "服务数据返回异常").buildResult()
                                 }
                             }
                         }
                         // This branch posts its own result and returns, so the post at the end of
                         // the function is not reached for a ResponseBody.
                         source.registerVerifyState.post(result)
                         return
                     } catch (e: Exception) {
                         if(model.isDebug()){
                             e.printStackTrace()
                         }
                         // Any failure while copying to the file or reading into memory is posted
                         // as a format error.
                         source.registerVerifyState.post(ErrorType.BackFormatError.buildResult(exception = e))
                         return
                     } finally {
                         // finally closes the body on every path, including the returns above.
                         data.close()
                     }
                }
                else ->{
                    // A body that is not a ResponseBody becomes an unsupported-type error, which
                    // falls through to the final post.
                    ErrorType.ERROR().buildResult(exception = IllegalArgumentException("定义返回数据类型不支持"))
                }

            }
        }
        else -> {
            ErrorType.ERROR().buildResult(exception = IllegalArgumentException("定义返回数据类型不支持"))
        }
    }
    // Posts the state built for the String reply or for an unsupported result type.
    source.registerVerifyState.post(state)
}
