/*
 * Sends a patient-signing request through the web model's repository and resumes a suspended
 * caller with a single XResult. run() gets the raw response and picks a handler by its runtime
 * type. A String goes to handleString, which reads a JSON envelope with code, message, success,
 * extra and data fields. A retrofit Response whose body is a ResponseBody, or null, goes to
 * downloadBody, which keeps the bytes in memory or writes them to filePath. Each branch of run
 * resumes the continuation once and then returns.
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
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * isInterceptor decides whether a failed code is offered to HttpConfig's failure interceptor.
 * filePath chooses between collecting the download in memory (null) and saving it to that file.
 */
internal class CaSignHandleRequest(private val viewModel: IViewModel,private val isInterceptor : Boolean, private val filePath: File?, private val webModel : WebModel,private val json : String,private val result: CancellableContinuation<XResult>) {
    /**
     * 执行请求
     */
    suspend fun run(){
        // Typed as Any? because the repository may return either a String or a retrofit Response,
        // and run dispatches on which one arrives.
        val mRespond: Any?
        try {
            mRespond = webModel.repository.caPatientSign(json)
        } catch (e: Exception) {
            if (viewModel.isDebug){
                e.printStackTrace()
            }
            // Any exception from the repository call becomes HttpError. The return that follows
            // keeps the continuation from being resumed a second time.
            result.resume(ErrorType.HttpError().buildResult(throwable = e))
            return
        }
        if(mRespond == null){
            result.resume(ErrorType.BackFormatError.buildResult(
                throwable = IllegalArgumentException("返回数据为空")))
            return
        }
        result.resume( when (mRespond) {
            //如果是字符串
            is String -> handleString(mRespond)
            //如果是文件流
            is retrofit2.Response<*> -> {
                val body = mRespond.body()
                // The nullable type check also matches a null body, so a response without a body
                // still reaches downloadBody. There it is reported as BackServiceError carrying
                // the HTTP status code.
                if (body is ResponseBody?) {
                    downloadBody(mRespond.raw(),body)
                } else {
                    ErrorType.ERROR().buildResult(
                        throwable = IllegalArgumentException(
                            "定义返回数据类型不支持"
                        )
                    )
                }
            }
            else -> {
                // Any other return type from the repository is rejected here without being
                // inspected.
                ErrorType.ERROR().buildResult(
                    throwable = IllegalArgumentException(
                        "定义返回数据类型不支持"
                    )
                )
            }
        })
    }

    /**
     * http的正常字符流回调
     */
    private fun handleString(mRespond : String) : XResult{
        if (mRespond.isBlank()){
            return ErrorType.BackFormatError.buildResult(
                back = mRespond ,
                throwable = IllegalArgumentException("返回数据为空"))
        }

        // The memory limit is checked before the big-data check, so a string that trips both gets
        // the error rather than success.
        if (mRespond.isMemoryOutBigData()){
            return ErrorType.ERROR(message = "数据过大无法解析")
                .buildResult(throwable = IllegalStateException("服务端返回数据过大！"))
        }

        if (mRespond.isBigData()){
            // Oversized but still usable payloads skip JSON parsing entirely. The caller gets no
            // data, the raw text in back, and an extra flag marking it as big data.
            return ErrorType.SUCCESS.buildResult(null, back = mRespond , extra = "{\"bigData\":true}")
        }
        //提前拿调试状态
        val debug = libMMCPApiIsDebug

        val data: XBaseResponse<String>

        val root: JsonObject
        try {
            // asJsonObject throws IllegalStateException when the root is an array or a primitive,
            // which the second catch reports as not being a JSON object.
            root = JsonParser.parseString(mRespond).asJsonObject
            //拿到基础参数
            val code = (root["code"] as? JsonPrimitive)?.asInt ?: -1
            val msg = (root["message"] as? JsonPrimitive)?.asString
            val success = (root["success"] as? JsonPrimitive)?.asBoolean ?:false
            val extra = (root["extra"] as? JsonPrimitive)?.asString

            // The payload is left null here and is read later straight from root.
            data = XBaseResponse(msg, code, null, success, extra)
        }catch (t : JsonSyntaxException){
            if (debug){
                t.printStackTrace()
            }
            return ErrorType.BackFormatError.buildResult(
                back = mRespond ,
                throwable = t)
        }catch (e : IllegalStateException){
            if (debug){
                e.printStackTrace()
            }
            return ErrorType.BackFormatError.buildResult(
                back = mRespond ,
                throwable = IllegalArgumentException("返回数据不是JSON对象",e))
        }catch (e : NumberFormatException){
            if (debug){
                e.printStackTrace()
            }
            return ErrorType.BackFormatError.buildResult(
                back = mRespond ,
                throwable = e)
        }

        //解析具体的data
        if(data.code == 0){
            // Only code 0 counts as success; the parsed success flag is not consulted. A primitive
            // data value is returned as text, so 5 becomes "5". An object or array is serialized
            // back to JSON, so {"a":1} becomes the string {"a":1}.
            return try {
                // A missing key or an explicit JSON null gives null.
                val dataResult = when (val jsonData = root["data"]?.takeIf { !it.isJsonNull }) {
                    null -> null
                    //普通类型
                    is JsonPrimitive -> jsonData.asString
                    //对象或数组
                    else -> jsonData.toString()
                }

                ErrorType.SUCCESS.buildResult(dataResult, back = mRespond, extra = data.extra)
            }catch (t : JsonSyntaxException){
                if (debug){
                    t.printStackTrace()
                }
                ErrorType.ParseBackError.buildResult(
                    back = mRespond ,
                    throwable = t,
                    extra = data.extra)
            }catch (e : IllegalStateException){
                if (debug){
                    e.printStackTrace()
                }
                ErrorType.ParseBackError.buildResult(
                    back = mRespond ,
                    throwable = IllegalArgumentException("data结构解析失败",e),
                    extra = data.extra)
            }
        } else {//出错了 -- code交给拦截器处理
            // A non-null ErrorType returned by the interceptor replaces the default
            // BackServiceError result below.
            if (isInterceptor){
                //看上层是否有过拦截器
                val call = HttpConfig.failInterceptorCall?.invoke(data)
                if (call != null){
                    return call.buildResult(back = mRespond , extra = data.extra)
                }
            }
            val code = data.code
            // Code 10000 always gets the generic message and ignores the server's text. Other
            // codes use the server message, falling back to the generic one when it is null.
            val message = when(data.code){
                10000 -> "服务异常，请联系技术支持"
                else -> data.message ?: "服务异常，请联系技术支持"
            }
            //下面属于业务层逻辑抛异常
            return ErrorType.BackServiceError(code, message).buildResult(back = mRespond , extra = data.extra)
        }
    }

    /**
     * 下载body
     */
    private fun downloadBody(rawResponse : Response,body : ResponseBody?) : XResult{
        // The finally block closes the body on every return, including the early size-limit exits.
        try {
            if (body == null){
                return ErrorType.BackServiceError(rawResponse.code, "响应体为空").buildResult()
            }
            //字节流对象
            val byteStream = body.byteStream()
            //最大字节
            val maxByte = 30 * 1024 * 1024L
            //拷贝缓存
            val bfArray = ByteArray(8192)
            // 文件路径
            if (filePath == null){
                // contentLength is -1 when the length is unknown, so this pre-check passes and the
                // running count inside the loop enforces the cap instead.
                if (body.contentLength() > maxByte){
                    return ErrorType.ERROR().buildResult(
                        throwable = IllegalStateException("字节流过大"))
                }
                val result = ByteArrayOutputStream()
                var totalByte = 0L
                while (true) {
                    val read = byteStream.read(bfArray)
                    if (read == -1) break // 一直读到读完为止
                    totalByte += read
                    //超过最大字节
                    if (totalByte > maxByte){
                        return ErrorType.ERROR().buildResult(
                            throwable = IllegalStateException("字节流过大"))
                    }
                    result.write(bfArray, 0, read)
                }
                // 返回文件流结果
                if (rawResponse.isSuccessful) {
                    // The whole body is read before the status is checked, so a non-successful
                    // response discards its bytes and only the code and message are returned.
                    return ErrorType.SUCCESS.buildResult(result.toByteArray())
                }else  {
                    val code = rawResponse.code
                    val message = rawResponse.message.ifEmpty { "服务数据返回异常" }
                    return ErrorType.BackServiceError(code, message).buildResult()
                }
            }
            // 确保目录存在
            filePath.parentFile?.mkdirs()
            // 保存文件
            FileOutputStream(filePath).use {
                // The file path has no size cap, so the whole stream is copied.
                while (true) {
                    val read = byteStream.read(bfArray)
                    if (read == -1) break // 一直读到读完为止
                    it.write(bfArray, 0, read)
                }
            }
            if (rawResponse.isSuccessful) {
                // 返回文件流结果
                return ErrorType.SUCCESS.buildResult(filePath)
            }else  {
                // On a non-successful status, the saved file is deleted so the error body is not
                // left behind as the result.
                filePath.delete()
                val code = rawResponse.code
                val message = rawResponse.message.ifEmpty { "服务数据返回异常" }
                return ErrorType.BackServiceError(code, message).buildResult()
            }
        }catch (e : Exception){
            if (viewModel.isDebug){
                e.printStackTrace()
            }
            // Any I/O or other failure while reading or writing is reported as BackFormatError.
            return ErrorType.BackFormatError.buildResult(
                throwable = e)
        } finally {
            body?.close()
        }
    }
}
