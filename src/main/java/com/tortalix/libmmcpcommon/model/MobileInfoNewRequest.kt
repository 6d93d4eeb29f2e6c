/*
 * Fetches information for one mobile number through appRepository and posts an XResult to
 * mobileInfo. The repository result is sorted by its runtime type. A String is checked for size,
 * parsed as a JSON envelope, and its data is read as a list of AppInitConfig. A Retrofit Response
 * is streamed into a byte array, or into filePath when one is given. A repository exception is
 * posted as an HttpError, but a null payload returns without posting anything.
 */
package com.tortalix.libmmcpcommon.model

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
import com.tortalix.libmmcpcommon.bean.AppInitConfig
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf
import okhttp3.ResponseBody
import retrofit2.Response

internal suspend fun CloudViewModel.requestMobileInfoNew(
    model: IViewModel,
    isInterceptor: Boolean,
    filePath: File?,
    mobile: String,
) {
    val bodyPayload: Any? = try {
        // The request body is a JSON object holding only a userMobile field.
        appRepository.mobileInfoNew(
            toJson(mapOf("userMobile" to mobile)),
        )
    } catch (e: Exception) {
        if (model.isDebug()) e.printStackTrace()
        mobileInfo.post(
            ErrorType.HttpError().buildResult(throwable = e),
        )
        return
    }
    // A null payload ends the call here, so observers of mobileInfo receive no result for this
    // request.
    if (bodyPayload == null) return

    // Any payload that is neither a String nor a Response becomes a generic ERROR result.
    val result = when (bodyPayload) {
        is String -> handleStringPayload(bodyPayload, isInterceptor)
        is Response<*> -> handleStreamPayload(bodyPayload, filePath, model)
        else -> ErrorType.ERROR().buildResult(
            throwable = IllegalArgumentException("定义返回数据类型不支持"),
        )
    }
    mobileInfo.post(result)
}

private fun handleStringPayload(
    text: String,
    isInterceptor: Boolean,
): XResult {
    if (text.isBlank()) {
        return ErrorType.BackFormatError.buildResult(
            throwable = IllegalArgumentException("返回数据为空"),
            message = text,
        )
    }
    // isMemoryOutBigData is checked before isBigData, so text that matches both is rejected rather
    // than passed through.
    if (isMemoryOutBigData(text)) {
        return ErrorType.ERROR(message = "数据过大无法解析").buildResult(
            throwable = IllegalStateException("服务端返回数据过大！"),
        )
    }
    // Large text is returned raw and unparsed, with the extra flag telling the consumer to handle
    // it itself.
    if (isBigData(text)) {
        return ErrorType.SUCCESS.buildResult(
            message = text,
            extra = """{"bigData":true}""",
        )
    }

    val apiDebug = libMMCPApiIsDebug
    // asJsonObject throws IllegalStateException when the top level is not an object, for example
    // "[1]". parseBaseResponse throws NumberFormatException for a code such as "abc".
    val (obj, base) = try {
        val parsed = JsonParser.parseString(text).asJsonObject
        parsed to parseBaseResponse(parsed)
    } catch (e: JsonSyntaxException) {
        if (apiDebug) e.printStackTrace()
        return ErrorType.BackFormatError.buildResult(
            throwable = e,
            message = text,
        )
    } catch (e: IllegalStateException) {
        if (apiDebug) e.printStackTrace()
        return ErrorType.BackFormatError.buildResult(
            throwable = IllegalArgumentException("返回数据不是JSON对象", e),
            message = text,
        )
    } catch (e: NumberFormatException) {
        if (apiDebug) e.printStackTrace()
        return ErrorType.BackFormatError.buildResult(
            throwable = e,
            message = text,
        )
    }

    // Only code 0 is treated as success. A data value that does not match List<AppInitConfig>
    // yields ParseBackError, with the envelope's extra kept.
    if (base.code == 0) {
        return try {
            val data = xbaseGson.fromJson<Any>(
                obj.get("data"),
                typeOf<List<AppInitConfig>>().javaType,
            ) as List<AppInitConfig>?
            ErrorType.SUCCESS.buildResult(
                payload = data,
                message = text,
                extra = base.extra,
            )
        } catch (e: JsonSyntaxException) {
            if (apiDebug) e.printStackTrace()
            ErrorType.ParseBackError.buildResult(
                throwable = e,
                message = text,
                extra = base.extra,
            )
        } catch (e: IllegalStateException) {
            if (apiDebug) e.printStackTrace()
            ErrorType.ParseBackError.buildResult(
                throwable = IllegalArgumentException("data结构解析失败", e),
                message = text,
                extra = base.extra,
            )
        }
    }

    if (isInterceptor) {
        // The interceptor may map the envelope to its own ErrorType. A null hook or a null return
        // falls through to the generic service error below.
        HttpConfig.failInterceptorCall?.invoke(base)?.let { errorType ->
            return errorType.buildResult(
                message = text,
                extra = base.extra,
            )
        }
    }

    val message = when {
        // Code 10000 always gets the fixed text and ignores the server message. Other codes use
        // the server message, or the same text when it is absent.
        base.code == 10000 -> "服务异常，请联系技术支持"
        else -> base.message ?: "服务异常，请联系技术支持"
    }
    return ErrorType.BackServiceError(base.code, message).buildResult(
        message = text,
        extra = base.extra,
    )
}

// Fields that are missing or not JSON primitives fall back to their defaults.
private fun parseBaseResponse(obj: JsonObject): XBaseResponse {
    // A missing code becomes -1, so an envelope without a code can never pass the code == 0
    // success check.
    val code = (obj.get("code") as? JsonPrimitive)?.asInt ?: -1
    val message = (obj.get("message") as? JsonPrimitive)?.asString
    val success = (obj.get("success") as? JsonPrimitive)?.asBoolean ?: false
    val extra = (obj.get("extra") as? JsonPrimitive)?.asString
    return XBaseResponse(message, code, null, success, extra)
}

private fun handleStreamPayload(
    rawResponse: Response<*>,
    filePath: File?,
    model: IViewModel,
): XResult {
    // The error body is used when there is no success body, so failed HTTP responses are still
    // read and later closed.
    val responseBody = rawResponse.body() ?: rawResponse.errorBody()
    if (responseBody !is ResponseBody) {
        return ErrorType.ERROR().buildResult(
            throwable = IllegalArgumentException("定义返回数据类型不支持"),
        )
    }

    return try {
        val inputStream = responseBody.byteStream()
        val buffer = ByteArray(BYTES_BUFFER_SIZE)
        val errorMessage = "服务数据返回异常"
        if (filePath == null) {
            // A declared length over the limit is rejected before reading. An unknown length,
            // reported as -1, passes this check and is bounded by the running total below.
            if (responseBody.contentLength() > BYTES_LIMIT) {
                return ErrorType.ERROR().buildResult(
                    throwable = IllegalStateException("字节流过大"),
                )
            }
            val outputStream = ByteArrayOutputStream()
            var total = 0L
            while (true) {
                val read = inputStream.read(buffer)
                if (read == -1) break
                total += read
                // The limit is checked after each chunk of up to 8192 bytes is counted, so the
                // partial data is dropped as soon as the total passes 31,457,280 bytes.
                if (total > BYTES_LIMIT) {
                    return ErrorType.ERROR().buildResult(
                        throwable = IllegalStateException("字节流过大"),
                    )
                }
                outputStream.write(buffer, 0, read)
            }
            if (rawResponse.isSuccessful) {
                ErrorType.SUCCESS.buildResult(payload = outputStream.toByteArray())
            } else {
                ErrorType.BackServiceError(
                    code = rawResponse.code(),
                    message = rawResponse.message().ifEmpty { errorMessage },
                ).buildResult()
            }
        } else {
            // Writing to a file has no size limit. The body is written even for a failed response,
            // and the file is then deleted below.
            filePath.parentFile?.mkdirs()
            FileOutputStream(filePath).use { outputStream ->
                while (true) {
                    val read = inputStream.read(buffer)
                    if (read == -1) break
                    outputStream.write(buffer, 0, read)
                }
            }
            if (rawResponse.isSuccessful) {
                ErrorType.SUCCESS.buildResult(payload = filePath)
            } else {
                filePath.delete()
                ErrorType.BackServiceError(
                    code = rawResponse.code(),
                    message = rawResponse.message().ifEmpty { errorMessage },
                ).buildResult()
            }
        }
    } catch (e: Exception) {
        if (model.isDebug()) e.printStackTrace()
        ErrorType.BackFormatError.buildResult(throwable = e)
    } finally {
        responseBody.close()
    }
}

/**
 * 30 MiB, which is 31,457,280 bytes, applies only when the payload is kept in memory.
 */
private const val BYTES_LIMIT = 30L * 1024L * 1024L
/**
 * Each read fills at most 8192 bytes of the shared buffer.
 */
private const val BYTES_BUFFER_SIZE = 8 * 1024
