/*
 * Deletes a stored face by sending its userFaceId through the repository and turning the reply
 * into an XResult that is posted to FaceViewModel.faceDeleteState. invoke makes the call and
 * dispatches on what comes back: a String goes straight to parseString, while a Retrofit Response
 * goes through readBody, which streams the body into a file or memory and then hands the text to
 * parseString. parseString applies the size guards, reads the common code, message, success and
 * extra envelope, and maps code 0 to success and anything else to an interceptor result or a
 * service error.
 */
package com.tortalix.mmcp.module.login.model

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
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.google.gson.JsonParser
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * model only supplies the debug switch for stack traces, isInterceptor enables
 * HttpConfig.failInterceptorCall for non-zero codes, and a non-null filePath switches readBody to
 * file mode.
 */
class DeleteFaceRequest(private val model: IViewModel,
                                  private val isInterceptor:Boolean=false,
                                  private val filePath:File?=null,
                                  private val faceViewModel: FaceViewModel,
                                  private val userFaceId: String){


    /**
     * As a suspend operator it is called as request() from a coroutine, and every path posts
     * exactly one result to faceDeleteState.
     */
    suspend operator fun invoke() {
        try {
            // The id is sent as a JSON text body, for example {"userFaceId":"42"} for id 42.
            val map = mapOf("userFaceId" to userFaceId)
            val str = map.toJson()
            val call = faceViewModel.appRepository.deleteFace(str)
            // The call's value becomes the value of the try, which the let block below receives.
            call
        } catch (e: Exception) {
            if(model.isDebug()){
                e.printStackTrace()
            }
            faceViewModel.faceDeleteState.post(ErrorType.HttpError().buildResult(exception = e))
            // Yields null after the error post so the let block is skipped and no second result is
            // posted.
            null
        }?.let {
            val result =when (it) {
                is String -> parseString(it)
                is Response<*> ->{
                    // On a non-2xx reply body() is null, so errorBody is read instead, and
                    // readBody then reports the HTTP code because isSuccessful is false.
                    val body = it.body() ?: it.errorBody()
                    if(body is ResponseBody){
                        //流模式
                        try {
                            readBody(it, body)
                        } catch (e: Exception) {
                            if(model.isDebug()){
                                e.printStackTrace()
                            }
                            ErrorType.BackFormatError.buildResult(exception = e)
                        } finally {
                            // Closes the body on success, failure and early returns alike, since
                            // readBody does not close it.
                            body.close()
                        }
                    }else{
                        ErrorType.ERROR().buildResult( exception =IllegalArgumentException("定义返回数据类型不支持"))
                    }
                }
                else -> {
                    ErrorType.ERROR().buildResult(exception = IllegalArgumentException("定义返回数据类型不支持"))
                }
            }
            faceViewModel.faceDeleteState.post(result)
        }
    }

    /**
     * Guards run before any JSON parsing so oversized text is never parsed. Big but allowed data
     * is passed through unparsed with the bigData flag in extra.
     */
    private fun parseString(it: String): XResult {
        if (it.isBlank()) {
            return ErrorType.BackFormatError.buildResult(dataStr = it, exception = IllegalArgumentException("返回数据为空"))
        }
        if (it.isMemoryOutBigData()) {
            return ErrorType.ERROR(message = "数据过大无法解析").buildResult(exception = IllegalStateException("服务端返回数据过大！"))
        }
        if (it.isBigData()) {
            return ErrorType.SUCCESS.buildResult(dataStr = it, extra = "{\"bigData\":true}")
        }
        val code: Int
        val message: String?
        val success: Boolean
        val extra: String?
        val data: String?
        val result: JsonObject
        // Uses the library-wide debug flag, not model.isDebug.
        val debug = libMMCPApiIsDebug
        try {
            // A top-level array or primitive makes asJsonObject throw IllegalStateException,
            // caught below as a non-object reply.
            result = JsonParser.parseString(it).asJsonObject
            // A missing or non-primitive code reads as -1, and a missing success as false, so a
            // reply without code ends as a service error.
            code = (result.get("code") as? JsonPrimitive)?.asInt ?: -1
            message = (result.get("message") as? JsonPrimitive)?.asString
            success = (result.get("success") as? JsonPrimitive)?.asBoolean ?: false
            extra = (result.get("extra") as? JsonPrimitive)?.asString
        } catch (e: JsonSyntaxException) {
            if (debug) {
                e.printStackTrace()
            }
            return ErrorType.BackFormatError.buildResult(dataStr = it, exception = e)
        } catch (e: IllegalStateException) {
            if (debug) {
                e.printStackTrace()
            }
            return ErrorType.BackFormatError.buildResult(dataStr = it, exception = IllegalArgumentException("返回数据不是JSON对象", e))
        } catch (e: NumberFormatException) {
            if (debug) {
                e.printStackTrace()
            }
            return ErrorType.BackFormatError.buildResult(dataStr = it, exception = e)
        }
        // data is left null here because it is extracted only on the success path below.
        val xBaseResponse = XBaseResponse(message, code, null, success, extra)
        // Success is decided by code alone: {"code":0,"success":false} still returns SUCCESS.
        if (xBaseResponse.code == 0) {
            return try {
                // 字符串原样取出，其他结构按JSON文本返回
                val dataElement = result.get("data")?.takeIf { !it.isJsonNull }
                // An object such as {"a":1} comes back as that JSON text.
                data = when (dataElement) {
                    // A missing or JSON null data gives a null data value with SUCCESS.
                    null -> null
                    is JsonPrimitive -> dataElement.asString
                    else -> dataElement.toString()
                }
                ErrorType.SUCCESS.buildResult(data = data, dataStr = it, extra = xBaseResponse.extra)
            } catch (e: JsonSyntaxException) {
                if (debug) {
                    e.printStackTrace()
                }
                ErrorType.ParseBackError.buildResult(exception = e, dataStr = it, extra = xBaseResponse.extra)
            } catch (e: IllegalStateException) {
                if (debug) {
                    e.printStackTrace()
                }
                ErrorType.ParseBackError.buildResult(exception = IllegalArgumentException("data结构解析失败", e), dataStr = it, extra = xBaseResponse.extra)
            }
            //自定义拦截器，根据业务定义异常类型
        } else if (isInterceptor) {
            // A null from the interceptor, or no interceptor set, falls through to the generic
            // service error below.
            val failInterceptorCall = HttpConfig.failInterceptorCall?.invoke(xBaseResponse)
            if (failInterceptorCall != null) {
                return failInterceptorCall.buildResult(dataStr = it, extra = xBaseResponse.extra)
            }
        }
        //业务异常
        return ErrorType.BackServiceError(xBaseResponse.code, xBaseResponse.message.let { if (xBaseResponse.code != 10000) it else null }
                ?: "服务异常，请联系技术支持").buildResult(dataStr = it, extra = xBaseResponse.extra)
    }
    private fun readBody(it: Response<*>, body: ResponseBody?): XResult {


        // Maps a missing body to a service error carrying the HTTP status code.
        body ?: return ErrorType.BackServiceError(it.code(), "响应体为空").buildResult()
        //读取缓冲区
        val byteStream = body.byteStream()
        val buf = ByteArray(8 * 1024)
        // Holds the byte count of the last read, where -1 marks end of stream.
        var len = 0

        //服务数据返回异常时的默认提示
        val error = "服务数据返回异常"

        //文件模式
        val filePath = filePath
        // File mode writes the whole body to disk before checking the HTTP status.
        if (filePath != null) {
            filePath.parentFile?.mkdirs()
            FileOutputStream(filePath).use {
                len = byteStream.read(buf)
                while (len != -1) {
                    it.write(buf, 0, len)
                    len = byteStream.read(buf)
                }
            }
            //判断返回状态
            return if (it.isSuccessful) {
                //成功
                parseString(filePath.readText(Charsets.UTF_8))
            } else {
                // The saved file is removed on a failed status, and the HTTP reason phrase, or the
                // default text when empty, becomes the message.
                filePath.delete()
                ErrorType.BackServiceError(it.code(), it.message().let { if (it.isNotEmpty()) it else null }
                        ?: error).buildResult()
            }
            //字节流
        } else {
            // Memory mode caps the body at 30 * 1024 * 1024 = 31,457,280 bytes.
            var total = 0
            val limitSize = 30 * 1024 * 1024
            // contentLength is -1 when unknown, which passes this check, so the running total
            // below enforces the cap while reading.
            if (body.contentLength() > limitSize) {
                return ErrorType.ERROR().buildResult(exception = IllegalStateException("字节流过大"))
            }
            ByteArrayOutputStream().use { output ->
                len = byteStream.read(buf)
                while (len != -1) {
                    total += len
                    if (total > limitSize) {
                        return ErrorType.ERROR().buildResult(exception = IllegalStateException("字节流过大"))
                    }
                    output.write(buf, 0, len)
                    len = byteStream.read(buf)
                }
                //判断返回状态
                return when {
                    // Only a successful status is parsed, decoded as UTF-8.
                    it.isSuccessful -> parseString(String(output.toByteArray(), Charsets.UTF_8))
                    else -> ErrorType.BackServiceError(it.code(), it.message().let { if (it.isNotEmpty()) it else null }
                            ?: error).buildResult()
                }
            }
        }
    }

}
