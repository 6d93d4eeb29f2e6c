/*
 * Asks the repository for hospital info for a mobile number and turns whatever comes back into an
 * XResult of AppInitConfig. Only a successful result holding a non-empty list is posted to
 * mobileInfo. The raw answer can take three forms. A JSON String is checked for size and then
 * parsed. A Retrofit Response with a ResponseBody is either written to the given file or read into
 * memory up to 30 MB. Any other object is treated as an unsupported type. Each outcome ends the
 * same way: if the base URL currently equals the cloud URL, initBaseUrl("") resets it, and only
 * then is anything posted.
 */
package com.tortalix.libmmcpcommon.model

import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.state.isSuccessful
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpcommon.bean.AppInitConfig
import com.tortalix.libmmcpcommon.repository.AppRepository
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf
import okhttp3.ResponseBody
import retrofit2.Response
import com.google.gson.JsonParser

/**
 * The suppression covers the unchecked casts of Gson output and of result data to
 * List<AppInitConfig>.
 */
@Suppress("UNCHECKED_CAST")
suspend fun CloudViewModel.requestMobileInfo(
    model: IViewModel,
    isInterceptor: Boolean,
    file: File?,
    appRepository: AppRepository,
    mobile: String
) {
    // The value is typed Any? because the repository call may return a String, a Retrofit Response
    // or some other object, and each case is handled by the when below.
    val originalResponse: Any? = try {
        appRepository.cloudGetHospitalInfo(mobile)
    } catch (e: Exception) {
        // Any exception from the network call is printed only when the model reports debug mode,
        // and is then turned into an HttpError result.
        if (model.isDebug()) e.printStackTrace()
        // The error result goes through the same tail as every other branch: reset the base URL,
        // then post only if the result is successful and holds a non-empty list.
        ErrorType.HttpError().buildResult<List<AppInitConfig>>(error = e)
            .let { result ->
                if (appRepository.baseUrl == appRepository.cloudUrl) appRepository.initBaseUrl("")
                if (result.isSuccessful()) {
                    result.data?.let { list: List<AppInitConfig> ->
                        if (list.isNotEmpty()) mobileInfo.postSuccess(list)
                    }
                }
            }
        // This returns from requestMobileInfo itself, so the when below never runs after the call
        // has thrown.
        return
    }
    // A null response ends the function with no result, no base URL reset and no post.
    originalResponse ?: return
    when (originalResponse) {
        is String -> originalResponse.let { backData ->
            (if (backData.isBlank()) ErrorType.BackFormatError.buildResult<List<AppInitConfig>>(
                errraw = backData,
                error = IllegalArgumentException("返回数据为空")
            )
            else if (backData.isMemoryOutBigData) {
                // Text flagged by isMemoryOutBigData is rejected before the isBigData test is
                // reached, so the order of these two checks matters.
                ErrorType.ERROR(errMsgHigh = "数据过大无法解析").buildResult<List<AppInitConfig>>(
                    error = IllegalStateException("服务端返回数据过大！")
                )
            } else if (backData.isBigData) {
                // Large text that can still be handled is passed through as SUCCESS with null
                // data, the raw text and a bigData marker in errMsgLow. Because data is null, the
                // tail posts nothing.
                ErrorType.SUCCESS.buildResult<List<AppInitConfig>>(
                    null,
                    backData,
                    errMsgLow = "{\"bigData\":true}"
                )
            } else run parse@{
                // The labelled run lets each catch below return an error result with return@parse.
                // That result still flows into the shared let after the if chain.
                val apiDebug = libMMCPApiIsDebug
                val jsonObject: JsonObject
                val xResponse: XBaseResponse<Nothing?>
                try {
                    // Gson's parseString throws JsonParseException on malformed text. asJsonObject
                    // throws IllegalStateException when the top level is not an object, for
                    // example "[1,2]". Both are caught below.
                    jsonObject = JsonParser.parseString(backData).asJsonObject
                    val jsonCode = jsonObject.get("code")
                    // A missing or non-primitive code becomes -1, which later fails the code == 0
                    // test. A non-numeric primitive such as "ok" makes asInt throw
                    // NumberFormatException.
                    val code = if (jsonCode != null && jsonCode.isJsonPrimitive) jsonCode.asInt else -1
                    // A message that is not a primitive, such as an object or an array, is treated
                    // as absent and becomes null.
                    val message = jsonObject.get("message")?.let { messageEl ->
                        if (messageEl.isJsonPrimitive) messageEl.asString else null
                    }
                    // The success flag defaults to false when it is missing or not a primitive. It
                    // is stored in the envelope but is not consulted by the code == 0 test below.
                    val success = jsonObject.get("success")?.let { successEl ->
                        if (successEl.isJsonPrimitive) successEl.asBoolean else false
                    } ?: false
                    // extra is kept as a string and passed as errMsgLow into every result built
                    // from this envelope.
                    val extra = jsonObject.get("extra")?.let { extraEl ->
                        if (extraEl.isJsonPrimitive) extraEl.asString else null
                    }
                    // The envelope holds only metadata. The data field is read again from
                    // jsonObject, and only when code is 0.
                    xResponse = XBaseResponse<Nothing?>(message, code, null, success, extra)
                } catch (e: JsonParseException) {
                    // The debug flag read above controls stack-trace printing in every catch of
                    // this block.
                    if (apiDebug) e.printStackTrace()
                    return@parse ErrorType.BackFormatError.buildResult<List<AppInitConfig>>(
                        errraw = backData,
                        error = e
                    )
                } catch (e: IllegalStateException) {
                    // This error is rewrapped as an IllegalArgumentException that keeps the
                    // original as its cause.
                    if (apiDebug) e.printStackTrace()
                    return@parse ErrorType.BackFormatError.buildResult<List<AppInitConfig>>(
                        errraw = backData,
                        error = IllegalArgumentException("返回数据不是JSON对象", e)
                    )
                } catch (e: NumberFormatException) {
                    // This catches the NumberFormatException thrown by asInt when code is a
                    // non-numeric primitive.
                    if (apiDebug) e.printStackTrace()
                    return@parse ErrorType.BackFormatError.buildResult<List<AppInitConfig>>(
                        errraw = backData,
                        error = e
                    )
                }
                // Only code 0 counts as success. Any other value, including the -1 used for a
                // missing code, goes to the error branch.
                if (xResponse.code == 0) {
                    try {
                        // Gson converts the data element using the reflected List<AppInitConfig>
                        // type. A missing data field gives null, so a SUCCESS result with null
                        // data is built and nothing is posted.
                        val dObj = xbaseGson.fromJson<Any?>(
                            jsonObject.get("data"),
                            typeOf<List<AppInitConfig>>().javaType
                        ) as List<AppInitConfig>?
                        ErrorType.SUCCESS.buildResult<List<AppInitConfig>>(
                            dObj,
                            backData,
                            errMsgLow = xResponse.extra
                        )
                    } catch (e: JsonParseException) {
                        // A data field that is malformed or of the wrong shape yields
                        // ParseBackError, which keeps it apart from envelope problems, reported as
                        // BackFormatError.
                        if (apiDebug) e.printStackTrace()
                        ErrorType.ParseBackError.buildResult<List<AppInitConfig>>(
                            errraw = backData,
                            error = e,
                            errMsgLow = xResponse.extra
                        )
                    } catch (e: IllegalStateException) {
                        // An IllegalStateException here means the JSON shape did not match a list
                        // of AppInitConfig. It is wrapped with the original as its cause.
                        if (apiDebug) e.printStackTrace()
                        ErrorType.ParseBackError.buildResult<List<AppInitConfig>>(
                            errraw = backData,
                            error = IllegalArgumentException("data结构解析失败", e),
                            errMsgLow = xResponse.extra
                        )
                    }
                } else {
                    // errResult stays null unless the fail interceptor supplies an ErrorType. In
                    // that case the default service error below is skipped.
                    var errResult: XResult<List<AppInitConfig>>? = null
                    if (isInterceptor) {
                        // The interceptor is consulted only when isInterceptor is true and
                        // HttpConfig.failInterceptorCall is set. It receives the parsed envelope.
                        val failInterceptorCall = HttpConfig.failInterceptorCall
                        val errorType: ErrorType? = failInterceptorCall?.invoke(xResponse)
                        if (errorType != null) {
                            errResult = errorType.buildResult<List<AppInitConfig>>(
                                errraw = backData,
                                errMsgLow = xResponse.extra
                            )
                        }
                    }
                    // The default keeps the server code. The server message is used unless it is
                    // null or the code is 10000; then the fixed support text is used. For example,
                    // code 401 with message "x" keeps "x", while code 10000 always gets the fixed
                    // text.
                    errResult ?: ErrorType.BackServiceError(
                        xResponse.code,
                        if (xResponse.code != 10000) xResponse.message
                            ?: "服务异常，请联系技术支持" else "服务异常，请联系技术支持"
                    ).buildResult<List<AppInitConfig>>(
                        errraw = backData, errMsgLow = xResponse.extra
                    )
                }
            }).let { errResult ->
                if (appRepository.baseUrl == appRepository.cloudUrl) appRepository.initBaseUrl("")
                // The String branch resets the base URL before this check, whatever the parse
                // outcome.
                if (errResult.isSuccessful()) {
                    errResult.data?.let { list ->
                        if (list.isNotEmpty()) mobileInfo.postSuccess(list)
                    }
                }
            }
        }
        is Response<*> -> originalResponse.let { response ->
            if (response.body() is ResponseBody) {
                // The finally block closes the body on every path through this try, including the
                // early return when the 30 MB limit is exceeded.
                try {
                    val body = response.body() as ResponseBody?
                    if (body == null) {
                        // The HTTP status code is kept together with a fixed empty-body message.
                        ErrorType.BackServiceError(response.code(), "响应体为空")
                            .buildResult<List<AppInitConfig>>()
                            .let { errResult ->
                                if (appRepository.baseUrl == appRepository.cloudUrl) appRepository.initBaseUrl("")
                                if (errResult.isSuccessful()) {
                                    errResult.data?.let { list ->
                                        if (list.isNotEmpty()) mobileInfo.postSuccess(list)
                                    }
                                }
                            }
                    } else if (file != null) {
                        //返回文件
                        val byteStream: InputStream = body.byteStream()
                        // This 8 KB buffer copies the body to the file chunk by chunk.
                        val buffer = ByteArray(8 * 1024)
                        // Missing parent directories are created first; the boolean that mkdirs
                        // returns is ignored.
                        file.parentFile?.mkdirs()
                        // use closes the output stream even if a read or write throws. Such
                        // exceptions reach the catch at the end of this try.
                        FileOutputStream(file).use { output ->
                            var count: Int
                            while (byteStream.read(buffer).also { count = it } != -1) {
                                output.write(buffer, 0, count)
                            }
                        }
                        // The body is written to the file before the HTTP status is checked. On a
                        // non-2xx status the file is deleted again.
                        if (response.isSuccessful) {
                            // The SUCCESS result wraps the File object itself.
                            ErrorType.SUCCESS.buildResult(file)
                                .let { errResult ->
                                    if (appRepository.baseUrl == appRepository.cloudUrl) appRepository.initBaseUrl("")
                                    if (errResult.isSuccessful()) {
                                        (errResult.data as? List<AppInitConfig>)?.let { list ->
                                            if (list.isNotEmpty()) mobileInfo.postSuccess(list)
                                        }
                                    }
                                }
                        } else {
                            file.delete()
                            // The HTTP status code and reason phrase form the error. An empty
                            // reason is replaced with fixed text.
                            val code = response.code()
                            code.let { c ->
                                response.message().let { s ->
                                    val errMsg = if (s.isNullOrEmpty()) "服务数据返回异常" else s
                                    ErrorType.BackServiceError(
                                        c,
                                        errMsg
                                    ).buildResult<List<AppInitConfig>>()
                                        .let { errResult ->
                                            if (appRepository.baseUrl == appRepository.cloudUrl) appRepository.initBaseUrl("")
                                            if (errResult.isSuccessful()) {
                                                errResult.data?.let { list ->
                                                    if (list.isNotEmpty()) mobileInfo.postSuccess(list)
                                                }
                                            }
                                        }
                                }
                            }
                        }
                    } else {
                        //返回流 限制最大为30M
                        val byteStream: InputStream = body.byteStream()
                        val buffer = ByteArray(8 * 1024)
                        // The limit is 31,457,280 bytes. contentLength is -1 when the length is
                        // unknown, which passes this check, so for such bodies the running total
                        // in the loop enforces the cap.
                        if (body.contentLength() <= 30 * 1024 * 1024) {
                            val baos = ByteArrayOutputStream()
                            var count: Int
                            var totalSize: Long = 0
                            while (byteStream.read(buffer).also { count = it } != -1) {
                                totalSize += count
                                // For example, a body of 31,457,281 bytes trips this check on its
                                // last chunk. return leaves the function, and the finally block
                                // still closes the body.
                                if (totalSize > 30 * 1024 * 1024) {
                                    //超过30M了
                                    ErrorType.ERROR().buildResult<List<AppInitConfig>>(
                                        error = IllegalStateException("字节流过大")
                                    ).let { errResult ->
                                        if (appRepository.baseUrl == appRepository.cloudUrl) appRepository.initBaseUrl("")
                                        if (errResult.isSuccessful()) {
                                            errResult.data?.let { list ->
                                                if (list.isNotEmpty()) mobileInfo.postSuccess(list)
                                            }
                                        }
                                    }
                                    return
                                }
                                // Each chunk is written only after the size check, so the buffer
                                // never holds more than the limit.
                                baos.write(buffer, 0, count)
                            }
                            if (response.isSuccessful) {
                                // The SUCCESS result wraps the buffered bytes.
                                ErrorType.SUCCESS.buildResult(baos.toByteArray())
                                    .let { errResult ->
                                        if (appRepository.baseUrl == appRepository.cloudUrl) appRepository.initBaseUrl("")
                                        if (errResult.isSuccessful()) {
                                            (errResult.data as? List<AppInitConfig>)?.let { list ->
                                                if (list.isNotEmpty()) mobileInfo.postSuccess(list)
                                            }
                                        }
                                    }
                            } else {
                                // The reason phrase is used when present; otherwise fixed text is
                                // used.
                                val code = response.code()
                                code.let { c ->
                                    response.message().let { s ->
                                        val errMsg = if (s.isNullOrEmpty()) "服务数据返回异常" else s
                                        ErrorType.BackServiceError(
                                            c,
                                            errMsg
                                        ).buildResult<List<AppInitConfig>>()
                                            .let { errResult ->
                                                if (appRepository.baseUrl == appRepository.cloudUrl) appRepository.initBaseUrl("")
                                                if (errResult.isSuccessful()) {
                                                    errResult.data?.let { list ->
                                                        if (list.isNotEmpty()) mobileInfo.postSuccess(list)
                                                    }
                                                }
                                            }
                                    }
                                }
                            }
                        } else {
                            //超过30M了 这里是该请求的字节流过大了 超过30M
                            ErrorType.ERROR().buildResult<List<AppInitConfig>>(
                                error = IllegalStateException("字节流过大")
                            ).let { errResult ->
                                if (appRepository.baseUrl == appRepository.cloudUrl) appRepository.initBaseUrl("")
                                if (errResult.isSuccessful()) {
                                    errResult.data?.let { list ->
                                        if (list.isNotEmpty()) mobileInfo.postSuccess(list)
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any exception while reading or writing the body, including I/O errors,
                    // becomes a BackFormatError.
                    if (model.isDebug()) e.printStackTrace()
                    ErrorType.BackFormatError.buildResult<List<AppInitConfig>>(
                        error = e
                    ).let { errResult ->
                        if (appRepository.baseUrl == appRepository.cloudUrl) appRepository.initBaseUrl("")
                        if (errResult.isSuccessful()) {
                            errResult.data?.let { list ->
                                if (list.isNotEmpty()) mobileInfo.postSuccess(list)
                            }
                        }
                    }
                } finally {
                    (response.body() as ResponseBody?)?.close()
                }
            } else {
                // This branch is reached when body() is not a ResponseBody, such as a body a
                // converter turned into a typed object or a null body, since null fails the is
                // check.
                ErrorType.ERROR().buildResult<List<AppInitConfig>>(
                    error = IllegalArgumentException("定义返回数据类型不支持")
                )
                    .let { errResult ->
                        if (appRepository.baseUrl == appRepository.cloudUrl) appRepository.initBaseUrl("")
                        if (errResult.isSuccessful()) {
                            errResult.data?.let { list ->
                                if (list.isNotEmpty()) mobileInfo.postSuccess(list)
                            }
                        }
                    }
            }
        }
        else -> ErrorType.ERROR().buildResult<List<AppInitConfig>>(
            error = IllegalArgumentException("定义返回数据类型不支持")
        )
            .let { errResult ->
                if (appRepository.baseUrl == appRepository.cloudUrl) appRepository.initBaseUrl("")
                // This covers return values that are neither a String nor a Response. It ends
                // through the same base URL reset and post check as the other branches.
                if (errResult.isSuccessful()) {
                    errResult.data?.let { list ->
                        if (list.isNotEmpty()) mobileInfo.postSuccess(list)
                    }
                }
            }
    }
}
