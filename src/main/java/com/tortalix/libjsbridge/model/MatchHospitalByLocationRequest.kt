/*
 * Sends the longitude and latitude as a JSON map through webModel and posts one XResult to
 * matchHospitalByLocationState, except when the call returns null, where nothing is posted. A
 * String reply is parsed as an envelope with code, message, extra and success fields. Only code 0
 * leads to a MatchHospitalBean decoded from the data field, and other codes may go through
 * HttpConfig.failInterceptorCall when isInterceptor is set. A Retrofit Response reply is read as
 * raw bytes, either into memory with a 30 MB ceiling or into the given file. The parse, size and
 * type failures caught here become ErrorType results instead of thrown exceptions.
 */
package com.tortalix.libjsbridge.model

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libjsbridge.bean.MatchHospitalBean
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import okhttp3.ResponseBody
import retrofit2.Response
import com.google.gson.JsonParser

/**
 * isInterceptor only matters for a String reply with a nonzero code, and file only matters for a
 * Response reply, where it decides whether the body goes to disk or to memory.
 */
suspend fun ISpeechDialogModel.matchHospitalByLocationRequest(
    model: IViewModel,
    isInterceptor: Boolean = false,
    file: File? = null,
    longitude:String,
    latitude:String
) {
    // Any exception thrown by the toJson step or the call is posted as HttpError, and the function
    // ends before the null check.
    val response = try {
        webModel.matchHospitalByLocation( mapOf("longitude" to longitude,"latitude" to latitude).toJson())
    } catch (e: Exception) {
        if (model.isDebug()) e.printStackTrace()
        matchHospitalByLocationState.post(
            ErrorType.HttpError().buildResult(cause = e)
        )
        return
    }
    // A null result posts nothing
    if (response == null) return
    matchHospitalByLocationState.post(
       ( response.let {
            // flag records which reply shape was seen so the second when can branch: 0 is a
            // non-blank String and 1 is a Response. Every other case has already returned an error
            // result.
            val flag: Int
            when (it) {
                is String -> {
                    // A blank body is reported as a format error without any parse attempt.
                    if (it.isBlank()) {
                        return@let ErrorType.BackFormatError.buildResult(
                            json = it,
                            cause = IllegalArgumentException("返回数据为空")
                        )
                    }
                    flag = 0
                }

                is Response<*> -> {
                    flag = 1
                }

                else -> {
                    return@let ErrorType.ERROR().buildResult(cause = IllegalArgumentException("定义返回数据类型不支持"))
                }
            }
            when (flag) {
                0 -> {
                    it as String
                    // Both size checks run before JsonParser, so an oversized body is never
                    // parsed. A large but allowed body is returned as SUCCESS with null data, the
                    // raw text as json and the bigData marker in extra.
                    if (it.isMemoryOutBigData) {
                        return@let ErrorType.ERROR(message = "数据过大无法解析").buildResult(
                            cause = IllegalStateException("服务端返回数据过大！")
                        )
                    }
                    if (it.isBigData) {
                        return@let ErrorType.SUCCESS.buildResult(data = null, json = it, extra = """{"bigData":true}""")
                    }
                    val debug = libMMCPApiIsDebug
                    val jsonObject: JsonObject
                    val response = try {
                        var extra: String? = null
                        var message: String? = null
                        var successTemp = false
                        // code starts at -1, so a reply without a numeric code field fails the
                        // code == 0 test below.
                        var code = -1
                        // asJsonObject throws IllegalStateException when the text is valid JSON
                        // but not an object, such as an array. A non-numeric code makes asInt
                        // throw NumberFormatException. Both are mapped to BackFormatError by the
                        // catches below.
                        jsonObject = JsonParser.parseString(it).asJsonObject
                        (jsonObject["code"] as? JsonPrimitive)?.asInt?.let { code = it }
                        (jsonObject["message"] as? JsonPrimitive)?.asString?.let { message = it }
                        (jsonObject["extra"] as? JsonPrimitive)?.asString?.let { extra = it }
                        successTemp =
                            (jsonObject["success"] as? JsonPrimitive)?.asBoolean ?: false
                        XBaseResponse(message, code, null, successTemp, extra)
                    } catch (e: JsonSyntaxException) {
                        if (debug) e.printStackTrace()
                        return@let ErrorType.BackFormatError.buildResult(
                            json = it,
                            cause = e
                        )
                    } catch (e: IllegalStateException) {
                        if (debug) e.printStackTrace()
                        return@let ErrorType.BackFormatError.buildResult(
                            json = it,
                            cause = IllegalArgumentException("返回数据不是JSON对象", e)
                        )
                    } catch (e: NumberFormatException) {
                        if (debug) e.printStackTrace()
                        return@let ErrorType.BackFormatError.buildResult(
                            json = it,
                            cause = e
                        )
                    }
                    // Success is decided by code alone.
                    if (response.code == 0) {
                        return@let try {
                            // A missing data field passes null to fromJson, which Gson returns as
                            // null, so a code 0 reply without data still posts SUCCESS.
                            val dataElement = jsonObject.get(("data"))
                            ErrorType.SUCCESS.buildResult(
                                data = xbaseGson.fromJson(
                                    dataElement,
                                    MatchHospitalBean::class.java
                                ),
                                json = it,
                                extra = response.extra
                            )
                        } catch (e: JsonSyntaxException) {
                            if (debug) e.printStackTrace()
                            ErrorType.ParseBackError.buildResult(
                                json = it,
                                cause = e,
                                extra = response.extra
                            )
                        } catch (e: IllegalStateException) {
                            if (debug) e.printStackTrace()
                            ErrorType.ParseBackError.buildResult(
                                json = it,
                                cause = IllegalArgumentException("data结构解析失败", e),
                                extra = response.extra
                            )
                        }
                    } else {
                        // The interceptor may map the envelope to its own ErrorType. A null return
                        // falls through to the generic BackServiceError.
                        if (isInterceptor) {
                            val type = HttpConfig.failInterceptorCall?.invoke(response)
                            if (type != null) {
                                return@let type.buildResult(json = it, extra = response.extra)
                            }
                        }
                        // Code 10000 always gets the fixed service text. Any other code uses the
                        // server message, or the same fixed text when the message is null. For
                        // example, code 401 with message "expired" gives BackServiceError(401,
                        // "expired").
                        return@let ErrorType.BackServiceError(
                            response.code,
                            if (response.code == 10000) "服务异常，请联系技术支持" else response.message
                                ?: "服务异常，请联系技术支持"
                        ).buildResult(json = it, extra = response.extra)
                    }
                }

                else -> {
                    it as Response<*>
                    // Retrofit leaves body() null for non-2xx responses, so the error body is read
                    // instead, and the HTTP status decides the result only after reading.
                    val rsBody = it.body() ?: it.errorBody()
                    if (rsBody is ResponseBody) {
                        try {
                            val sBusinessUnknown = "服务数据返回异常"
                            val inputStream: InputStream = rsBody.byteStream()
                            var len: Int
                            val bytes = ByteArray(1024 * 8)
                            val bodyResult = run read@{
                                if (file == null) {
                                    // Bodies kept in memory are limited to 30 MB
                                    if (rsBody.contentLength() > 30 * 1024L * 1024) {
                                        return@read ErrorType.ERROR()
                                            .buildResult(cause = IllegalStateException("字节流过大"))
                                    }
                                    var latestSize: Long = 0
                                    val body =
                                        ByteArrayOutputStream()
                                    // Reads in 8 KB chunks. For example, a 40 MB stream fails on
                                    // the 3841st full chunk, when the total first exceeds
                                    // 31,457,280 bytes.
                                    while (inputStream.read(bytes).also { len = it } != -1) {
                                        latestSize += len
                                        if (latestSize > 30 * 1024L * 1024) {
                                            return@read ErrorType.ERROR()
                                                .buildResult(cause = IllegalStateException("字节流过大"))
                                        }
                                        body.write(bytes, 0, len)
                                    }
                                    if (it.raw().isSuccessful) {
                                        return@read ErrorType.SUCCESS
                                            .buildResult(data = body.toByteArray())
                                    } else {
                                        return@read ErrorType.BackServiceError(it.raw().code,
                                            it.raw().message.ifEmpty { sBusinessUnknown }).buildResult()
                                    }
                                } else {
                                    // The file branch has no size limit and writes the whole
                                    // stream even for a failed status. In that case the file is
                                    // deleted afterwards.
                                    file.parentFile?.mkdirs()
                                    FileOutputStream(file).use { fos ->
                                        while (inputStream.read(bytes).also { len = it } != -1) {
                                            fos.write(bytes, 0, len)
                                        }
                                    }
                                    if (it.raw().isSuccessful) {
                                        return@read ErrorType.SUCCESS
                                            .buildResult(data = file)
                                    } else {
                                        file.delete()
                                        return@read ErrorType.BackServiceError(it.raw().code,
                                            it.raw().message.ifEmpty { sBusinessUnknown }).buildResult()
                                    }
                                }
                            }
                            // Posting here and returning skips the outer post, and the finally
                            // block still closes the body.
                            matchHospitalByLocationState.post(bodyResult as XResult<MatchHospitalBean>)
                            return
                        } catch (e: Exception) {
                            // Read or write errors in either branch become BackFormatError, and
                            // finally closes the body on this path too.
                            if (model.isDebug())
                                e.printStackTrace()
                            return@let ErrorType.BackFormatError.buildResult(cause = e)
                        } finally {
                            rsBody.close()
                        }
                    } else {
                        // Reached when neither body is a ResponseBody, including when both are
                        // null.
                        ErrorType.ERROR().buildResult(
                            cause = IllegalArgumentException("定义返回数据类型不支持")
                        )
                    }
                }
            }
        } as XResult<MatchHospitalBean>)
    )
}
