/*
 * Binds a cloud user for the current account and turns the repository's raw reply into one XResult
 * posted on examineState. The function returns nothing, so callers learn the outcome only through
 * examineState, and a null reply posts nothing. A String reply is screened for blank or oversized
 * content, then parsed as a JSON envelope. Code 0 decodes its data into ExamineBean; any other
 * code becomes a service error, optionally remapped through HttpConfig.failInterceptorCall. A
 * retrofit Response reply is streamed into memory, capped at 30 MiB, or into downFile, and its
 * HTTP status decides success.
 */
package com.tortalix.mmcp.module.home.model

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
import com.tortalix.libmmcpcommon.bean.ExamineBean
import okhttp3.ResponseBody
import retrofit2.Response
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

internal suspend fun ExamineModel.submitExamineRequest(
    model: IViewModel,
    isInterceptor: Boolean,
    downFile: File?,
    hospId: String,
    loginName: String,
    hisNo: String)
{
    val body:Any? = try {
        // userId is null when repository.account is null; the map is serialized to JSON and sent
        // as the whole request.
        val paramsJson: String = mapOf("userId" to repository.account?.accountId, "hospId" to hospId, "loginName" to loginName, "hisNo" to hisNo).toJson()
        repository.bindCloudUser(paramsJson)
    } catch (ex: Exception) {
        if (model.isDebug()) {
            ex.printStackTrace()
        }
        // The return leaves the whole function, so a failed call posts exactly one HttpError and
        // nothing else.
        examineState.post(ErrorType.HttpError().buildResult(throwable = ex))
        return
    }
    if (body == null) return
    when (body) {
        is String -> {
            if(body.isBlank()){
                examineState.post(ErrorType.BackFormatError.buildResult(backData = body, throwable = IllegalArgumentException("返回数据为空")))
                return
            }
            // The memory check runs before the big-data check, so a body that matches both is
            // rejected rather than passed through.
            if (isMemoryOutBigData(body)) {
                examineState.post(ErrorType.ERROR(message = "数据过大无法解析").buildResult(throwable =  IllegalStateException("服务端返回数据过大！")))
                return
            }
            if(isBigData(body)) {
                // Big bodies skip parsing: backBean is null and the raw text travels in backData,
                // with extra flagging bigData so consumers know to parse it themselves.
                examineState.post(ErrorType.SUCCESS.buildResult(backBean = null, backData = body, extra = "{\"bigData\":true}"))
                return
            }
            val isDebug = libMMCPApiIsDebug
            var xResponse: XBaseResponse
            val jsonObject: JsonObject
            try {
                jsonObject = JsonParser.parseString(body).asJsonObject
                val code = jsonObject.q("code").let { if (it is JsonPrimitive) it.asInt else -1 }
                val message: String? = jsonObject.q("message").let { if (it is JsonPrimitive) it.asString else null }
                // success is stored in the response but not used to choose a branch below; only
                // code decides.
                val success:Boolean = jsonObject.q("success").let { if (it is JsonPrimitive) it.a() else false }
                val extra:String? = jsonObject.q("extra").let { if (it is JsonPrimitive) it.asString else null }
                xResponse = XBaseResponse(
                    message,
                    code,
                    null,
                    success,
                    extra
                )
            } catch (ex: JsonSyntaxException) {
                if (isDebug) {
                    ex.printStackTrace()
                }
                examineState.post(ErrorType.BackFormatError.buildResult(throwable = ex, backData = body))
                return
            } catch (ex: IllegalStateException) {
                if (isDebug) {
                    ex.printStackTrace()
                }
                examineState.post(ErrorType.BackFormatError.buildResult(throwable = IllegalArgumentException("返回数据不是JSON对象", ex), backData = body))
                return
            } catch (ex: NumberFormatException) {
                if (isDebug) {
                    ex.printStackTrace()
                }
                examineState.post(ErrorType.BackFormatError.buildResult(throwable = ex, backData = body))
                return
            }
            // Only code 0 counts as success, whatever the success flag says.
            if (xResponse.code == 0) {
                var result: XResult
                try {
                    // A decode failure yields ParseBackError instead of SUCCESS, still carrying
                    // body and extra.
                    val data = xbaseGson.fromJson(jsonObject.q("data"), ExamineBean::class.java)
                    result = ErrorType.SUCCESS.buildResult(backBean = data, backData = body, extra = xResponse.extra)
                } catch (ex: JsonSyntaxException) {
                    if (isDebug) {
                        ex.printStackTrace()
                    }
                    result = ErrorType.ParseBackError.buildResult(backData = body, throwable = ex, extra = xResponse.extra)
                } catch (ex: IllegalStateException) {
                    if (isDebug) {
                        ex.printStackTrace()
                    }
                    result = ErrorType.ParseBackError.buildResult(backData = body, throwable = IllegalArgumentException("data结构解析失败",ex), extra = xResponse.extra)
                }
                examineState.post(result)
                return
            } else {
                if(isInterceptor) {
                    // The interceptor is consulted only when isInterceptor is true; a non-null
                    // ErrorType replaces the default service error, and a null one falls through
                    // to it.
                    val errorType = HttpConfig.failInterceptorCall?.invoke(xResponse)
                    if(errorType != null) {
                        examineState.post(errorType.buildResult(backData =body, extra = xResponse.extra))
                        return
                    }
                }
                // Code 10000 always gets the fixed text, even if the server sent a message; code
                // 500 with a null message gets the same fallback, and code 500 with "busy" keeps
                // "busy".
                val message: String = if (xResponse.code == 10000)"服务异常，请联系技术支持" else xResponse.message ?: "服务异常，请联系技术支持"
                examineState.post(ErrorType.BackServiceError(xResponse.code, message).buildResult(backData =body, extra = xResponse.extra))
                return
            }
        }
        is Response<*> -> {
            val response = body.raw()
            // errorBody is used when body() is null, so a failed HTTP response's content is still
            // read and, in finally, closed.
            val responseBody = body.body() ?: body.errorBody()
            // The type parameter of Response is unknown here; a body that is not a ResponseBody
            // posts an unsupported-type error.
            if (responseBody is ResponseBody) {
                try {
                    val inputStream = responseBody.byteStream()
                    // 读写缓冲区
                    val buffer = ByteArray(8192)
                    if(downFile == null) {
                        // contentLength is -1 when the length is unknown, which passes this check;
                        // the limit is 30 * 1024 * 1024 = 31,457,280 bytes.
                        if(responseBody.contentLength() > 30 * 1024 * 1024){
                            examineState.post(ErrorType.ERROR().buildResult(throwable =  IllegalStateException("字节流过大")))
                            return
                        }
                        val outputStream = ByteArrayOutputStream()
                        var total = 0L
                        var read: Int
                        while (inputStream.read(buffer).also { read = it } != -1) {
                            total += read
                            // A running total enforces the same limit when the header was missing
                            // or understated; the return still runs finally, so the body is
                            // closed.
                            if(total > 30 * 1024 * 1024){
                                examineState.post(ErrorType.ERROR().buildResult(throwable =  IllegalStateException("字节流过大")))
                                return
                            }
                            outputStream.write(buffer, 0, read)
                        }
                        // Bytes are read even on a failed status, but only a successful response
                        // returns them as backBean.
                        val result: XResult = if(response.isSuccessful){
                            ErrorType.SUCCESS.buildResult(backBean = outputStream.toByteArray())
                        }else{
                            var message = response.message()
                            if (message.isEmpty())message = "服务数据返回异常"
                            ErrorType.BackServiceError(response.code(), message).buildResult()
                        }
                        examineState.post(result)
                    }else {
                        // mkdirs creates any missing parent directories before FileOutputStream
                        // opens the file.
                        downFile.parentFile?.mkdirs()
                        // 写入数据
                        FileOutputStream(downFile).use { outputStream ->
                            var read: Int
                            while (inputStream.read(buffer).also { read = it } != -1) {
                                // 写入文件
                                outputStream.write(buffer, 0, read)
                            }
                        }
                        val result: XResult = if(response.isSuccessful){
                            ErrorType.SUCCESS.buildResult(backBean = downFile)
                        }else{
                            // A failed response's downloaded content is deleted, so only a
                            // successful request leaves a file behind.
                            downFile.delete()
                            var message = response.message()
                            if (message.isEmpty())message = "服务数据返回异常"
                            ErrorType.BackServiceError(response.code(), message).buildResult()
                        }
                        examineState.post(result)
                    }
                } catch (ex: Exception) {
                    if (model.isDebug()) {
                        ex.printStackTrace()
                    }
                    // Any stream or file I/O failure maps to BackFormatError, without backData.
                    examineState.post(ErrorType.BackFormatError.buildResult(throwable = ex))
                } finally {
                    responseBody.close()
                }
            } else {
                examineState.post(ErrorType.ERROR().buildResult(throwable = IllegalArgumentException("定义返回数据类型不支持")))
            }
        }
        else -> {
            // Any other reply type posts the same unsupported-type error.
            examineState.post(ErrorType.ERROR().buildResult(throwable = IllegalArgumentException("定义返回数据类型不支持")))
        }
    }
}
