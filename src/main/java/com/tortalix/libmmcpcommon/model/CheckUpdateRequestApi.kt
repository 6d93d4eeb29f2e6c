/*
 * Runs the update check through the repository and turns whatever it returns into one result
 * posted to viewModel.updateState. A thrown call posts an HTTP error and stops. A Retrofit
 * Response has its raw body either streamed into filePath or buffered in memory up to a size cap.
 * A String is checked for size, then read as a JSON envelope whose data becomes an UpdateBean only
 * when the code is 0. Each path posts exactly one result.
 */
package com.tortalix.libmmcpcommon.model

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpcommon.bean.UpdateBean
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import com.google.gson.JsonParser
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf
import okhttp3.ResponseBody
import retrofit2.Response

@Suppress("UNCHECKED_CAST")
suspend fun checkUpdateRequestApi(
    model: IViewModel,
    isInterceptor:Boolean,
    filePath:File?,
    viewModel: CommonViewModel
){
    val request:Any? = try {
        // An absent mobile number is sent as an empty string, so the request is still made.
        viewModel.repository.checkUpdate(viewModel.repository.workInfo?.data?.employee?.empMobileNo ?: "")
    }catch (e:Exception){
        if (model.isDebug()) e.printStackTrace()
        // The failure is posted here, and the null result makes the when below return without
        // posting a second time.
        viewModel.updateState.post(ErrorType.HttpError().buildResult(throwable = e))
        null
    }

    val modelXResult = when(request){
        // The error for this case was already posted in the catch above.
        null-> return
        is Response<*> -> {
            // A nullable type check also matches a null body, so a missing body is handled inside
            // the read block rather than by the else branch.
            when(request.body()){
                is ResponseBody? -> try {
                    // Every return inside this labelled block yields a result for this block only,
                    // and that result is posted below.
                    val httpBackDataResult = run readBody@{
                        val backHttp = request.raw()
                        val httpBackData = request.body() as ResponseBody?
                            ?: return@readBody ErrorType.BackServiceError(backHttp.code, "响应体为空").buildResult()
                        val backHttpBackDataIS = httpBackData.byteStream()
                        val readBuffer = ByteArray(8192)
                        val msg = "服务数据返回异常"
                        // With a target file the body goes to disk in 8192-byte chunks and the
                        // File itself is the success payload; without one it is collected into a
                        // byte array.
                        if (filePath!=null){
                            // Missing parent directories are created first so that opening the
                            // FileOutputStream does not fail on a new path.
                            filePath.parentFile?.mkdirs()
                            FileOutputStream(filePath).use { fos->
                                var readBytes: Int
                                while (backHttpBackDataIS.read(readBuffer).also { readBytes = it } != -1) {
                                    fos.write(readBuffer, 0, readBytes)
                                }
                            }
                            // HTTP status is checked only after the whole body has been written to
                            // the file.
                            if (backHttp.isSuccessful){
                                ErrorType.SUCCESS.buildResult(t = filePath)
                            }else{
                                // On a non-2xx status the file just written is removed, so an
                                // error body is not left behind as if it were the download.
                                filePath.delete()
                                val code = backHttp.code
                                val msgEin = backHttp.message
                                // The HTTP reason phrase is preferred, and the fixed message is
                                // used when it is empty.
                                ErrorType.BackServiceError(code, if (msgEin.isNotEmpty()) msgEin else msg).buildResult()
                            }
                        }else{
                            // In-memory bodies are limited to 30 MB
                            if (httpBackData.contentLength() > 31457280L) {
                                // This early rejection only applies when the length is declared,
                                // because OkHttp reports -1 for an unknown length.
                                return@readBody ErrorType.ERROR().buildResult(throwable = IllegalStateException("字节流过大"))
                            }
                            val byteHttpBackData = ByteArrayOutputStream()
                            var totalBytes = 0L
                            var readBytes: Int
                            while (backHttpBackDataIS.read(readBuffer).also { readBytes = it } != -1) {
                                totalBytes += readBytes
                                // The running total is checked for each chunk, so a body with an
                                // unknown or wrong declared length is stopped as soon as it passes
                                // the cap.
                                if (totalBytes > 31457280L) {
                                    return@readBody ErrorType.ERROR().buildResult(throwable = IllegalStateException("字节流过大"))
                                }
                                byteHttpBackData.write(readBuffer, 0, readBytes)
                            }
                            if (backHttp.isSuccessful){
                                ErrorType.SUCCESS.buildResult(t=byteHttpBackData.toByteArray())
                            }else{
                                val code = backHttp.code
                                val msgEin = backHttp.message
                                ErrorType.BackServiceError(code, if (msgEin.isNotEmpty()) msgEin else msg).buildResult()
                            }
                        }
                    }
                    // This posts and returns directly, skipping the final post; the finally block
                    // still closes the body.
                    viewModel.updateState.post(httpBackDataResult)
                    return
                } catch (e: Exception) {
                    if (model.isDebug()) e.printStackTrace()
                    // A read or write failure becomes a format error, and that result is posted at
                    // the end of the function.
                    ErrorType.BackFormatError.buildResult(throwable = e)
                } finally {
                    (request.body() as ResponseBody?)?.close()
                }
                else -> ErrorType.ERROR().buildResult(throwable = IllegalArgumentException("定义返回数据类型不支持"))
            }
        }
        is String ->{
            val requestData = request as String
            when{
                // The checks run in order: blank, too large to hold, then large. A large body is
                // returned as a success with the raw text as its tag and an extra flag naming
                // bigData, and it is not parsed.
                requestData.isBlank() ->ErrorType.BackFormatError.buildResult(tag = requestData, throwable = IllegalArgumentException("返回数据为空"))
                requestData.isMemoryOutBigData() ->
                    ErrorType.ERROR(message = "数据过大无法解析").buildResult(throwable = IllegalStateException("服务端返回数据过大！"))
                requestData.isBigData() ->ErrorType.SUCCESS.buildResult(null, requestData, extra = "{\"${XBaseResponse::bigData.name}\":true}")
                else -> run parse@{
                    val debug = libMMCPApiIsDebug
                    val responseJsonObject: JsonObject
                    // Only the envelope fields are read here, and the data member is left for
                    // later. A missing or non-primitive code becomes -1, which sends the response
                    // to the failure branch.
                    val requestDataJsonObject = try {
                        responseJsonObject = JsonParser.parseString(requestData).asJsonObject
                        val responseCode = (responseJsonObject[XBaseResponse::code.name] as? JsonPrimitive)?.asInt?:-1
                        val responseMsg =(responseJsonObject[XBaseResponse::message.name] as? JsonPrimitive)?.asString
                        val responseSuccess = (responseJsonObject[XBaseResponse::success.name] as? JsonPrimitive)?.asBoolean?:false
                        val responseExtra = (responseJsonObject[XBaseResponse::extra.name] as? JsonPrimitive)?.asString
                        XBaseResponse<UpdateBean>(
                            code = responseCode,
                            message = responseMsg,
                            data = null,
                            success = responseSuccess,
                            extra = responseExtra)
                    }catch (e: JsonSyntaxException){
                        if (debug) e.printStackTrace()
                        return@parse ErrorType.BackFormatError.buildResult(tag = requestData, throwable = e)
                    }catch (e: IllegalStateException){
                        if (debug) e.printStackTrace()
                        return@parse ErrorType.BackFormatError.buildResult(tag = requestData, throwable = IllegalArgumentException("返回数据不是JSON对象",e))
                    }catch (e: NumberFormatException){
                        if (debug) e.printStackTrace()
                        return@parse ErrorType.BackFormatError.buildResult(tag = requestData, throwable = e)
                    }
                    // Only code 0 counts as success; the success flag parsed above is not
                    // consulted.
                    if (requestDataJsonObject.code == 0){
                        try {
                            val dataElement = responseJsonObject["data"]
                            val dataObject:UpdateBean? = when {
                                UpdateBean::class.java == String::class.java ->{
                                    when(dataElement){
                                        null -> null
                                        is JsonPrimitive ->dataElement.asString as UpdateBean
                                        else -> dataElement.toString() as UpdateBean
                                    }
                                }
                                UpdateBean::class.java == List::class.java -> xbaseGson.fromJson<Any?>(dataElement, typeOf<UpdateBean>().javaType) as UpdateBean
                                else -> xbaseGson.fromJson(dataElement, UpdateBean::class.java)
                            }
                            // The raw response text travels as the tag and the envelope's extra is
                            // passed through.
                            ErrorType.SUCCESS.buildResult(dataObject, requestData, extra = requestDataJsonObject.extra)
                        }catch (e: JsonSyntaxException){
                            if (debug) e.printStackTrace()
                            ErrorType.ParseBackError.buildResult(tag = requestData, throwable = e,extra = requestDataJsonObject.extra)
                        }catch (e: IllegalStateException){
                            if (debug) e.printStackTrace()
                            ErrorType.ParseBackError.buildResult(tag = requestData, throwable = IllegalArgumentException("data结构解析失败",e),extra = requestDataJsonObject.extra)
                        }
                    }else{
                        (if (isInterceptor) {
                            HttpConfig.failInterceptorCall?.invoke(requestDataJsonObject)?.buildResult(tag = requestData, extra = requestDataJsonObject.extra)
                        }else null)
                        ?:ErrorType.BackServiceError(requestDataJsonObject.code,
                            if (requestDataJsonObject.code== 10000) "服务异常，请联系技术支持"
                            else requestDataJsonObject.message?:"服务异常，请联系技术支持")
                            .buildResult(tag = requestData, extra = requestDataJsonObject.extra)
                    }
                }
            }
        }
        else -> ErrorType.ERROR().buildResult(throwable =IllegalArgumentException("定义返回数据类型不支持") )
    }
    // Posts the result of the String, catch and unsupported-type paths, so each call reaches
    // updateState exactly once.
    viewModel.updateState.post(modelXResult)
}
