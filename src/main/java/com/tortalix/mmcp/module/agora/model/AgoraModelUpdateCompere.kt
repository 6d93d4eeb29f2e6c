/*
 * Asks the repository to change a meeting's host by sending the meeting id and the new host's
 * employee id as JSON, then turns whatever the call returns into one XResult posted to
 * updateState. A String reply is read as a JSON envelope whose code decides success. A retrofit
 * Response is streamed either into memory, capped at 30 MB, or into the given file. Any other
 * reply type is reported as unsupported. The request failing posts an HttpError and stops there.
 */
package com.tortalix.mmcp.module.agora.model

import com.google.gson.JsonPrimitive
import com.google.gson.JsonParseException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.google.gson.JsonParser.parseString as parseJson
import java.io.ByteArrayOutputStream

/**
 * @purpose 变更主持接口
 */

suspend fun AgoraModel.requestUpdateCompere(
    viewModel:IViewModel,
isInterceptor: Boolean,
file:java.io.File?,
    compereEmpId:String ,
){
    // Stays null when the request throws, which makes the check below return without posting a
    // second result.
    var body: Any? = null
    try {
        // meetingId comes from the config's success value and is null when that value is absent.
        val info = this.meetingConfig.successValue
        val hashMap1 = mapOf("meetingId" to info?.meetingId, "compereEmpId" to compereEmpId)
        val data = toJson(hashMap1)
        body = this.appRepository.updateCompere(data)
    } catch (ex: Exception) {
        if (viewModel.isDebug()) ex.printStackTrace()
        val result = ErrorType.HttpError().buildResult(exception = ex)
        updateState.post(result)
    }
    // A thrown request has already posted its HttpError; a null reply from the repository posts
    // nothing.
    if (body == null) return
    var resultValue : XResult? = null
    when (body) {
        is String -> {
            // The labelled run lets each early check below return its own result as the value
            // assigned to resultValue.
            resultValue = run stringVauleGetDelete@{
                if (body.isBlank()) return@stringVauleGetDelete ErrorType.BackFormatError.buildResult(value=body, exception = IllegalArgumentException("返回数据为空"))
                // This runs before the isBigData check, so a body matching both is reported as an
                // error rather than passed through.
                if (body.isMemoryOutBigData()) return@stringVauleGetDelete ErrorType.ERROR(message = "数据过大无法解析").buildResult(exception = IllegalStateException("服务端返回数据过大！"))
                // A big body skips JSON parsing and is returned raw as a success, flagged through
                // extra.
                if (body.isBigData()) return@stringVauleGetDelete ErrorType.SUCCESS.buildResult(null, body, extra = "{\"bigData\":true}")
                val isDebug = libMMCPApiIsDebug
                val resultJson = try {
                    // asJsonObject throws IllegalStateException when the text is valid JSON but
                    // not an object, such as an array, which the second catch wraps.
                    val jsonObject = parseJson(body).asJsonObject
                    // A missing or non-primitive code becomes -1 and so counts as failure; a
                    // non-numeric string code throws NumberFormatException, caught below.
                    val code = jsonObject["code"]?.run { (this as? JsonPrimitive)?.asInt }?:(-1)
                    val message = jsonObject["message"]?.run { (this as? JsonPrimitive)?.asString }
                    // success is read into the response but never consulted: only code == 0
                    // decides the branch.
                    val success = jsonObject["success"]?.run { (this as? JsonPrimitive)?.asBoolean }?:false
                    val extra = jsonObject["extra"]?.run { (this as? JsonPrimitive)?.asString }
                    (jsonObject to XBaseResponse(message, code, null, success, extra))
                } catch (ex: JsonParseException) {
                    if (isDebug)ex.printStackTrace()
                    return@stringVauleGetDelete ErrorType.BackFormatError.buildResult(value = body, exception = ex)
                }catch (ex:IllegalStateException){
                    if (isDebug)ex.printStackTrace()
                    return@stringVauleGetDelete ErrorType.BackFormatError.buildResult(value = body, exception = IllegalArgumentException("返回数据不是JSON对象",ex))
                }catch (ex:NumberFormatException){
                    if (isDebug)ex.printStackTrace()
                    return@stringVauleGetDelete ErrorType.BackFormatError.buildResult(value = body, exception = ex)
                }
                val (jsonObject,info) = resultJson
                if (info.code == 0) {
                    try {
                        // An absent or JSON-null data field gives a success whose value is null.
                        val jsonElement = jsonObject["data"]?.takeIf { !it.isJsonNull }
                        // a primitive yields its plain string, anything else its JSON text
                        val v = ErrorType.SUCCESS.buildResult(jsonElement?.run { if (this is JsonPrimitive) asString else toString() }, body, extra = info.extra)

                        v
                    } catch (ex: JsonParseException) {
                        if (isDebug)ex.printStackTrace()
                        ErrorType.ParseBackError.buildResult(value = body, exception = ex, extra = info.extra)
                    }catch (ex:IllegalStateException){
                        if (isDebug)ex.printStackTrace()
                        ErrorType.ParseBackError.buildResult(value = body, exception = IllegalArgumentException("data结构解析失败",ex), extra = info.extra)
                    }
                } else {
                    // The interceptor is asked only when isInterceptor is true and one is
                    // registered; a null answer falls through to the default BackServiceError.
                    val result = if (isInterceptor)HttpConfig.failInterceptorCall?.invoke(info) else null
                    result?.buildResult(value = body,extra = info.extra) ?: ErrorType.BackServiceError(code = info.code, message = when(info.code){
                        // Code 10000 always gets this fixed text, ignoring the server's message;
                        // other codes keep the server message or the same text when it is missing.
                        10000 -> "服务异常，请联系技术支持"
                        else -> info.message?:"服务异常，请联系技术支持"
                    }).buildResult(value = body, extra = info.extra)
                }

            }

        }
        is retrofit2.Response<*> -> {
            // The raw okhttp response supplies the HTTP status, which alone decides success below.
            val rB = body.raw() // rB:okhttp3.Response
            // body() is null for a non-2xx reply, so the error body is streamed instead.
            when (val bodyValue = body.body() ?: body.errorBody()) { //bodyValue:okhttp3.ResponseBody的实例
                is okhttp3.ResponseBody -> {
                    try {
                        val inputStream = bodyValue.byteStream()
                        /**读缓冲区大小8kb*/
                        val buffer = ByteArray(1024 * 8)
                        /**保存临时读取大小*/
                        var temp = 0
                        /**读取大小*/
                        var readSize: Long = 0
                        /**数据最大不得大于30MB*/
                        val maxSize = 30 * 1024 * 1024L
                        if (file == null) {
                            // contentLength() is -1 when the length is unknown, which passes this
                            // check and leaves the limit to the read loop.
                            if (bodyValue.contentLength() > maxSize) {
                                resultValue = ErrorType.ERROR().buildResult(exception = IllegalStateException("字节流过大"))
                            } else {
                                /**保存字节数据*/
                                val byteArrayOutputStream = ByteArrayOutputStream()
                                while (true) {
                                    temp = inputStream.read(buffer)
                                    if (temp == -1) {
                                        break
                                    } else {
                                        readSize += temp.toLong()
                                        // The count is checked before writing, so memory never
                                        // holds more than 31,457,280 bytes. A 31,457,281-byte
                                        // stream stops on the chunk that crosses the limit and
                                        // keeps nothing.
                                        if (readSize > maxSize) {
                                            resultValue = ErrorType.ERROR().buildResult(exception = IllegalStateException("字节流过大"))
                                            break
                                        } else {
                                            byteArrayOutputStream.write(buffer, 0, temp)
                                        }
                                    }
                                }
                                // A size error already set above stops the read bytes from being
                                // reported as a success.
                                if (resultValue == null) {
                                    if (rB.isSuccessful) {
                                        resultValue = ErrorType.SUCCESS.buildResult(byteArrayOutputStream.toByteArray())
                                    } else {
                                        resultValue = ErrorType.BackServiceError(code = rB.code, message =
                                        rB.message.ifEmpty { "服务数据返回异常" }).buildResult()
                                    }
                                }
                            }
                        } else {
                            // Creates any missing parent folders so the stream can open the file;
                            // the file path has no size cap.
                            file.parentFile?.mkdirs()
                            file.outputStream().use { output ->
                                while (inputStream.read(buffer).apply { temp = this } != -1) {
                                    output.write(buffer, 0, temp)
                                }
                            }
                            if (rB.isSuccessful) {
                                resultValue = ErrorType.SUCCESS.buildResult(file)
                            } else {
                                // A failed status deletes the written error body so it is not left
                                // as if it were the download.
                                file.delete()
                                resultValue = ErrorType.BackServiceError(code = rB.code, message =
                                rB.message.ifEmpty { "服务数据返回异常" }).buildResult()
                            }
                        }
                        // Posts and returns here on the normal path; the finally block still
                        // closes the body.
                        updateState.post(resultValue!!)
                        return
                    } catch (ex: Exception) {
                        if (viewModel.isDebug()) ex.printStackTrace()
                        // Any read or write failure, including I/O errors, becomes a
                        // BackFormatError, which is posted at the end of the function.
                        resultValue = ErrorType.BackFormatError.buildResult(exception = ex)
                    } finally {
                        // Runs on both the early return and the exception path, so the response
                        // body is closed once either way.
                        bodyValue.close()
                    }
                }
                else -> {
                    resultValue = ErrorType.ERROR().buildResult(exception = IllegalArgumentException("定义返回数据类型不支持"))
                }
            }
        }
        else -> {
            resultValue = ErrorType.ERROR().buildResult(exception = IllegalArgumentException("定义返回数据类型不支持"))
        }
    }
    // Every branch that reaches this line has set resultValue, which makes the non-null assertion
    // hold.
    updateState.post(resultValue!!)
}
