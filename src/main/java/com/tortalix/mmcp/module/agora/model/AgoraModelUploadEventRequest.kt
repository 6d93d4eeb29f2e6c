/*
 * Sends a meeting event report through appRepository.uploadEvent and turns whatever the call
 * returns into one result posted on updateState. The request body is a map of meeting id, event
 * name and a JsonObject of employee and business ids read from meetingConfig and workInfo,
 * serialized with toJson. A thrown call posts an HttpError and returns, and a null return posts
 * nothing. A String return is sorted by blank and size checks and then read as a JSON envelope,
 * while a Retrofit Response is drained into filePath or into memory. Every branch fills the same
 * local result variables, which feed the single post at the end.
 */
package com.tortalix.mmcp.module.agora.model

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonParseException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.File
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * 上报会议事件，并将请求结果发布到 updateState
 */
suspend fun AgoraModel.uploadEventRequest(
    model: IViewModel,
    isInterceptor: Boolean,
    filePath: File?,
    eventName: String
) {
    // Typed Any? because the repository call may hand back a String, a Response or something else,
    // and the when below dispatches on the runtime type.
    var ret: Any? = null
    try {
        ret = with(appRepository) {
            uploadEvent(mapOf<String, Any?>(
                "meetingId" to meetingConfig.successValue?.meetingId,
                "eventName" to eventName,
                "eventData" to JsonObject().apply {
                    addProperty ("empId",appRepository.workInfo?.data?.employee?.empId)
                    addProperty ("bizType",meetingConfig.successValue?.bizType)
                    addProperty ("bizId",meetingConfig.successValue?.bizId)
                }
            ).toJson()
            )
        }
    } catch (e: Exception) {
        if (model.isDebug) e.printStackTrace()
        // Returning here means a failed call produces exactly one HttpError result and never
        // reaches the parsing below.
        updateState.post(ErrorType.HttpError().buildResult(error = e))
        return
    }
    // 无返回数据时不发布结果
    if (ret == null) return
    // These five values are the only inputs to the final buildResult, so each branch must leave
    // retErrType non-null before falling through.
    var retErrType: ErrorType? = null
    var retData: Any? = null
    var retStr: String? = null
    var retError: Throwable? = null
    var retExt: String? = null
    when (ret) {
        is String -> {
            if (ret.isBlank()) {
                retErrType = ErrorType.BackFormatError
                retStr = ret
                retError = IllegalArgumentException("返回数据为空")
            } else if (ret.isMemoryOutBigData) {
                retErrType = ErrorType.ERROR(msg = "数据过大无法解析")
                retError = IllegalStateException("服务端返回数据过大！")
            } else if (ret.isBigData) {
                // Large text is not parsed; it is handed on raw, with retExt marking it as big
                // data.
                retErrType = ErrorType.SUCCESS
                retStr = ret
                retExt = "{\"bigData\":true}"
            } else {
                retErrType = null
                retData = null
                retStr = ret
                var retDataStr: String ?= null
                var joRet: JsonObject? = null
                var baseResModel: XBaseResponse? = null
                val isDebug = libMMCPApiIsDebug
                try {
                    // asJsonObject throws IllegalStateException when the text is valid JSON but
                    // not an object, such as an array, which the second catch turns into a format
                    // error.
                    joRet = JsonParser.parseString(ret).asJsonObject
                    // A missing or non-primitive code becomes -1, so it later counts as a service
                    // error; a primitive like "abc" makes asInt throw NumberFormatException,
                    // caught below.
                    val code = joRet.get("code")?.let { if (it is JsonPrimitive) it.asInt else -1 }
                        ?: -1
                    baseResModel = XBaseResponse(
                        joRet.get("message")
                            ?.let { if (it is JsonPrimitive) it.asString else null },
                        code,
                        null,
                        joRet.get("success")
                            ?.let { if (it is JsonPrimitive) it.asBoolean else false } ?: false,
                        joRet.get("extra")
                            ?.let { if (it is JsonPrimitive) it.asString else null },
                    )
                } catch (e: JsonParseException) {
                    if (isDebug) e.printStackTrace()
                    retErrType = ErrorType.BackFormatError
                    retError = e
                } catch (e: IllegalStateException) {
                    if (isDebug) e.printStackTrace()
                    retErrType = ErrorType.BackFormatError
                    retError = IllegalArgumentException("返回数据不是JSON对象", e)
                } catch (e: NumberFormatException) {
                    if (isDebug) e.printStackTrace()
                    retErrType = ErrorType.BackFormatError
                    retError = e
                }
                // Both values are non-null only when parsing succeeded, so on any caught exception
                // the error set above is kept.
                if (baseResModel != null && joRet != null) {
                    val ext = baseResModel.extra
                    retExt = ext
                    // Only code 0 counts as success; the success field is read into the model but
                    // not consulted here.
                    if (baseResModel.code == 0) {
                        try {
                            //data字段解析
                            val retJoData = joRet.get("data")
                            retDataStr = retJoData?.toString() ?: ""
                            retErrType = ErrorType.SUCCESS
                            // For data "abc" the result is the plain string abc, while data
                            // {"a":1} yields the JSON text {"a":1}; an absent or null data gives
                            // null.
                            retData = if (retJoData == null || retJoData.isJsonNull) null
                            else if (retJoData is JsonPrimitive) retJoData.asString
                            else retDataStr
                        } catch (e: JsonParseException) {
                            if (isDebug) e.printStackTrace()
                            retErrType = ErrorType.ParseBackError
                            retError = e
                        } catch (e: IllegalStateException) {
                            if (isDebug) e.printStackTrace()
                            retErrType = ErrorType.ParseBackError
                            retError = IllegalArgumentException("data结构解析失败", e)
                        }
                    } else {
                        // Without the interceptor, or when it returns null, the fallback below
                        // builds a BackServiceError.
                        if (isInterceptor) retErrType = HttpConfig.failInterceptorCall?.invoke(baseResModel)
                        // Code 10000 always shows the fixed support message, ignoring the server's
                        // own message.
                        if (retErrType == null) retErrType = ErrorType.BackServiceError(
                            baseResModel.code,
                            if (baseResModel.code == 10000) "服务异常，请联系技术支持"
                            else baseResModel.message ?: "服务异常，请联系技术支持"
                        )
                    }
                }
            }
        }

        is Response<*> -> {
            // errorBody is used when body is null, so non-2xx replies are still read; the HTTP
            // status decides success afterwards.
            val body = ret.body() ?: ret.errorBody()
            val rawRet = ret.raw()
            // Any other body type, including null, is reported as an unsupported return type.
            if (body is ResponseBody) {
                try {
                    val stream = body.byteStream();val buffer = ByteArray(8192)
                    val httpHaveError = "服务数据返回异常"
                    val bigFileLimit = 30 * 1024 * 1024L //30M
                    // In file mode the body is written to disk before the status is checked, with
                    // no size cap.
                    if (filePath != null) { //以文件形式接收
                        filePath.parentFile?.mkdirs()
                        filePath.outputStream().use { out ->
                            var count: Int
                            while (stream.read(buffer).also { count = it } != -1) out.write(
                                buffer,
                                0,
                                count
                            )
                        }
                        if (rawRet.isSuccessful) {
                            retErrType = ErrorType.SUCCESS;retData = filePath
                        } else {
                            // The partly written file is removed so a failed response never leaves
                            // its content at filePath.
                            filePath.delete()
                            retErrType =
                                ErrorType.BackServiceError(
                                    rawRet.code,
                                    rawRet.message.takeIf { it.isNotEmpty() }
                                        ?: httpHaveError)
                        }
                    } else if (body.contentLength() > bigFileLimit) {//预判过大
                        retErrType = ErrorType.ERROR();retError = IllegalStateException("字节流过大")
                    } else {//以字节流形式接收
                        var total = 0L
                        val byteArrayOutputStream = ByteArrayOutputStream()
                        var hasError = false
                        var count: Int
                        while (stream.read(buffer).also { count = it } != -1) {
                            total += count
                            // The check runs before writing, so the buffer never holds more than
                            // the limit; break leaves the stream partly read.
                            if (total > bigFileLimit) {
                                retErrType = ErrorType.ERROR();retError = IllegalStateException("字节流过大");hasError = true;break
                            }
                            byteArrayOutputStream.write(buffer, 0, count)
                        }
                        // hasError skips the status check, keeping the size error already set.
                        if (!hasError) if (rawRet.isSuccessful) {
                            retErrType = ErrorType.SUCCESS
                            retData = byteArrayOutputStream.toByteArray()
                        } else retErrType = ErrorType.BackServiceError(
                            rawRet.code,
                            rawRet.message.takeIf { it.isNotEmpty() } ?: httpHaveError)
                    }
                } catch (e: Exception) {
                    if (model.isDebug) e.printStackTrace()
                    retErrType = ErrorType.BackFormatError
                    retError = e
                } finally {
                    // Closing in finally releases the response body on every path, including the
                    // size-limit break and exceptions.
                    body.close()
                }
            } else {
                retErrType = ErrorType.ERROR()
                retError = IllegalArgumentException("定义返回数据类型不支持")
            }
        }

        else -> {
            // Any other return type, such as a deserialized bean, is rejected the same way as an
            // unsupported body.
            retErrType = ErrorType.ERROR()
            retError = IllegalArgumentException("定义返回数据类型不支持")
        }
    }
    // The non-null assertion relies on every branch above assigning retErrType.
    updateState.post(
        retErrType!!.buildResult(
            retData, retStr, retError, retExt
        )
    )
}
