/*
 * Registers a face by sending the account's user name and a base64 image through the app
 * repository, turns the reply into an XResult<String?>, and posts it to faceRegisterState. A plain
 * String reply goes straight to parseStringResponse. A Retrofit reply is read by readWrapper and
 * readResponseBody, either into memory (capped at byteStreamCapacity) or into a file, and then
 * goes to parseStringResponse. parseStringResponse checks the size and the JSON envelope, and
 * hands code 0 to parseData. Every outcome becomes a result instead of a thrown exception.
 */
package com.tortalix.mmcp.module.login.model

import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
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
import okhttp3.Response
import okhttp3.ResponseBody
import retrofit2.Response as RetrofitResponse

/**
 * 字节流上限（30MB）
 */
private const val byteStreamCapacity = 31457280L

/**
 * 注册人脸，并将结果发送到 faceRegisterState
 */
suspend fun IViewModel.registerFaceRequest(
    faceViewModel: FaceViewModel,
    isInterceptor: Boolean,
    filePath: File?,
    faceImageBase64:String,
){
    // A request exception posts its own HttpError result and yields null, so the response?.let
    // chain below skips it and posts nothing more.
    val response = try {
        val account = faceViewModel.appRepository.account
        //提交活体数据
        faceViewModel.appRepository.registerFace(mapOf(
            "userName" to account?.userName,
            "faceImageBase64" to faceImageBase64
        ).toJson())
    }catch (e:Exception){
        if (isDebug)e.printStackTrace()
        ErrorType.HttpError().buildResult<String?>(null, "", e).let { faceViewModel.faceRegisterState.post(it) }
        null
    }
    response?.let {
        when(it){
            is String ->it.parseStringResponse(isInterceptor)
            is RetrofitResponse<*> ->it.readWrapper(this, filePath, isInterceptor)
            else -> ErrorType.ERROR().buildResult<String?>(null, "", IllegalArgumentException("定义返回数据类型不支持"))
        }
    }?.let { faceViewModel.faceRegisterState.post(it) }
}

/**
 * 读取Retrofit响应
 */
private fun RetrofitResponse<*>.readWrapper(viewModel: IViewModel, file: File?, isInterceptor: Boolean):XResult<String?>{
    // Retrofit leaves body() null on non-2xx replies, so errorBody() is read instead. A body that
    // is not a ResponseBody falls to the unsupported-type error.
    return ((this.body() ?: this.errorBody()) as? ResponseBody)?.let {
        try {
            // raw() carries the HTTP status that readResponseBody uses to choose between parsing
            // and backServiceFailure.
            it.readResponseBody(this.raw(),file, isInterceptor)
        }catch (e:Exception){
            if (viewModel.isDebug)e.printStackTrace()
            ErrorType.BackFormatError.buildResult<String?>(null, "", e)
        } finally {
            // This closes the body on every path, including the early over-cap return inside
            // readResponseBody.
            it.close()
        }
    }?:ErrorType.ERROR().buildResult<String?>(null, "", IllegalArgumentException("定义返回数据类型不支持"))
}

/**
 * 读取流
 */
private fun ResponseBody.readResponseBody(raw: Response,file: File?, isInterceptor: Boolean): XResult<String?> {
    val input = this.byteStream()
    val buffer = ByteArray(8192)
    return if (file == null){
        // OkHttp reports an unknown length as -1, which passes this check, so the running total in
        // the loop is the cap that always applies.
        if (contentLength()>byteStreamCapacity)
            ErrorType.ERROR().buildResult<String?>(null, "", IllegalStateException("字节流过大"))
        else{
            val output = ByteArrayOutputStream()
            var total = 0L
            while (true) {
                val n = input.read(buffer)
                if (n == -1) break
                total += n.toLong()
                // The check runs before the write, so at most 31457280 bytes are buffered. For
                // example, if the reads reach a total of 31457281, the error is returned without
                // keeping the last chunk.
                if (total>byteStreamCapacity)
                    return ErrorType.ERROR().buildResult<String?>(null, "", IllegalStateException("字节流过大"))
                output.write(buffer, 0, n)
            }
            if (raw.isSuccessful)
                String(output.toByteArray(), Charsets.UTF_8).parseStringResponse(isInterceptor)
            else raw.backServiceFailure()
        }
    }else{
        // The file path has no size cap. FileOutputStream replaces any existing content at this
        // path.
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { out ->
            while (true) {
                val n = input.read(buffer)
                if (n == -1) break
                out.write(buffer, 0, n)
            }
        }
        if (raw.isSuccessful)
            file.readText(Charsets.UTF_8).parseStringResponse(isInterceptor)
        else {
            // A failed reply's error body is removed so it is not left behind as the downloaded
            // file.
            file.delete()
            raw.backServiceFailure()
        }
    }
}

/**
 * 服务返回错误
 */
private fun Response.backServiceFailure(defaultMsg:String = "服务数据返回异常"):XResult<String?>{
    // The HTTP reason phrase can be empty, so the default text is used instead. The HTTP status
    // code becomes the error code.
    val errorMsg = if (message.isNotEmpty()) message
    else defaultMsg
    return ErrorType.BackServiceError(code,errorMsg)
        .buildResult<String?>()
}

/**
 * 解析字符串响应
 */
private fun String.parseStringResponse(isInterceptor:Boolean):XResult<String?>{
    if (isBlank()){
        return ErrorType.BackFormatError
            .buildResult<String?>(null, this, IllegalArgumentException("返回数据为空"))
    }else if (this.isMemoryOutBigData()){
        return ErrorType.ERROR(msg = "数据过大无法解析").buildResult<String?>(null, "", IllegalStateException("服务端返回数据过大！"))
    }else if (isBigData()){
        //数据过大
        return ErrorType.SUCCESS.buildResult<String?>(null, this, extra = "{\"bigData\":true}")
    }
    // This is declared outside the try so parseData can use it later. Every catch returns, so it
    // is always assigned when reached.
    val s: JsonObject
    val modelObj = try {
        // asJsonObject throws IllegalStateException for arrays or primitives, and asInt throws
        // NumberFormatException for a non-numeric code. Both are caught below.
        s = JsonParser.parseString(this).asJsonObject
        // A missing code becomes -1, which takes the error branch. For example, {"success":true}
        // becomes a BackServiceError with the server message or the default text.
        val code = (s.get("code") as? JsonPrimitive)?.asInt ?: -1
        val message = (s.get("message") as? JsonPrimitive)?.asString
        val success = (s.get("success") as? JsonPrimitive)?.asBoolean ?: false
        val extra = (s.get("extra") as? JsonPrimitive)?.asString
        XBaseResponse(message, code, null, success, extra)
    }  catch (config: JsonParseException) {
        if (libMMCPApiIsDebug) config.printStackTrace()
        return ErrorType.BackFormatError.buildResult<String?>(null, this, config)
    }catch (config:IllegalStateException){
        if (libMMCPApiIsDebug) config.printStackTrace()
        return ErrorType.BackFormatError.buildResult<String?>(null, this, IllegalArgumentException("返回数据不是JSON对象",config))
    }catch (config:NumberFormatException){
        if (libMMCPApiIsDebug) config.printStackTrace()
        return ErrorType.BackFormatError.buildResult<String?>(null, this, config)
    }
    val code = modelObj.code
    return if (code == 0){
        s.parseData(modelObj,this)
    }else{
        if (isInterceptor){
            //拦截器
            HttpConfig.failInterceptorCall?.invoke(modelObj)?.let {
                 return it.buildResult<String?>(null, this, extra = modelObj.extra)
            }
        }
        ErrorType.BackServiceError(code,
            when(code){
                // Code 10000 always gets this fixed text, even when the server sent its own
                // message.
                10000 -> "服务异常，请联系技术支持"
                else -> modelObj.message?:"服务异常，请联系技术支持"
            }).buildResult<String?>(null, this, extra = modelObj.extra)
    }
}

/**
 * data解析
 */
private fun JsonObject.parseData(modelObj: XBaseResponse?,s: String):XResult<String?>{
    return try {
        // A string primitive is returned unquoted, objects and arrays as JSON text.
        val data = when (val element = get("data")?.takeIf { !it.isJsonNull }) {
            // A missing or JSON-null data field gives a successful result with null data.
            null -> null
            is JsonPrimitive -> element.asString
            else -> element.toString()
        }
        //解析完成
        ErrorType.SUCCESS.buildResult<String?>(data, s, extra = modelObj?.extra)

    }catch (config: JsonParseException){
        if (libMMCPApiIsDebug) config.printStackTrace()
        ErrorType.ParseBackError.buildResult<String?>(null, s, config, modelObj?.extra)
    }catch (config:IllegalStateException){
        if (libMMCPApiIsDebug) config.printStackTrace()
        ErrorType.ParseBackError.buildResult<String?>(null, s, IllegalArgumentException("data结构解析失败",config), modelObj?.extra)
    }
}
