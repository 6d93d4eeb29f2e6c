/*
 * Sends a login request carrying an auth code through the view model's repository and reports the
 * outcome by calling viewModel.saveToken with a result built from an ErrorType. The reply is
 * handled by its runtime type. A String is screened for size, parsed as a JSON object into an
 * XBaseResponse envelope, and on code 0 has its data field read as a LoginBean. A retrofit
 * Response has its body streamed either into memory, capped at 30 MB, or into the given file, and
 * the text is then handed to parseLoginBody. saveToken is called at most once per call, and is not
 * called at all when the repository returns null without throwing.
 */
package com.tortalix.mmcp.module.login.model

import com.google.gson.JsonParseException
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
import com.tortalix.libmmcpcommon.bean.LoginBean
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf
import okhttp3.ResponseBody

suspend fun IViewModel.ddLoginRequest(isInterceptor:Boolean,filePath: File?, authCode: String,
                                      viewModel: LoginViewModel){
    // Stays null when ddLogin throws, so the null check below ends the call after the error result
    // is saved. A null returned by the repository also ends the call, with nothing saved.
    var response:Any? =null
    try {
        val bodyFieldMap=mapOf("code" to authCode)
        val params =bodyFieldMap.let {
            it.toJson()
        }
        response =viewModel.appRepository.ddLogin(params)
    }catch (e:Exception){
        if(isDebug){
            e.printStackTrace()
        }
        // Any failure while building the body or making the call is reported as an HttpError
        // result.
        viewModel.saveToken(ErrorType.HttpError().buildResult<LoginBean>(exception = e))
    }
    if(response==null){
        return
    }
    when (response) {
        is String -> {
            when {
                // The checks run in order: blank text first, then text too large to parse at all,
                // then text large enough to skip parsing. The last case is saved as a success with
                // null data, the raw text as origin, and a bigData flag in extra.
                response.isBlank()-> viewModel.saveToken(ErrorType.BackFormatError.buildResult<LoginBean>(origin = response,exception = IllegalArgumentException("返回数据为空")))
                response.isMemoryOutBigData()->viewModel.saveToken(ErrorType.ERROR(msg = "数据过大无法解析").buildResult<LoginBean>(exception = IllegalStateException("服务端返回数据过大！")
                ))
                response.isBigData()->viewModel.saveToken(ErrorType.SUCCESS.buildResult(data = null,origin = response,extra = "{\"bigData\":true}"))
                else->{
                    val isDebug=libMMCPApiIsDebug
                    val result= try {
                        run {
                            // parseString throws JsonParseException on malformed text, and
                            // asJsonObject throws IllegalStateException when the top level is not
                            // an object. Both are caught below and saved as BackFormatError.
                            val json = JsonParser.parseString(response).asJsonObject
                            // A missing or non-primitive field falls back: code to -1, success to
                            // false, message and extra to null. A non-numeric primitive such as
                            // {"code":"x"} makes asInt throw NumberFormatException.
                            val code=(json["code"] as? JsonPrimitive)?.run {
                                asInt
                            }?:-1
                            val message=(json["message"] as? JsonPrimitive)?.run {
                                asString
                            }
                            val success=(json["success"] as? JsonPrimitive)?.run {
                                asBoolean
                            }?:false
                            val extra=(json["extra"] as? JsonPrimitive)?.run {
                                asString
                            }
                            // The parsed object is kept in the pair so the data field can be read
                            // later without parsing again.
                            XBaseResponse(message=message,code=code,data=null,success = success,extra=extra).run {
                                json to this@run
                            }
                        }//返回数据结构
                    }catch (e: JsonParseException){
                        if(isDebug){
                            e.printStackTrace()
                        }
                        viewModel.saveToken(ErrorType.BackFormatError.buildResult<LoginBean>(origin = response,exception = e))
                        return
                    }catch (e: IllegalStateException){
                        if(isDebug){
                            e.printStackTrace()
                        }
                        viewModel.saveToken(ErrorType.BackFormatError.buildResult<LoginBean>(origin = response,exception = IllegalArgumentException("返回数据不是JSON对象",e)))
                        return
                    }catch (e:NumberFormatException){
                        if(isDebug){
                            e.printStackTrace()
                        }
                        viewModel.saveToken(ErrorType.BackFormatError.buildResult<LoginBean>(origin = response,exception = e))
                        return
                    }
                    // Only code 0 is treated as success; the success field is not consulted here.
                    if(result.second.code==0){
                        try {
                            val dataElement=result.first["data"]
                            //按 LoginBean 类型解析 data 字段
                            val dataClass: Class<*> = LoginBean::class.java
                            val baseReponse= when (dataClass) {
                                String::class.java -> dataElement?.run {
                                    (if (this is JsonPrimitive) asString else toString()) as LoginBean
                                }
                                List::class.java -> xbaseGson.fromJson<Any>(
                                    dataElement, typeOf<LoginBean>().javaType) as LoginBean
                                else -> xbaseGson.fromJson(dataElement, LoginBean::class.java)
                            }
                            // The bean is saved together with the raw text and the server's extra
                            // value.
                            viewModel.saveToken(ErrorType.SUCCESS.buildResult(data = baseReponse,origin = response, extra = result.second.extra))
                        }catch (e:JsonParseException){
                            if(isDebug){
                                e.printStackTrace()
                            }
                            // A data field that does not fit LoginBean is reported as
                            // ParseBackError, which is separate from the BackFormatError used when
                            // the envelope itself is unusable.
                            viewModel.saveToken(ErrorType.ParseBackError.buildResult<LoginBean>(origin = response,exception = e,extra = result.second.extra))
                        }catch (e:IllegalStateException){
                            if(isDebug){
                                e.printStackTrace()
                            }
                            viewModel.saveToken(ErrorType.ParseBackError.buildResult<LoginBean>(origin = response,exception = IllegalArgumentException("data结构解析失败",e),extra = result.second.extra))
                        }
                    }else{
                        if(isInterceptor){
                            // When interception is on and the configured failInterceptorCall
                            // returns a status, that status replaces the default error. A null
                            // result, whether there is no interceptor or it declines, falls
                            // through.
                            val status=HttpConfig.failInterceptorCall?.invoke(result.second)//失败拦截器的返回状态
                            if(status!=null){
                                viewModel.saveToken(status.buildResult<LoginBean>(origin = response, extra = result.second.extra))
                                return
                            }
                        }
                        //code 为 10000 时总是使用默认提示
                        var errorMessage="服务异常，请联系技术支持"
                        // For example, code 10000 with message "x" still shows the default text,
                        // code 5 with a null message shows the default, and code 5 with "x" shows
                        // "x".
                        if(result.second.code!=10000){
                            result.second.message?.let { errorMessage=it }
                        }
                        viewModel.saveToken(
                            ErrorType.BackServiceError(result.second.code, errorMessage).buildResult<LoginBean>(origin = response, extra = result.second.extra))
                    }
                }
            }
        }
        is retrofit2.Response<*> -> {
            // The raw response supplies the HTTP status code and message used in the error results
            // below.
            val rawReponse=response.raw()
            // errorBody is used when body() is null. A body that is not a ResponseBody falls to
            // the unsupported-type error.
            when (val body = response.body() ?: response.errorBody()) {
                is ResponseBody ->{
                    try {
                        val responseBody: ResponseBody? = body
                        if(responseBody==null){
                            viewModel.saveToken(ErrorType.BackServiceError(rawReponse.code, "响应体为空").buildResult<LoginBean>())
                        }else responseBody.run {
                            val inputStream = byteStream()
                            val buffer = ByteArray(8192)
                            val defaultError = "服务数据返回异常"
                            if(filePath==null){//用户未设置文件路径
                                // 30 shl 20 = 30 × 1,048,576 = 31,457,280 bytes.
                                val maxSize=30 shl 20//文件最大值30MB
                                // contentLength() returns -1 when the length is unknown, so that
                                // case passes this check and relies on the cap in the read loop.
                                if(contentLength()>maxSize*1.0){//超过最大值
                                    viewModel.saveToken(ErrorType.ERROR().buildResult<LoginBean>(exception = IllegalStateException("字节流过大")))
                                }else{
                                    val outputStream = ByteArrayOutputStream()
                                    var isMax=false
                                    var totalSize=0L
                                    while (true) {
                                        val readSize=inputStream.read(buffer)
                                        if(readSize==-1){
                                            break
                                        }
                                        // The count is added before writing, so a chunk that
                                        // crosses the cap is dropped and reading stops. For
                                        // example, with 31,457,000 bytes already read, a further
                                        // 8,192 bytes trips the cap.
                                        totalSize+=readSize
                                        if(totalSize>maxSize){
                                            isMax=true
                                            break
                                        }
                                        outputStream.write(buffer, 0, readSize)
                                    }
                                    when {
                                        // The cap takes priority over the HTTP status. For a
                                        // failed response the body is read but only the status
                                        // code and message are reported.
                                        isMax -> viewModel.saveToken(ErrorType.ERROR().buildResult<LoginBean>(exception = IllegalStateException("字节流过大")))
                                        rawReponse.isSuccessful -> viewModel.saveToken(parseLoginBody(String(outputStream.toByteArray(), Charsets.UTF_8), isInterceptor))
                                        else -> viewModel.saveToken(ErrorType.BackServiceError(rawReponse.code, rawReponse.message.ifEmpty { defaultError }).buildResult<LoginBean>())
                                    }
                                }
                            }else{
                                // This branch has no size cap: the whole body is written,
                                // replacing any file already at the path.
                                filePath.parentFile?.mkdirs()
                                FileOutputStream(filePath).use {
                                    while (true) {
                                        val size=inputStream.read(buffer)
                                        if(size==-1){
                                            break
                                        }
                                        it.write(buffer, 0, size)
                                    }
                                }
                                when {
                                    // On success the file's text is parsed as the login reply.
                                    rawReponse.isSuccessful -> viewModel.saveToken(parseLoginBody(filePath.readText(Charsets.UTF_8), isInterceptor))
                                    else -> {
                                        // The file is deleted so an error body is not left behind
                                        // at the target path.
                                        filePath.delete()
                                        viewModel.saveToken(ErrorType.BackServiceError(rawReponse.code, rawReponse.message.ifEmpty { defaultError }).buildResult<LoginBean>())
                                    }
                                }
                            }
                        }
                    }catch (e:Exception){
                        if(isDebug){
                            e.printStackTrace()
                        }
                        // IO errors, file errors and exceptions thrown by parseLoginBody all end
                        // here as BackFormatError.
                        viewModel.saveToken(ErrorType.BackFormatError.buildResult<LoginBean>(exception = e))
                    }finally {
                        // The body is closed on every path, including after an exception.
                        body.close()
                    }
                }else->{
                // A retrofit body of any type other than ResponseBody cannot be read here.
                viewModel.saveToken(ErrorType.ERROR().buildResult<LoginBean>(exception = IllegalArgumentException("定义返回数据类型不支持")))
            }
            }

        }
        else->{
            // Only String and retrofit Response replies are handled; any other type from ddLogin
            // is reported as unsupported.
            viewModel.saveToken(ErrorType.ERROR().buildResult<LoginBean>(exception = IllegalArgumentException("定义返回数据类型不支持")))
        }
    }

}
