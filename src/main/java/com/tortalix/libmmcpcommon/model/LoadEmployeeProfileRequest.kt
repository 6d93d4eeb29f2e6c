/*
 * Fetches the current employee's profile detail through the repository and posts exactly one
 * result state to profileState, or nothing when the call returns null. A String reply is screened
 * for blank or oversized content, then parsed as a JSON envelope whose code decides between
 * decoding the data field into EmpProfileDetailBean and building a service error, optionally
 * replaced through HttpConfig.failInterceptorCall. A retrofit Response reply is treated as a raw
 * byte download, kept in memory up to 30 MB when filePath is null or streamed into filePath
 * otherwise. Any other reply type becomes an unsupported-type error.
 */
package com.tortalix.libmmcpcommon.model

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.state.ErrorType.BackFormatError
import com.tortalix.libbase.base.state.ErrorType.BackServiceError
import com.tortalix.libbase.base.state.ErrorType.ERROR
import com.tortalix.libbase.base.state.ErrorType.HttpError
import com.tortalix.libbase.base.state.ErrorType.ParseBackError
import com.tortalix.libbase.base.state.ErrorType.SUCCESS
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpcommon.bean.EmpProfileDetailBean
import com.google.gson.JsonParser

import java.io.ByteArrayOutputStream
import java.io.File

import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf

import okhttp3.ResponseBody

/**
 * Declared as an extension on ProfileViewModel so it reaches repository and profileState directly;
 * the employee id is passed through nullTOEmpty when workInfo, data, employee or empId is missing.
 */
internal suspend fun ProfileViewModel.requestEmployeeProfile(model: IViewModel, isInterceptor: Boolean, filePath: File?) {
    val value = try {
        repository.getEmpProfileDetail(repository.workInfo?.data?.employee?.empId.nullTOEmpty())
    } catch (e: Exception) {
        if (model.isDebug) e.printStackTrace()
        // A thrown request error is posted as HttpError and ends the function, whereas a null
        // reply returns without posting anything.
        profileState.post(HttpError().buildResult(exception = e))
        return
    } ?: return
    profileState.post(when (value) {
        is String -> if (value.isBlank()) BackFormatError.buildResult(Response = value, exception = IllegalArgumentException("返回数据为空")) else if (isMemoryOutBigData(value)) ERROR(message = "数据过大无法解析").buildResult(exception = IllegalStateException("服务端返回数据过大！")) else if (isBigData(value)) SUCCESS.buildResult(null, value, extra = "{\"bigData\":true}") else run run_parse@{
            lateinit var baseResponse: XBaseResponse
            lateinit var jsonObject: JsonObject
            val isDebug = libMMCPApiIsDebug
            try {
                // asJsonObject throws IllegalStateException for valid JSON that is not an object,
                // such as a top-level array, which is caught below; a non-numeric code surfaces as
                // NumberFormatException.
                jsonObject = JsonParser.parseString(value).asJsonObject
                // only primitive values are taken from the envelope fields
                baseResponse = jsonObject.run {
                    // Missing or non-primitive fields take defaults (code -1, success false,
                    // message and extra null), so an envelope without code is treated as a
                    // failure.
                    XBaseResponse((get("message") as? JsonPrimitive)?.asString,
                        (get("code") as? JsonPrimitive)?.asInt ?: -1,
                        null,
                        (get("success") as? JsonPrimitive)?.asBoolean ?: false,
                        (get("extra") as? JsonPrimitive)?.asString)
                }
            } catch (e: JsonSyntaxException) {
                if (isDebug) e.printStackTrace()
                return@run_parse BackFormatError.buildResult(Response = value, exception = e)
            } catch (e: IllegalStateException) {
                if (isDebug) e.printStackTrace()
                return@run_parse BackFormatError.buildResult(Response = value, exception = IllegalArgumentException("返回数据不是JSON对象", e))
            } catch (e: NumberFormatException) {
                if (isDebug) e.printStackTrace()
                return@run_parse BackFormatError.buildResult(Response = value, exception = e)
            }
            // Only code 0 counts as success; the success flag is not consulted.
            if (baseResponse.code == 0) {
                try {
                    val jsonElement = jsonObject.get("data")
                    val bean: EmpProfileDetailBean? = if (EmpProfileDetailBean::class.java.equals(String::class.java)) {
                        when (jsonElement) {
                            null -> null
                            is JsonPrimitive -> jsonElement.asString as EmpProfileDetailBean
                            else -> jsonElement.toString() as EmpProfileDetailBean
                        }
                    } else if (EmpProfileDetailBean::class.java.equals(List::class.java)) {
                        xbaseGson.fromJson<Any>(jsonElement, typeOf<EmpProfileDetailBean>().javaType) as EmpProfileDetailBean
                    } else {
                        // The data object is decoded with the shared xbaseGson; a missing or
                        // JSON-null data field yields a null bean that is still reported as
                        // SUCCESS.
                        xbaseGson.fromJson(jsonElement, EmpProfileDetailBean::class.java)
                    }
                    SUCCESS.buildResult(bean, value, extra = baseResponse.extra)
                } catch (e: JsonSyntaxException) {
                    if (isDebug) e.printStackTrace()
                    // Decode failures keep the envelope's extra so callers still see it next to
                    // the raw response.
                    ParseBackError.buildResult(Response = value, exception = e, extra = baseResponse.extra)
                } catch (e: IllegalStateException) {
                    if (isDebug) e.printStackTrace()
                    ParseBackError.buildResult(Response = value, exception = IllegalArgumentException("data结构解析失败", e), extra = baseResponse.extra)
                }
            } else {
                // The interceptor is consulted only when isInterceptor is true and the hook is
                // set; a non-null error type it returns replaces the default service error.
                if (isInterceptor) {
                    HttpConfig.failInterceptorCall?.invoke(baseResponse)?.let {
                        return@run_parse it.buildResult(Response = value, extra = baseResponse.extra)
                    }
                }
                // Code 10000 always gets the generic message and ignores the server's text; other
                // codes use the server message, falling back to the same generic text when it is
                // null.
                BackServiceError(baseResponse.code, if (baseResponse.code != 10000) baseResponse.message ?: "服务异常，请联系技术支持" else "服务异常，请联系技术支持").buildResult(Response = value, extra = baseResponse.extra)
            }
        }
        is retrofit2.Response<*> -> {
            // The payload is body() on success or errorBody() otherwise, so a failed call's error
            // body is also read and size-checked.
            val response = value.raw()
            val responseBody = value.body() ?: value.errorBody()
            // Only an okhttp ResponseBody is handled; other body types fall through to the
            // unsupported-type error.
            if (responseBody is ResponseBody) {
                try {
                    val body: ResponseBody? = responseBody
                    val result = if (body == null) {
                        BackServiceError(response.code, "响应体为空").buildResult()
                    } else {
                        val byteStream = body.byteStream()
                        val byteArray = ByteArray(8 * 1024)
                        val errorMessage = "服务数据返回异常"
                        // in-memory downloads are limited to 30 MB
                        if (filePath == null) {
                            // contentLength is -1 when unknown, so the loop also counts bytes and
                            // stops once the running total passes 30 MB, that is 31457280 bytes.
                            if (body.contentLength() > 30L * 1024 * 1024) ERROR().buildResult(exception = IllegalStateException("字节流过大")) else ByteArrayOutputStream().use os@{ bao ->
                                var total = 0L
                                while (true) {
                                    val read = byteStream.read(byteArray)
                                    if (read == -1) break
                                    total += read
                                    if (total > 30L * 1024 * 1024) return@os ERROR().buildResult(exception = IllegalStateException("字节流过大"))
                                    bao.write(byteArray, 0, read)
                                }
                                // The body is read fully before the status is checked; a non-2xx
                                // response gives a BackServiceError with the HTTP message, or the
                                // default text when that message is empty.
                                return@os if (response.isSuccessful) SUCCESS.buildResult(Data = bao.toByteArray()) else BackServiceError(response.code, response.message.ifEmpty { errorMessage }).buildResult()
                            }
                        } else {
                            // Parent directories are created first; the body is written with no
                            // size limit, overwriting any existing file.
                            filePath.apply { parentFile?.mkdirs() }.outputStream().use { output ->
                                while (true) {
                                    val read = byteStream.read(byteArray)
                                    if (read == -1) break
                                    output.write(byteArray, 0, read)
                                }
                            }
                            if (response.isSuccessful) SUCCESS.buildResult(Data = filePath) else {
                                // On an HTTP failure the file already holds the error body, so it
                                // is deleted before the error is reported.
                                filePath.delete()
                                BackServiceError(response.code, response.message.ifEmpty { errorMessage }).buildResult()
                            }
                        }
                    }
                    // Posting here and returning still runs the finally block; a caught
                    // exception's result instead becomes the when value for the outer post.
                    profileState.post(result)
                    return
                } catch (e: Exception) {
                    if (model.isDebug) e.printStackTrace()
                    BackFormatError.buildResult(exception = e)
                } finally {
                    // Closes the body on every exit from the try, including the early return.
                    responseBody.close()
                }
            } else ERROR().buildResult(exception = IllegalArgumentException("定义返回数据类型不支持"))
        }
        else -> ERROR().buildResult(exception = IllegalArgumentException("定义返回数据类型不支持"))
    })
}
