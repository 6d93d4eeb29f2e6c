/*
 * Sends the CA2 login request for an employee number and turns whatever the repository returns
 * into an XResult<CA2Bean> posted to calogin2State. loginByCA2Request calls the suspend
 * requestCalogin2, which builds the request body and calls appRepository.calogin2. The reply then
 * goes to the non-suspend overload, which handles a String, a Retrofit Response, or any other
 * type. A Response is either buffered in memory or streamed into the given file, and on HTTP
 * success its text goes back into the same overload as a String. Results reach calogin2State
 * through postCalogin2Result, either here at the end or from inside the overload for a failed or
 * empty Response.
 */
package com.tortalix.mmcp.module.login.model

import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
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
import com.tortalix.libmmcpcommon.bean.CA2Bean
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import com.google.gson.JsonParser
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf
import okhttp3.ResponseBody
import retrofit2.Response

internal suspend fun LoginViewModel.loginByCA2Request(
    model: IViewModel,
    isInterceptor: Boolean,
    file: File?,
    empNo:String
) {
    // With empNo as the fourth argument, overload resolution picks the suspend variant that
    // performs the network call, not the one that parses a reply.
    val xResult: XResult<CA2Bean>? = requestCalogin2(model,isInterceptor,file,empNo)
    // A null result means nothing is left to post, so skipping here keeps calogin2State from
    // receiving two results for one request.
    if (xResult ==null) return
    postCalogin2Result(xResult)
}

// 把结果分发到 calogin2State
private fun LoginViewModel.postCalogin2Result(xResult: XResult<CA2Bean>) {
    when (xResult) {
        is XResult.FAIL -> {
            // Every failure kind (HttpError, BackFormatError, ParseBackError, BackServiceError,
            // ERROR) ends up on this one path.
            calogin2State.postFail(xResult)
        }

        is XResult.SUCCESS -> {
            // A SUCCESS without data is re-dispatched as a BackFormatError. For example, a code 0
            // reply whose "data" key is missing gives null from Gson's fromJson, and the user sees
            // a format failure, not success. The recursion goes one level deep at most, because
            // the rebuilt result takes the FAIL branch.
            val responseData = xResult.data
                ?: return postCalogin2Result(
                    ErrorType.BackFormatError.buildResult<CA2Bean>(
                        exception = IllegalStateException("返回数据为空")
                    )
                )
            calogin2State.postSuccess(responseData)
        }
    }
}


// 返回 null 表示无需再分发（无响应，或响应体结果已在内部分发）
@Suppress("UNCHECKED_CAST")
private suspend inline fun LoginViewModel.requestCalogin2(
    model: IViewModel,
    isInterceptor: Boolean,
    file: File?,
    empNo:String
): XResult<CA2Bean>? {
    // Transport exceptions are caught and returned as an HttpError result, so this function never
    // throws them to the caller.
    val repository = appRepository
    // 1) 发起请求
    val apiResponse: Any? = try {
        // The body is a JSON object with a single key, for example {"empNo":"E001"} for empNo
        // "E001".
        val json = mapOf("empNo" to empNo).toJson()
        repository.calogin2(json)
    } catch (t: Exception) {
        if (model.isDebug) t.printStackTrace()
        return ErrorType.HttpError().buildResult<CA2Bean>(exception = t)
    }
    if (apiResponse == null)
        return null
    return requestCalogin2(apiResponse, model, isInterceptor, file)
}

// A raw reply read in full comes back here as its text, so it is parsed as the String reply.
private fun LoginViewModel.requestCalogin2(
    apiResponse: Any,
    model: IViewModel,
    isInterceptor: Boolean,
    file: File?
): XResult<CA2Bean>? {
    // Branches on the runtime type, since the repository result is typed Any?. A String is parsed
    // as the JSON envelope, a Response is read first, and anything else is rejected.
    when (apiResponse) {
        //字符串
        is String -> {
            // A blank string is rejected before the size checks, so an empty reply is reported as
            // a format error, not as big data.
            if (apiResponse.isBlank()) {
                return ErrorType.BackFormatError.buildResult<CA2Bean>(
                    origin = apiResponse,
                    exception = IllegalArgumentException("返回数据为空")
                )
            }
            //内存不足无法解析
            if (apiResponse.isMemoryOutBigData()) {
                // The out-of-memory check runs before the big-data check, so a reply that meets
                // both conditions becomes an error and is never returned as an unparsed success.
                return ErrorType.ERROR(msg = "数据过大无法解析").buildResult<CA2Bean>(
                    exception = IllegalStateException("服务端返回数据过大！")
                )
            }
            //无法解析的大数据
            if (apiResponse.isBigData()) {
                // A big reply is not parsed: it returns success with null data and the raw text in
                // origin, marked by the bigData extra.
                return ErrorType.SUCCESS.buildResult<CA2Bean>(
                    null,
                    origin = apiResponse,
                    extra = "{\"bigData\":true}"
                )
            }
            // 2）解析返回格式是否符合规范
            val errDebug = libMMCPApiIsDebug
            // json is declared outside the try so it can be used in step 4. Each catch returns, so
            // it is always assigned once execution gets past the try.
            val json: JsonObject
            val responseResp = try {
                // Gson throws JsonParseException for malformed text and IllegalStateException when
                // the root is not an object, for example the array "[1]". A non-numeric "code"
                // makes asInt throw NumberFormatException. A missing or non-primitive "code"
                // defaults to -1, and a missing "success" defaults to false.
                json = JsonParser.parseString(apiResponse).asJsonObject
                // 3）判断调用接口是否成功
                XBaseResponse(
                    json["message"]?.takeIf { it.isJsonPrimitive }?.asString,
                    json["code"]?.takeIf { it.isJsonPrimitive }?.asInt ?: -1,
                    null,
                    success = json["success"]?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false,
                    extra = json["extra"]?.takeIf { it.isJsonPrimitive }?.asString,
                )
            } catch (t: JsonParseException) {
                if (errDebug) t.printStackTrace()
                return ErrorType.BackFormatError.buildResult<CA2Bean>(
                    origin = apiResponse,
                    exception = t
                )
            } catch (t: IllegalStateException) {
                if (errDebug) t.printStackTrace()
                return ErrorType.BackFormatError.buildResult<CA2Bean>(
                    origin = apiResponse,
                    exception = IllegalArgumentException("返回数据不是JSON对象", t)
                )
            } catch (t: NumberFormatException) {
                if (errDebug) t.printStackTrace()
                return ErrorType.BackFormatError.buildResult<CA2Bean>(
                    origin = apiResponse,
                    exception = t
                )
            }

            // 4）判断是否解析正常，不正常就特殊判断返回预设错误消息
            if (responseResp.code == 0) {
                try {
                    val name_data = json["data"]
                    // The target class selects how "data" is decoded: as raw text, through the
                    // full generic type from typeOf, or through Gson with the plain class.
                    val data = if (CA2Bean::class.java == String::class.java) {//目标格式是String
                        when (name_data) {
                            null -> null
                            is JsonPrimitive -> name_data.asString as CA2Bean
                            else -> name_data.toString() as CA2Bean
                        }
                    } else if (CA2Bean::class.java == List::class.java) {//目标格式是List
                        val typeData = typeOf<CA2Bean>().javaType
                        xbaseGson.fromJson<Any>(name_data, typeData) as CA2Bean
                    } else {//其他目标格式
                        xbaseGson.fromJson(name_data, CA2Bean::class.java)
                    }
                    return ErrorType.SUCCESS.buildResult<CA2Bean>(
                        data,
                        origin = apiResponse,
                        extra = responseResp.extra
                    )
                } catch (t: JsonParseException) {
                    if (errDebug) t.printStackTrace()

                    // ParseBackError marks a valid envelope whose data did not fit CA2Bean. This
                    // differs from the BackFormatError used when the envelope itself is malformed.
                    return ErrorType.ParseBackError.buildResult<CA2Bean>(
                        origin = apiResponse,
                        exception = t,
                        extra = responseResp.extra
                    )
                } catch (t: IllegalStateException) {
                    if (errDebug) t.printStackTrace()
                    return ErrorType.ParseBackError.buildResult<CA2Bean>(
                        origin = apiResponse,
                        exception = IllegalArgumentException(
                            "data结构解析失败",
                            t
                        ), extra = responseResp.extra
                    )
                }
            } else {//失败拦截器处理
                // The global interceptor is only asked when isInterceptor is true and
                // HttpConfig.failInterceptorCall is set. A non-null answer replaces the server
                // error entirely.
                val isInterceptorSuccess =
                    if (isInterceptor) HttpConfig.failInterceptorCall?.invoke(responseResp) else null
                //拦截器处理了，作为业务处理
                if (isInterceptorSuccess != null) {
                    return isInterceptorSuccess.buildResult<CA2Bean>(
                        origin = apiResponse,
                        extra = responseResp.extra
                    )
                }
            }

            // Code 10000 always gets the generic support message, even if the server sent one. A
            // null message does too. For example, code 7 with message "bad" keeps "bad", while
            // code 10000 with "bad" shows "服务异常，请联系技术支持".
            val message =
                responseResp.message?.takeIf { responseResp.code != 10000 }
                    ?: "服务异常，请联系技术支持"
            return ErrorType.BackServiceError(responseResp.code, message)
                .buildResult<CA2Bean>(
                    origin = apiResponse,
                    extra = responseResp.extra
                )

        }

        is Response<*> -> {
            // The check allows a null body as well as a ResponseBody. Only a body of some other
            // converted type is rejected.
            if (apiResponse.body() !is ResponseBody?) {
                return ErrorType.ERROR()
                    .buildResult<CA2Bean>(
                        exception = IllegalArgumentException("定义返回数据类型不支持")
                    )
            }
            try {
                val responseBody = apiResponse.body() as ResponseBody?
                val data: XResult<*> = run {
                    // A missing body becomes a BackServiceError carrying the HTTP status code. It
                    // is posted below like any other failed Response.
                    if (responseBody == null) {
                        return@run ErrorType.BackServiceError(
                            apiResponse.code(),
                            "响应体为空"
                        ).buildResult<CA2Bean>()
                    }
                    val inputStream = responseBody.byteStream()
                    //只支持文件类型和字节流类型
                    val window = 8 * 1024
                    val buffer = ByteArray(window)
                    if (file == null) {
                        // 读取到内存中
                        if (responseBody.contentLength() > 30 * 1024 * 1024)
                            return@run ErrorType.ERROR().buildResult<CA2Bean>(
                                exception = IllegalStateException("字节流过大")
                            )
                        val baos = ByteArrayOutputStream()
                        var count = 0L
                        while (true) {
                            val read = inputStream.read(buffer)
                            if (read == -1)
                                break
                            count += read
                            if (count > 30 * 1024 * 1024) {
                                return@run ErrorType.ERROR().buildResult<CA2Bean>(
                                    exception = IllegalStateException("字节流过大")
                                )
                            }
                            baos.write(buffer, 0, read)
                        }
                        if (apiResponse.isSuccessful)
                            // This plain return exits requestCalogin2 itself, not just the run
                            // block, because run is inline. The parsed String result therefore
                            // bypasses the post below, and the finally block still closes the
                            // body.
                            return requestCalogin2(String(baos.toByteArray(), Charsets.UTF_8), model, isInterceptor, file)
                        else with(apiResponse.message()) {
                            // A non-2xx status yields a BackServiceError with the HTTP code and
                            // reason phrase, or a fallback message when the phrase is empty.
                            ErrorType.BackServiceError(
                                apiResponse.code(),
                                this.ifEmpty { "服务数据返回异常" }
                            ).buildResult<CA2Bean>()
                        }
                    } else {
                        //字节流保存到文件
                        file.parentFile?.mkdirs()
                        // FileOutputStream overwrites any existing file, and use closes the stream
                        // before the file is read back. No size limit applies on this path.
                        FileOutputStream(file).use { fos ->
                            while (true) {
                                val read = inputStream.read(buffer)
                                if (read == -1)
                                    break
                                fos.write(buffer, 0, read)
                            }
                        }

                        if (apiResponse.isSuccessful)
                            // The saved file is read back whole and parsed as the String reply.
                            // The file is kept on this path.
                            return requestCalogin2(file.readText(Charsets.UTF_8), model, isInterceptor, file)
                        else {
                            // On an HTTP failure the downloaded file is deleted before the error
                            // is built.
                            file.delete()
                            with(apiResponse.message()) {
                                ErrorType.BackServiceError(
                                    apiResponse.code(),
                                    this.ifEmpty { "服务数据返回异常" }
                                ).buildResult<CA2Bean>()
                            }
                        }
                    }
                }
                // A failed Response posts its own result and returns null, so the null check in
                // loginByCA2Request skips a second dispatch. A successful one returned its parsed
                // text above.
                postCalogin2Result(data as XResult<CA2Bean>)
                return null
            } catch (e: Exception) {
                if (model.isDebug) e.printStackTrace()
                // Any exception while reading or writing becomes a BackFormatError that is
                // returned, not posted. The finally block still closes the body.
                return ErrorType.BackFormatError.buildResult<CA2Bean>(exception = e)
            } finally {
                (apiResponse.body() as? ResponseBody)?.close()
            }
        }

        else -> {
            // Any other repository return type, such as a converted bean, is reported as
            // unsupported.
            return ErrorType.ERROR()
                .buildResult<CA2Bean>(
                    exception = IllegalArgumentException("定义返回数据类型不支持")
                )
        }
    }
}
