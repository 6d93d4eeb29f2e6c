/*
 * Sends this device's id and a push registration id through the view model's repository, then
 * turns whatever the call returns into one reported outcome. Each outcome is reported by calling
 * buildResult on an ErrorType value, and the function returns nothing. A String result is read as
 * a JSON envelope whose code, message, success and extra fields choose between success, a format
 * error and a service error; when enabled, the interceptor in HttpConfig gets the first say on
 * nonzero codes. A Retrofit Response result is streamed either into the given file or into memory,
 * capped at 30 MB. A null result reports nothing.
 */
package com.tortalix.mmcp.module.home.model

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.util.DeviceUtil
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import java.io.ByteArrayOutputStream
import java.io.File
import okhttp3.ResponseBody
import retrofit2.Response
import com.google.gson.JsonParser

/**
 * isInterceptor controls whether HttpConfig.failInterceptorCall is consulted, and file chooses
 * disk or memory for Response bodies. model.isDebug() gates stack traces for request and stream
 * failures, while String parsing uses libMMCPApiIsDebug instead.
 */
suspend fun bindJGRegistrationIdRequest(
    model: IViewModel,
    isInterceptor: Boolean,
    file: File?,
    viewModel: MainViewModel,
    registrationId: String
) {
    //请求服务
    val any: Any?
    try {
        // The request body is a JSON string built from a two-entry map holding the DeviceUtil
        // device id and registrationId. Any exception from building or sending it is reported as
        // HttpError and ends the function.
        val requestDataRepository = viewModel.repository.bindJGRegistrationId(
            mapOf(
                "clientDeviceSerial" to DeviceUtil.getDeviceId(),
                "jgRegistrationId" to registrationId,
            ).toJson()
        )
        any = requestDataRepository
    } catch (e: Exception) {
        if (model.isDebug()) {
            e.printStackTrace()
        }
        ErrorType.HttpError().buildResult(error = e)
        return
    }
    // The branch is chosen by the runtime type of the repository result; any type other than
    // String, Response or null is reported as unsupported.
    when (any) {
        //返回String数据处理
        is String -> {
            // The blank check runs before any size or JSON work, so a result such as "  " is
            // reported as BackFormatError with the raw text kept.
            if (any.isBlank()) {
                ErrorType.BackFormatError.buildResult(
                    originalData = any,
                    error = IllegalArgumentException("返回数据为空")
                )
                return
            }
            // The memory-limit test runs before the big-data test, so a string for which both
            // return true is reported as ERROR, not SUCCESS.
            if (isMemoryOutBigData(any)) {
                ErrorType.ERROR(msg = "数据过大无法解析").buildResult(
                    error = IllegalStateException("服务端返回数据过大！")
                )
                return
            }
            // Big data skips JSON parsing entirely: it is reported as success with null data, the
            // raw string and an extra that flags bigData.
            if (isBigData(any)) {
                ErrorType.SUCCESS.buildResult(
                    null,
                    originalData = any,
                    extra = "{\"bigData\":true}"
                )
                return
            }
            val debug = libMMCPApiIsDebug
            val jsonObject: JsonObject
            val strCode: Int
            val strMsg: String?
            val success: Boolean
            val strExtra: String?

            try {
                //解析字符串
                jsonObject = JsonParser.parseString(any).asJsonObject
                //code
                val realCodeJson = jsonObject["code"]
                // A missing or non-primitive code, including JSON null, becomes -1 and later falls
                // into the service-error branch. With Gson, a string code "7" yields 7, while
                // "abc" throws NumberFormatException, which is caught below.
                strCode = if (realCodeJson is JsonPrimitive) realCodeJson.asInt else -1
                //msg
                val realMsgJson = jsonObject["message"]
                strMsg = if (realMsgJson is JsonPrimitive) realMsgJson.asString else null
                //success
                val successMsgJson = jsonObject["success"]
                // success is true only for a boolean true or a string equal to "true" ignoring
                // case; a value such as 1 gives false.
                success = if (successMsgJson is JsonPrimitive) successMsgJson.asBoolean else false
                //extra
                val realExtraJson = jsonObject["extra"]
                // Only a primitive extra is kept; an object or array extra becomes null.
                strExtra = if (realExtraJson is JsonPrimitive) realExtraJson.asString else null
            } catch (e: JsonSyntaxException) {
                if (debug) {
                    e.printStackTrace()
                }
                ErrorType.BackFormatError.buildResult(originalData = any, error = e)
                return
            } catch (e: IllegalStateException) {
                if (debug) {
                    e.printStackTrace()
                }
                // asJsonObject throws IllegalStateException when the top level is not an object,
                // for example "[1,2]", so the error is wrapped to say so.
                ErrorType.BackFormatError.buildResult(
                    originalData = any, error = IllegalArgumentException("返回数据不是JSON对象", e)
                )
                return
            } catch (e: NumberFormatException) {
                if (debug) {
                    e.printStackTrace()
                }
                ErrorType.BackFormatError.buildResult(originalData = any, error = e)
                return
            }
            val xBaseResponse = XBaseResponse(strMsg, strCode, null, success, strExtra)
            // Only code decides the outcome. Code 0 is success even when success is false, and
            // every other code, including the -1 fallback, is treated as a service error.
            when (xBaseResponse.code) {
                0 -> {
                    //成功
                    try {
                        // A member written as JSON null, like an absent member, stays null.
                        val realDataJson: JsonElement? = jsonObject["data"]?.takeIf { !it.isJsonNull }
                        //解析类型
                        var realSData: String? = null
                        if (realDataJson != null) {
                            // For example, "data":{"id":1} gives the text {"id":1}, "data":"abc"
                            // gives abc, and "data":5 gives 5. An absent or null data member is
                            // still reported as success with null data.
                            realSData = when (realDataJson) {
                                is JsonPrimitive -> {
                                    realDataJson.asString
                                }

                                else -> {
                                    realDataJson.toString()
                                }
                            }
                        }
                        ErrorType.SUCCESS.buildResult(realSData, any, extra = xBaseResponse.extra)
                    } catch (e: JsonSyntaxException) {
                        if (debug) {
                            e.printStackTrace()
                        }
                        ErrorType.ParseBackError.buildResult(
                            originalData = any,
                            error = e,
                            extra = xBaseResponse.extra
                        )
                    } catch (e: IllegalStateException) {
                        if (debug) {
                            e.printStackTrace()
                        }
                        ErrorType.ParseBackError.buildResult(
                            originalData = any,
                            error = IllegalArgumentException("data结构解析失败", e),
                            extra = xBaseResponse.extra
                        )
                    }
                }
                //后台异常
                else -> {
                    //拦截器,是否被拦截
                    if (isInterceptor) {
                        //是否存在拦截器
                        val buildResult = HttpConfig.failInterceptorCall?.invoke(xBaseResponse)
                        // A non-null ErrorType returned by the interceptor replaces the default
                        // service error and ends the function.
                        if (buildResult != null) {
                            buildResult.buildResult(originalData = any, extra = xBaseResponse.extra)
                            return
                        }
                    }
                    // Code 10000 always gets the fixed default message, whatever the server sent.
                    // Other codes use the server message, falling back to the default when it is
                    // null.
                    val msgDefault =
                        if (xBaseResponse.code == 10000) {
                            "服务异常，请联系技术支持"
                        }
                        else {
                            xBaseResponse.message ?: "服务异常，请联系技术支持"
                        }
                    ErrorType.BackServiceError(xBaseResponse.code, msgDefault).buildResult(
                        originalData = any,
                        extra = xBaseResponse.extra
                    )
                }
            }
        }
        //Retrofit Response处理
        is Response<*> -> {
            // raw() supplies the HTTP status and message. The body is taken from body(), or from
            // errorBody() when body() is null, as it is for a non-2xx reply.
            val resp = any.raw()
            when (val b = any.body() ?: any.errorBody()) {
                //响应为ResponseBody对象
                is ResponseBody -> {
                    // b is closed in finally on every path through this try, including the early
                    // returns for oversized streams.
                    try {
                        val stream = b.byteStream()
                        val buffer = ByteArray(8 * 1024)
                        val errDefMsg = "服务数据返回异常"
                        //保存到文件
                        if (file != null) {
                            // Missing parent directories are created, and outputStream replaces
                            // any existing file content.
                            file.parentFile?.mkdirs()
                            //生成文件
                            file.outputStream().use {
                                var len: Int
                                while (stream.read(buffer).also { len = it } != -1) {
                                    it.write(buffer, 0, len)
                                }
                            }
                            //响应成功
                            if (resp.isSuccessful) {
                                // The whole body is written to disk before the status is checked.
                                // On a failed status the file is deleted, and an empty HTTP
                                // message is replaced by errDefMsg.
                                ErrorType.SUCCESS.buildResult(file)
                            }
                            else {
                                //删除文件
                                file.delete()
                                ErrorType.BackServiceError(
                                    resp.code, resp.message.ifEmpty { errDefMsg }
                                ).buildResult()
                            }
                        }
                        else {
                            //内存读取限制30MB
                            if (b.contentLength() > 30 * 1024 * 1024) {
                                ErrorType.ERROR().buildResult(
                                    error = IllegalStateException("字节流过大")
                                )
                                return
                            }
                            //内存输出
                            val baos = ByteArrayOutputStream()
                            var len: Int
                            var readSize: Long = 0
                            while (stream.read(buffer).also { len = it } != -1) {
                                readSize += len
                                // The check runs before the write, so the chunk that pushes the
                                // total past the cap, say to 31,457,281, is never buffered, and
                                // the partial data is dropped.
                                if (readSize > 30 * 1024 * 1024) {
                                    ErrorType.ERROR().buildResult(
                                        error = IllegalStateException("字节流过大")
                                    )
                                    return
                                }
                                baos.write(buffer, 0, len)
                            }
                            //响应成功
                            if (resp.isSuccessful) {
                                // The bytes are reported only for a successful status; otherwise
                                // the HTTP code and message are reported as a service error.
                                ErrorType.SUCCESS.buildResult(baos.toByteArray())
                            }
                            else {
                                ErrorType.BackServiceError(
                                    resp.code, resp.message.ifEmpty { errDefMsg }
                                ).buildResult()
                            }
                        }
                    } catch (e: Exception) {
                        if (model.isDebug()) {
                            e.printStackTrace()
                        }
                        // Any read, write or file failure in either path is reported as
                        // BackFormatError without the raw data.
                        ErrorType.BackFormatError.buildResult(error = e)
                    } finally {
                        b.close()
                    }
                }
                //不支持返回类型
                else -> {
                    // This branch is reached when both body() and errorBody() are null, or when
                    // the declared body type is not ResponseBody.
                    ErrorType.ERROR().buildResult(
                        error = IllegalArgumentException("定义返回数据类型不支持")
                    )
                }
            }
        }
        //返回数据为null不处理
        null -> {
            // A null result ends the call without reporting any outcome.
            return
        }
        //不支持返回类型
        else -> {
            ErrorType.ERROR().buildResult(
                error = IllegalArgumentException("定义返回数据类型不支持")
            )
        }
    }
}
