/*
 * Sends a mobile-number login request through viewModel.appRepository and classifies whatever the
 * repository returns. A String reply passes blank, oversize and big-data checks, then is parsed as
 * a JSON envelope whose code, message, success and extra fields form an XBaseResponse. Code 0
 * leads to decoding "data" into LoginBean; any other code goes through the optional fail
 * interceptor or becomes a service error. A retrofit Response carrying a ResponseBody is streamed
 * either into returnFile or into memory under a byte cap, and the body is closed afterwards. Apart
 * from a null reply, each outcome builds an ErrorType result and calls viewModel.getBaseInfo()
 * only when that result reports success; nothing is returned to the caller.
 */
package com.tortalix.libmmcpcommon.model

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.isSuccessful
import com.tortalix.libbase.base.util.nullTOEmpty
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

/**
 * 手机号登录
 */
internal suspend fun IViewModel.loginForMobileRequest(
    isInterceptor: Boolean, returnFile: File?,
    viewModel: CloudViewModel, baseUrl: String?
) {
    // Typed as Any because the code below accepts either a raw String or a retrofit Response; it
    // stays null when the request throws.
    var response: Any? = null
    try {
        response = viewModel.appRepository.let {
            // The request body is a one-entry map keyed "mobile", filled from the repository's
            // account, serialized with toJson and sent with baseUrl.
            val account = mapOf(
                "mobile" to nullTOEmpty(it.account?.userMobile)
            )
            val body = account.toJson()
            it.loginForMobile(baseUrl, body)
        }
    } catch (e: Exception) {
        if (isDebug()) e.printStackTrace()
        // A thrown request is wrapped as an HttpError result, and getBaseInfo runs only if that
        // result still reports success.
        if (ErrorType.HttpError().buildResult(_e = e).isSuccessful()) {
            viewModel.getBaseInfo()
        }
    }
    // Reached with null both after a caught exception and when the repository itself returns null;
    // neither case builds any further result.
    if (response == null) return
    when (response) {
        is String -> {
            // The labeled let lets the catch blocks and the interceptor leave early with their own
            // result through return@check; every result, early or not, flows into the trailing
            // let.
            response.let check@{
                // Order matters: the memory-size check runs before the big-data check, so an
                // oversized string never receives the bigData success result.
                when {
                    //1、检查返回数据是否为空
                    it.isBlank() ->
                        ErrorType.BackFormatError.buildResult(
                            rawData = it,
                            _e = IllegalArgumentException("返回数据为空"))
                    //2、检查返回数据是否过大
                    it.isMemoryOutBigData() -> ErrorType.ERROR(message = "数据过大无法解析").buildResult(
                        _e = IllegalStateException("服务端返回数据过大！"),
                    )
                    //3、检查是否是大数据
                    it.isBigData() -> ErrorType.SUCCESS.buildResult(
                        null,
                        rawData = it,
                        extra = "{\"bigData\":true}"
                    )
                    else -> {
                        //4、解析json是否正确
                        val isDebug = libMMCPApiIsDebug
                        // Declared lateinit because it is assigned inside the try expression but
                        // read later in the code-0 branch, which is only reached after parsing
                        // succeeded.
                        lateinit var jsonAllObject: JsonObject
                        val xbs = try {
                            // parseString throws JsonSyntaxException on malformed text;
                            // asJsonObject throws IllegalStateException when the text is valid
                            // JSON but not an object, such as a bare array, which the second catch
                            // reports as a non-object reply.
                            jsonAllObject = JsonParser.parseString(it).asJsonObject
                            // Each field is read only when present and primitive, otherwise code
                            // falls back to -1, success to false, and message and extra to null. A
                            // string code "0" still parses to 0, while "abc" throws
                            // NumberFormatException, handled by the last catch.
                            val code: Int = (jsonAllObject["code"] as? JsonPrimitive)?.asInt ?: -1
                            val message: String? = (jsonAllObject["message"] as? JsonPrimitive)?.asString
                            val success: Boolean = (jsonAllObject["success"] as? JsonPrimitive)?.asBoolean ?: false
                            val extra: String? = (jsonAllObject["extra"] as? JsonPrimitive)?.asString
                            // The envelope is built without data; data is decoded separately from
                            // jsonAllObject only after the code check.
                            XBaseResponse(message, code, null, success, extra)
                        } catch (e: JsonSyntaxException) {
                            if (isDebug) e.printStackTrace()
                            return@check ErrorType.BackFormatError.buildResult(
                                rawData = it,
                                _e = e)
                        } catch (e: IllegalStateException) {
                            if (isDebug) e.printStackTrace()
                            return@check ErrorType.BackFormatError.buildResult(
                                rawData = it,
                                _e = IllegalArgumentException("返回数据不是JSON对象", e)
                            )
                        } catch (e: NumberFormatException) {
                            if (isDebug) e.printStackTrace()
                            return@check ErrorType.BackFormatError.buildResult(
                                rawData = it,
                                _e = e)
                        }
                        //任务未失败
                        if (xbs.code == 0) {
                            // Only code 0 counts as success here; the parsed success flag is not
                            // consulted.
                            try {
                                val dataElement = jsonAllObject["data"]
                                // The String branch keeps the raw text of data, the List branch
                                // decodes through the reified type, and otherwise Gson maps data
                                // onto LoginBean.
                                val data: LoginBean? = if (LoginBean::class.java.equals(String::class.java)) {
                                    if (dataElement == null) {
                                        null
                                    } else if (dataElement is JsonPrimitive) {
                                        dataElement.asString as LoginBean
                                    } else {
                                        dataElement.toString() as LoginBean
                                    }
                                } else if (LoginBean::class.java.equals(List::class.java)) {
                                    xbaseGson.fromJson<Any>(dataElement, typeOf<LoginBean>().javaType) as LoginBean
                                } else {
                                    // When the "data" key is missing, Gson's fromJson on a null
                                    // element returns null, so the reply still yields a success
                                    // result with null data.
                                    xbaseGson.fromJson(dataElement, LoginBean::class.java)
                                }
                                ErrorType.SUCCESS.buildResult(data, it, extra = xbs.extra)
                            } catch (e: JsonSyntaxException) {
                                if (isDebug) e.printStackTrace()
                                // Decoding failures become ParseBackError rather than
                                // BackFormatError and keep the envelope's extra, since the
                                // envelope itself was valid.
                                ErrorType.ParseBackError.buildResult(
                                    rawData = it,
                                    _e = e,
                                    extra = xbs.extra
                                )
                            } catch (e: IllegalStateException) {
                                if (isDebug) e.printStackTrace()
                                ErrorType.ParseBackError.buildResult(
                                    rawData = it,
                                    _e = IllegalArgumentException("data结构解析失败", e),
                                    extra = xbs.extra
                                )
                            }
                        } else {
                            // With isInterceptor set, HttpConfig.failInterceptorCall may map the
                            // failed envelope to its own ErrorType; a missing hook or a null
                            // return falls through to the generic service error.
                            if (isInterceptor) {
                                val failResult = HttpConfig.failInterceptorCall?.invoke(xbs)
                                if (failResult != null) {
                                    return@check failResult.buildResult(rawData = it, extra = xbs.extra)
                                }
                            }
                            // Code 10000 always gets the fixed support message; any other code
                            // uses the server's message, or that same text when message is absent.
                            ErrorType.BackServiceError(
                                xbs.code,
                                if (xbs.code == 10000) "服务异常，请联系技术支持" else xbs.message ?: "服务异常，请联系技术支持"
                            ).buildResult(
                                rawData = it, extra = xbs.extra
                            )
                        }
                    }
                }
            }.let {
                // Only a successful outcome triggers getBaseInfo; failures are built but not
                // otherwise acted on here.
                if (it.isSuccessful()) {
                    viewModel.getBaseInfo()
                }
            }
        }
        is retrofit2.Response<*> -> {
            // The raw HTTP response's status decides success below, even after the body has
            // already been read in full.
            val rawResponse = response.raw()
            val responseBody = response.body()
            // Only a ResponseBody payload is streamed; any other body type, including a null body,
            // gets the unsupported-type error.
            if (responseBody is ResponseBody) {
                try {
                    val body: ResponseBody? = responseBody
                    if (body != null) {
                        val inp = body.byteStream()
                        // One 8192-byte buffer serves whichever copy loop runs.
                        val buffer = ByteArray(8192)
                        val defaultErrorMessage = "服务数据返回异常"
                        if (returnFile != null) {
                            //返回文件
                            returnFile.parentFile?.mkdirs()
                            // The whole stream is written to the file before the HTTP status is
                            // checked, so an error response's body is written first and then
                            // deleted.
                            FileOutputStream(returnFile).use { out ->
                                var bytesRead: Int
                                while (true) {
                                    bytesRead = inp.read(buffer)
                                    if (bytesRead == -1) break
                                    out.write(buffer, 0, bytesRead)
                                }
                            }
                            if (rawResponse.isSuccessful) {
                                ErrorType.SUCCESS.buildResult(
                                    returnFile
                                ).let {
                                    if (it.isSuccessful()) {
                                        viewModel.getBaseInfo()
                                    }
                                }
                            } else {
                                //失败，删除文件
                                returnFile.delete()
                                ErrorType.BackServiceError(
                                    code = rawResponse.code,
                                    message = rawResponse.message.ifEmpty { defaultErrorMessage }
                                ).buildResult().let {
                                    if (it.isSuccessful()) {
                                        viewModel.getBaseInfo()
                                    }
                                }
                            }
                        } else {
                            //返回bytes
                            if (body.contentLength() > 31457280L) {
                                // A declared length above the limit is rejected without reading;
                                // an unknown length is reported by OkHttp as -1 and passes, so the
                                // loop below enforces the same limit while reading.
                                ErrorType.ERROR().buildResult(
                                    _e = IllegalStateException("字节流过大"),
                                ).let {
                                    if (it.isSuccessful()) {
                                        viewModel.getBaseInfo()
                                    }
                                }
                            } else {
                                val out = ByteArrayOutputStream()
                                var bytesRead: Int
                                var readSize: Long = 0
                                while (true) {
                                    bytesRead = inp.read(buffer)
                                    if (bytesRead == -1) break
                                    // readSize is the running total; the check runs before
                                    // writing, so a chunk that crosses the limit is never copied
                                    // into out.
                                    readSize += bytesRead
                                    if (readSize > 31457280L) {
                                        ErrorType.ERROR().buildResult(
                                            _e = IllegalStateException("字节流过大"),
                                        ).let {
                                            if (it.isSuccessful()) {
                                                viewModel.getBaseInfo()
                                            }
                                        }
                                        // Returning here still runs the finally block, so the body
                                        // is closed on this early exit as well.
                                        return
                                    }
                                    out.write(buffer, 0, bytesRead)
                                }
                                // The bytes are only returned on a 2xx status; otherwise the
                                // status code and message become a service error and the buffered
                                // bytes are dropped.
                                if (rawResponse.isSuccessful) {
                                    ErrorType.SUCCESS.buildResult(
                                        out.toByteArray()
                                    ).let {
                                        if (it.isSuccessful()) {
                                            viewModel.getBaseInfo()
                                        }
                                    }
                                } else {
                                    ErrorType.BackServiceError(
                                        code = rawResponse.code,
                                        message = rawResponse.message.ifEmpty { defaultErrorMessage }
                                    ).buildResult(
                                    ).let {
                                        if (it.isSuccessful()) {
                                            viewModel.getBaseInfo()
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        //返回空数据
                        ErrorType.BackServiceError(
                            code = rawResponse.code, message = "响应体为空"
                        ).buildResult(
                        ).let {
                            if (it.isSuccessful()) {
                                viewModel.getBaseInfo()
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any failure while streaming, such as an I/O error or a failed file write, is
                    // reported as BackFormatError.
                    if (isDebug()) e.printStackTrace()
                    if (ErrorType.BackFormatError.buildResult(
                            _e = e).isSuccessful()) {
                        viewModel.getBaseInfo()
                    }
                } finally {
                    // Runs on every path through the try, including the oversize return, so the
                    // body is always released.
                    responseBody.close()
                }
            } else if (ErrorType.ERROR().buildResult(
                    _e = IllegalArgumentException("定义返回数据类型不支持"),).isSuccessful()) {
                viewModel.getBaseInfo()
            }
        }
        else -> {
            // Replies that are neither a String nor a retrofit Response are reported as an
            // unsupported return type.
            if (ErrorType.ERROR().buildResult(
                    _e = IllegalArgumentException("定义返回数据类型不支持"),).isSuccessful()) {
                viewModel.getBaseInfo()
            }
        }
    }
}
