/*
 * Asks the repository for the home-page activity notifications of the current employee and roles,
 * then turns whatever comes back into a result posted to homeActivityState. A String reply is
 * screened for blank and oversized content, read as a JSON envelope, and its data decoded into a
 * list of HomeActivityNotification when the code is 0, or mapped to an error otherwise. A retrofit
 * Response body is streamed either into memory under a size cap or into the given file. Every
 * path, including a failed request, posts a result and returns.
 */
package com.tortalix.mmcp.module.home.model

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpcommon.bean.HomeActivityNotification
import com.google.gson.JsonParser
import retrofit2.Response
import okhttp3.ResponseBody
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf

/**
 * isInterceptor decides whether non-zero envelope codes go through HttpConfig.failInterceptorCall
 * first; filePath is only read in the Response branch, where it chooses file output over an
 * in-memory byte array.
 */
internal suspend inline fun MainViewModel.requestHomeActivityShow(
    model: IViewModel,
    isInterceptor: Boolean = true,
    filePath: File? = null
) {
    // Typed Any? because the repository may hand back a String or a retrofit Response; the catch
    // posts an HttpError and yields null, so the early return below posts nothing more.
    val response: Any? = try {
        // The request body is the JSON of a map whose empNo and roleId values are null whenever
        // workInfo or its nested data is not loaded.
        repository.getHomeActivityShow(
            mapOf(
                "empNo" to repository.workInfo?.data?.employee?.empNo,
                "roleId" to repository.workInfo?.data?.workingRoleIds
            ).toJson()
        )
    } catch (e: Exception) {
        if (model.isDebug()) e.printStackTrace()
        homeActivityState.post(
            ErrorType.HttpError().buildResult(
                throwable = e,
            )
        )
        null
    }
    response ?: return

    when (response) {
        is String -> {
            // Checked first, so whitespace-only replies become BackFormatError instead of a JSON
            // syntax failure.
            if (response.isBlank()) {
                homeActivityState.post(
                    ErrorType.BackFormatError.buildResult(
                        original = response,
                        throwable = IllegalArgumentException("返回数据为空"),
                    )
                )
                return
            }
            // Tested before isBigData, so a reply matching both checks is reported as an error
            // rather than as a bigData success.
            if (response.isMemoryOutBigData()) {
                homeActivityState.post(
                    ErrorType.ERROR(msg = "数据过大无法解析").buildResult(
                        throwable = IllegalStateException("服务端返回数据过大！"),
                    )
                )
                return
            }
            // Big replies skip parsing entirely: SUCCESS carries only the raw string plus the
            // bigData flag in extra, and no decoded list.
            if (response.isBigData()) {
                homeActivityState.post(
                    ErrorType.SUCCESS.buildResult(
                        original = response,
                        extra = "{\"bigData\":true}",
                    )
                )
                return
            }
            val isDebug = libMMCPApiIsDebug
            val jsonObject: JsonObject
            val javaBean: XBaseResponse
            try {
                // asJsonObject throws IllegalStateException when the top level is an array or
                // primitive; that case is rewrapped below with its own message.
                jsonObject = JsonParser.parseString(response).asJsonObject
                // Each field is read only when it is a JSON primitive, so a missing code becomes
                // -1 and a missing success becomes false; data is left null here and decoded after
                // the code check. A non-numeric code such as "abc" makes asInt throw
                // NumberFormatException, handled below.
                javaBean = XBaseResponse(
                    (jsonObject.get("message") as? JsonPrimitive)?.asString,
                    (jsonObject.get("code") as? JsonPrimitive)?.asInt ?: -1,
                    null,
                    (jsonObject.get("success") as? JsonPrimitive)?.asBoolean ?: false,
                    (jsonObject.get("extra") as? JsonPrimitive)?.asString,
                )
            } catch (e: JsonSyntaxException) {
                if (isDebug) e.printStackTrace()
                homeActivityState.post(
                    ErrorType.BackFormatError.buildResult(
                        original = response,
                        throwable = e,
                    )
                )
                return
            } catch (e: IllegalStateException) {
                if (isDebug) e.printStackTrace()
                homeActivityState.post(
                    ErrorType.BackFormatError.buildResult(
                        original = response,
                        throwable = IllegalArgumentException("返回数据不是JSON对象", e),
                    )
                )
                return
            } catch (e: NumberFormatException) {
                if (isDebug) e.printStackTrace()
                homeActivityState.post(
                    ErrorType.BackFormatError.buildResult(
                        original = response,
                        throwable = e,
                    )
                )
                return
            }

            // Only code 0 counts as success; the success flag parsed above plays no part in this
            // choice.
            if (javaBean.code == 0) {
                try {
                    // typeOf keeps the List element type at runtime so Gson builds
                    // HomeActivityNotification items; a missing or JSON null data field yields a
                    // null list, which is still posted as SUCCESS.
                    @Suppress("UNCHECKED_CAST")
                    val data = xbaseGson.fromJson<Any?>(
                        jsonObject.get("data"),
                        typeOf<List<HomeActivityNotification>>().javaType
                    ) as List<HomeActivityNotification>?
                    homeActivityState.post(
                        ErrorType.SUCCESS.buildResult(
                            response = data,
                            original = response,
                            extra = javaBean.extra
                        )
                    )
                } catch (e: JsonSyntaxException) {
                    if (isDebug) {
                        e.printStackTrace()
                    }
                    homeActivityState.post(
                        ErrorType.ParseBackError.buildResult(
                            original = response,
                            throwable = e,
                            extra = javaBean.extra
                        )
                    )
                } catch (e: IllegalStateException) {
                    // The IllegalStateException is wrapped so receivers see that the data section,
                    // not the envelope, failed to parse.
                    if (isDebug) {
                        e.printStackTrace()
                    }
                    homeActivityState.post(
                        ErrorType.ParseBackError.buildResult(
                            original = response,
                            throwable = IllegalArgumentException("data结构解析失败", e),
                            extra = javaBean.extra
                        )
                    )
                }
            } else {
                // A non-null ErrorType from the interceptor replaces the default BackServiceError;
                // a null from it, or isInterceptor false, falls through to the default.
                val error = if (isInterceptor) {
                    HttpConfig.failInterceptorCall?.invoke(javaBean)?.run {
                        buildResult(
                            original = response,
                            extra = javaBean.extra
                        )
                    }
                } else null
                if (error != null) {
                    homeActivityState.post(
                        error
                    )
                } else {
                    // The server code is kept; when message is null the generic text is used, so
                    // code 401 with no message shows the generic text.
                    homeActivityState.post(
                        ErrorType.BackServiceError(
                            code = javaBean.code,
                            // code 10000 always shows the generic message
                            msg = when (javaBean.code) {
                                10000 -> "服务异常，请联系技术支持"
                                else -> javaBean.message ?: "服务异常，请联系技术支持"
                            }
                        ).buildResult(
                            original = response,
                            extra = javaBean.extra
                        )
                    )
                }
            }
            return
        }
        is Response<*> -> {
            val raw = response.raw()
            // errorBody is used when body is null on a non-2xx reply, so error content is still
            // read; success is decided later from raw.isSuccessful.
            val body = response.body() ?: response.errorBody()
            // Covers both a null body and a body of another declared type.
            if (body !is ResponseBody) {
                homeActivityState.post(
                    ErrorType.ERROR().buildResult(
                        throwable = IllegalArgumentException("定义返回数据类型不支持")
                    )
                )
                return
            }
            try {
                val stream = body.byteStream()
                val buffer = ByteArray(8192)
                val serviceErrorMsg = "服务数据返回异常"
                val info = if (filePath == null) {
                    // in-memory downloads are limited to 30 MB
                    if (body.contentLength() > 31457280L) {
                        ErrorType.ERROR().buildResult(
                            throwable = IllegalStateException("字节流过大")
                        )
                    } else {
                        var len: Int
                        val temp = ByteArrayOutputStream()
                        var total = 0L
                        var error = false
                        // total is raised before writing, so the chunk that crosses the cap is
                        // never copied into temp.
                        while (stream.read(buffer).also { len = it } != -1) {
                            total += len
                            if (total > 31457280L) {
                                error = true
                                break
                            }
                            temp.write(buffer, 0, len)
                        }
                        if (error) {
                            ErrorType.ERROR().buildResult(
                                throwable = IllegalStateException("字节流过大")
                            )
                        } else {
                            // Error bodies are read in full and then dropped; the result carries
                            // only the HTTP code and message, with the fallback text when the
                            // message is empty.
                            if (raw.isSuccessful) {
                                ErrorType.SUCCESS.buildResult(
                                    response = temp.toByteArray()
                                )
                            } else {
                                ErrorType.BackServiceError(
                                    code = raw.code, msg = raw.message
                                        .ifEmpty { serviceErrorMsg }
                                ).buildResult()
                            }
                        }
                    }
                } else {
                    // mkdirs creates any missing parent directories; use closes the file even when
                    // a read fails, while the input stream is closed through body.close below.
                    filePath.parentFile?.mkdirs()
                    FileOutputStream(filePath).use { output ->
                        var len: Int
                        while (stream.read(buffer).also { len = it } != -1) {
                            output.write(buffer, 0, len)
                        }
                    }
                    if (raw.isSuccessful) {
                        ErrorType.SUCCESS.buildResult(response = filePath)
                    } else {
                        // The file written from a failed response is deleted, so no error body is
                        // left at filePath.
                        filePath.delete()
                        ErrorType.BackServiceError(
                            code = raw.code, msg = raw.message
                                .ifEmpty { serviceErrorMsg }
                        ).buildResult()
                    }
                }
                homeActivityState.post(info)
            } catch (e: Exception) {
                // Any I/O failure while streaming or writing is reported as BackFormatError
                // without the original payload.
                if (model.isDebug()) e.printStackTrace()
                homeActivityState.post(
                    ErrorType.BackFormatError.buildResult(
                        throwable = e,
                    )
                )
            } finally {
                // Runs on every path through the try, including the size-cap error, releasing the
                // response body.
                body.close()
            }
            return
        }
        else -> {
            // Reached for any other return type from the repository.
            homeActivityState.post(
                ErrorType.ERROR().buildResult(
                    throwable = IllegalArgumentException("定义返回数据类型不支持")
                )
            )
        }
    }
}
