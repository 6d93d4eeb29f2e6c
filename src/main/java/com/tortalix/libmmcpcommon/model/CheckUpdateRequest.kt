/*
 * Checks for an app update by reading the employee mobile number from the cached work info,
 * calling the repository's update check with it, and turning whatever comes back into an ErrorType
 * result posted to updateState. A String reply is read as a JSON envelope: blank, oversized or
 * big-data text is handled first; then code, message, success and extra are pulled out, and only
 * code 0 goes on to decode data into UpdateBean. A Retrofit Response is streamed either into
 * memory, capped at 30 MiB, or into the given file. Nearly every outcome reaches updateState.post
 * once, either inside a branch that then returns or at the end.
 */
package com.tortalix.libmmcpcommon.model

import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpcommon.bean.UpdateBean
import com.google.gson.JsonParser
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlin.reflect.typeOf
import kotlin.reflect.jvm.javaType

/**
 * The opt-in covers typeOf below. The function extends CommonViewModel, so repository and
 * updateState are that model's. isInterceptor lets the global fail hook replace service errors,
 * and filePath picks file output over in-memory bytes.
 */
@OptIn(ExperimentalStdlibApi::class)
suspend fun CommonViewModel.requestCheckUpdate(vm: IViewModel, isInterceptor: Boolean, filePath: File?) {
    val response = try {
        // An empty number is sent when the work info, its data, the employee or the number is
        // absent.
        var empMobileNo = ""
        repository.getWorkInfo()?.data?.employee?.empMobileNo?.let {
            empMobileNo = it
        }
        repository.checkUpdate(empMobileNo)
    }catch (e: Exception){
        if(vm.isDebug()){
            e.printStackTrace()
        }
        updateState.post(ErrorType.HttpError().buildResult(throwable = e))
        null
    } ?: return
    // The runtime type of the repository result picks the path: String means a JSON envelope,
    // Response means a raw stream, and anything else is reported as unsupported.
    val result = if (response is String) run {
        if(response.isBlank()){
            return@run ErrorType.BackFormatError.buildResult(
                response = response,
                throwable = IllegalArgumentException("返回数据为空")
            )
        }
        // This runs before isBigData, so text past the memory limit becomes an error rather than a
        // big-data success.
        if(response.isMemoryOutBigData()){
            return@run ErrorType.ERROR(message = "数据过大无法解析").buildResult(
                throwable = IllegalStateException("服务端返回数据过大！")
            )
        }
        // Big data is passed through unparsed as SUCCESS, with extra flagging it so consumers know
        // to read the raw response.
        if(response.isBigData()){
            return@run ErrorType.SUCCESS.buildResult(
                response = response,
                extra = "{\"bigData\":true}"
            )
        }
        val isDebug = libMMCPApiIsDebug
        var baseItem: XBaseResponse
        var contentJson: JsonObject
        try {
            contentJson = JsonParser.parseString(response).asJsonObject
            // The -1 default means an envelope with a missing or non-primitive code falls into the
            // failure branch, because only 0 counts as success.
            var code = -1
            val codeJson = contentJson.get("code")
            if (codeJson is JsonPrimitive) {
                code = codeJson.asInt
            }
            val messageJson = contentJson.get("message")
            val message: String? = if(messageJson is JsonPrimitive){
                messageJson.asString
            }else null
            val successJson = contentJson.get("success")
            // Success is only stored in XBaseResponse; the branching below looks at code alone.
            val success: Boolean = if(successJson is JsonPrimitive) successJson.asBoolean else false
            val extra = contentJson.get("extra")
            baseItem = XBaseResponse(
                message,
                code,
                null,
                success,
                if(extra is JsonPrimitive) extra.asString else null
            )
        } catch (e: JsonParseException) {
            if(isDebug) e.printStackTrace()
            return@run ErrorType.BackFormatError.buildResult(
                response = response,
                throwable = e
            )
        }catch (e: IllegalStateException){
            if(isDebug) e.printStackTrace()
            return@run ErrorType.BackFormatError.buildResult(
                response = response,
                throwable = IllegalArgumentException("返回数据不是JSON对象",e)
            )
        }catch (e: NumberFormatException){
            if(isDebug) e.printStackTrace()
            return@run ErrorType.BackFormatError.buildResult(
                response = response,
                throwable = e
            )
        }
        if(baseItem.code == 0){
            try {
                val data = contentJson.get("data")
                // The branch depends on UpdateBean's class: String keeps data as text, List
                // deserializes with the full reflected type, and any other class is mapped by Gson
                // directly.
                val dataItem = when (UpdateBean::class.java as Class<*>) {
                    String ::class.java -> {
                        data?.let {
                            (if (it is JsonPrimitive) {
                                it.asString
                            }else{
                                it.toString()
                            }) as UpdateBean
                        }
                    }
                    List ::class.java -> {
                        xbaseGson.fromJson<Any>(data, typeOf<UpdateBean>().javaType) as UpdateBean
                    }
                    else -> {
                        xbaseGson.fromJson(data,UpdateBean::class.java)
                    }
                }
                ErrorType.SUCCESS.buildResult(
                    data = dataItem,
                    response = response,
                    extra = baseItem.extra
                )
            } catch (e: JsonParseException) {
                if(isDebug) e.printStackTrace()
                ErrorType.ParseBackError.buildResult(
                    response = response,
                    throwable = e,
                    extra = baseItem.extra
                )
            }catch (e: IllegalStateException){
                if(isDebug) e.printStackTrace()
                ErrorType.ParseBackError.buildResult(
                    response = response,
                    throwable = IllegalArgumentException("data结构解析失败",e),
                    extra = baseItem.extra
                )
            }
        }else{
            // A non-null result from the global hook replaces the service error; a null result
            // falls through to BackServiceError.
            if(isInterceptor){
                HttpConfig.failInterceptorCall?.invoke(baseItem)?.let {
                    return@run it.buildResult(
                        response = response,
                        extra = baseItem.extra
                    )
                }
            }
            ErrorType.BackServiceError(
                code = baseItem.code,
                message = when (baseItem.code) {
                    10000 -> "服务异常，请联系技术支持"
                    else -> {
                        baseItem.message ?: "服务异常，请联系技术支持"
                    }
                }
            ).buildResult(
                response = response,
                extra = baseItem.extra
            )
        }
    } else if (response is Response<*>) {
        val rawResponse = response.raw()
        // errorBody is read for non-2xx replies, so their body is streamed as well; the outcome is
        // then decided by rawResponse.isSuccessful.
        val body = response.body() ?: response.errorBody()
        if(body is ResponseBody){
            try {
                val bodyResult = run {
                    if (body == null) {
                        return@run ErrorType.BackServiceError(
                            code = rawResponse.code,
                            message = "响应体为空"
                        ).buildResult()
                    }
                    // The 8 KiB buffer is shared by the memory and file paths.
                    val inputStream = body.byteStream()
                    val buffer = ByteArray(8 * 1024)
                    val defaultMessage = "服务数据返回异常"
                    if (filePath == null) {
                        //获取大于30M的数据停止
                        if (body.contentLength() > (30 * 1024 * 1024)) {
                            return@run ErrorType.ERROR().buildResult(
                                throwable = IllegalStateException("字节流过大")
                            )
                        }
                        val baos = ByteArrayOutputStream()
                        var sumCount = 0L
                        while (true) {
                            val readBytes = inputStream.read(buffer)
                            if (readBytes == -1) {
                                // At end of stream, a non-2xx status gives BackServiceError with
                                // the HTTP code and reason phrase, or the default text when the
                                // phrase is empty.
                                return@run if (rawResponse.isSuccessful) {
                                    ErrorType.SUCCESS.buildResult(data = baos.toByteArray())
                                } else {
                                    ErrorType.BackServiceError(
                                        code = rawResponse.code,
                                        message = rawResponse.message.ifEmpty { defaultMessage }
                                    ).buildResult()
                                }
                            }
                            sumCount += readBytes.toLong()
                            // The total is checked before writing, so at most 30 MiB is ever held
                            // in baos.
                            if (sumCount > (30 * 1024 * 1024)) {
                                return@run ErrorType.ERROR().buildResult(
                                    throwable = IllegalStateException("字节流过大")
                                )
                            }
                            baos.write(buffer, 0, readBytes)
                        }
                    }
                    // The file path has no size cap: the whole body is copied first and the status
                    // is checked only afterward.
                    filePath.parentFile?.mkdirs()
                    // use closes the file even when a read or write throws.
                    FileOutputStream(filePath).use { fos ->
                        while (true) {
                            val count = inputStream.read(buffer)
                            if (count == -1) {
                                break
                            }
                            fos.write(buffer, 0, count)
                        }
                    }
                    if (rawResponse.isSuccessful) {
                        ErrorType.SUCCESS.buildResult(data = filePath)
                    } else {
                        // On a non-2xx status the written error body is deleted, so no failed
                        // download is left at filePath.
                        filePath.delete()
                        ErrorType.BackServiceError(
                            code = rawResponse.code,
                            message = rawResponse.message.ifEmpty { defaultMessage }
                        ).buildResult()
                    }
                }
                // Posting here and returning skips the final post; an exception instead goes to
                // the catch, whose result becomes this branch's value and is posted at the end.
                updateState.post(bodyResult)
                return
            } catch (e: Exception) {
                if(vm.isDebug()){
                    e.printStackTrace()
                }
                ErrorType.BackFormatError.buildResult(throwable = e)
            } finally {
                // The body is closed on every exit, including the early return above.
                body.close()
            }
        }else{
            ErrorType.ERROR().buildResult(
                throwable = IllegalArgumentException("定义返回数据类型不支持")
            )
        }
    } else {
        ErrorType.ERROR().buildResult(
            throwable = IllegalArgumentException("定义返回数据类型不支持")
        )
    }
    // This posts the outcome of the String path, the unsupported-type paths and the stream-failure
    // catch.
    updateState.post(result)
}
