/*
 * Calls the repository's campus-switch endpoint with the requested region org id and turns
 * whatever comes back into an XResult, which is then posted to the view model's switch-campus
 * state. run dispatches on the runtime type of the reply: raw Response objects go to
 * handleResponse, which streams the body into memory or into filePath, and String bodies go to
 * handleBody, which parses the JSON envelope and its data into WorkInfo. Every outcome, whether
 * success, service error, format error or transport failure, funnels through publish, so publish
 * is the only place that touches switchCampusState and the repository's stored work info.
 */
package com.tortalix.libmmcpcommon.model

import com.google.gson.JsonObject
import com.google.gson.JsonParseException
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
import com.tortalix.libmmcpcommon.bean.WorkInfo
import com.google.gson.JsonParser
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Holds one switch attempt; orgId is sent to the server, while selectedOrgId is only used
 * afterwards to find the display name of the chosen org in the returned region list.
 */
class SwitchCampusRequest(
    private val model: IViewModel,
    private val isInterceptor: Boolean,
    private val filePath: File?,
    private val viewModel: CommonViewModel,
    private val orgId: String,
    private val selectedOrgId: String
) {

    /**
     * Returns nothing; callers observe the outcome only through viewModel.switchCampusState.
     */
    suspend fun run(
    ) {
        val any = try {
            // The request body is the JSON of a one-entry map, so the server receives an object
            // with the single key regionOrgId.
            viewModel.repository.switchCampus(mapOf("regionOrgId" to orgId).toJson())
        } catch (e: Exception) {
            if (model.isDebug()) {
                e.printStackTrace()
            }
            // Any exception thrown by the call, including the repository's own, is reported as an
            // HTTP error and stops the run before the type dispatch.
            publish(ErrorType.HttpError().buildResult(exception = e))
            return
        }
        return when (any) {
            is String -> handleBody(any)
            is Response<*> -> handleResponse(any)
            // A null reply publishes nothing, so switchCampusState is left untouched for this
            // attempt.
            null -> Unit
            else -> {
                return publish(
                    ErrorType.ERROR().buildResult(
                        exception = IllegalArgumentException("定义返回数据类型不支持")
                    )
                )
            }
        }
    }


    private fun handleResponse(
        response: Response<*>
    ) {
        val any = response.body()
        // The nullable type test also matches a null body, so a missing body goes through the try
        // block and gets the empty-body error rather than the unsupported-type error at the end.
        if (any is ResponseBody?) {
            val msg = "服务数据返回异常"
            try {
                val body = response.body() as ResponseBody?
                if (body == null) {
                    return publish(
                        ErrorType.BackServiceError(response.code(), "响应体为空").buildResult()
                    )
                }
                val inputStream = body.byteStream()
                // One 8 KiB buffer is shared by both the in-memory and the file copy loops.
                val buffer = ByteArray(8 * 1024)
                if (filePath == null) {
                    // contentLength can be -1 when the server sends no length, in which case this
                    // pre-check passes and only the running total below enforces the limit.
                    val length = body.contentLength()
                    // 30 * 1024 * 1024 = 31,457,280 bytes; a body reaching 31,457,281 bytes is
                    // rejected partway through reading.
                    val maxLength = 30 * 1024 * 1024
                    if (length > maxLength) {
                        return publish(
                            ErrorType.ERROR().buildResult(
                                exception = IllegalStateException("字节流过大")
                            )
                        )
                    }
                    val oos = ByteArrayOutputStream()
                    var total = 0L
                    while (true) {
                        val len = inputStream.read(buffer)
                        if (len == -1) {
                            break
                        }
                        total += len
                        if (total > maxLength) {
                            return publish(
                                ErrorType.ERROR().buildResult(
                                    exception = IllegalStateException("字节流过大")
                                )
                            )
                        }
                        oos.write(buffer, 0, len)
                    }
                    // The HTTP status is checked only after the whole body has been read, so an
                    // error response is still buffered before being reported.
                    if (response.isSuccessful) {
                        // The data here is a ByteArray, not WorkInfo, so publish's cast yields
                        // null and the posted org name is an empty string.
                        val result = ErrorType.SUCCESS.buildResult(data = oos.toByteArray())
                        return publish(result)
                    } else {
                        return publish(
                            ErrorType.BackServiceError(
                                response.code(),
                                response.message().takeIf { it.isNotEmpty() } ?: msg
                            ).buildResult()
                        )
                    }
                }
                // Missing parent directories are created; an existing file at filePath is
                // overwritten.
                filePath.parentFile?.mkdirs()
                filePath.outputStream().use { oos ->
                    while (true) {
                        val len = inputStream.read(buffer)
                        if (len == -1) {
                            break
                        }
                        oos.write(buffer, 0, len)
                    }
                }
                if (response.isSuccessful) {
                    return publish(ErrorType.SUCCESS.buildResult(data = filePath))
                } else {
                    // On a non-2xx status the written file is removed, so only successful
                    // downloads remain on disk.
                    filePath.delete()
                    return publish(
                        ErrorType.BackServiceError(
                            response.code(),
                            response.message().takeIf { it.isNotEmpty() } ?: msg
                        ).buildResult()
                    )
                }
            } catch (e: Exception) {
                if (model.isDebug()) {
                    e.printStackTrace()
                }
                // I/O and stream failures while reading or writing are all reported as a format
                // error.
                return publish(
                    ErrorType.BackFormatError.buildResult(exception = e)
                )
            } finally {
                // Closing in finally releases the body on every return path above, including the
                // early size-limit returns.
                any?.close()
            }
        }
        // Reached when the body is neither null nor a ResponseBody, for example an already
        // converted object.
        return publish(
            ErrorType.ERROR().buildResult(
                exception = IllegalArgumentException("定义返回数据类型不支持")
            )
        )
    }

    private fun handleBody(
        str: String
    ) {
        if (str.isBlank()) {
            return publish(
                ErrorType.BackFormatError.buildResult(
                    exception = IllegalArgumentException("返回数据为空"),
                    back = str
                )
            )
        }
        // The memory check comes before the big-data check, so an oversized string is rejected
        // instead of being passed through.
        if (str.isMemoryOutBigData()) {
            return publish(
                ErrorType.ERROR(msg = "数据过大无法解析").buildResult(
                    exception = IllegalStateException("服务端返回数据过大！")
                )
            )
        }
        if (str.isBigData()) {
            // Large but acceptable bodies skip JSON parsing entirely; the result carries the raw
            // string with a bigData flag and no WorkInfo, so the posted org name is empty.
            return publish(ErrorType.SUCCESS.buildResult(back = str, extra = "{\"bigData\":true}"))
        }
        // This path reads the library-wide debug flag rather than model.isDebug().
        val debug = libMMCPApiIsDebug
        val jsonObject: JsonObject
        val response: XBaseResponse
        try {
            // asJsonObject throws IllegalStateException when the JSON is valid but not an object,
            // such as an array, which the second catch below turns into a format error.
            jsonObject = JsonParser.parseString(str).asJsonObject
            // Only primitive fields are read; a missing or non-primitive code becomes -1 and
            // success becomes false, so such replies fall through to the error branch.
            response = XBaseResponse(
                message = jsonObject["message"].takeIf { primitive ->
                    primitive?.isJsonPrimitive == true
                }?.asString,
                code = jsonObject["code"].takeIf { primitive ->
                    primitive?.isJsonPrimitive == true
                }?.asInt ?: -1,
                null,
                success = jsonObject["success"].takeIf { primitive ->
                    primitive?.isJsonPrimitive == true
                }?.asBoolean ?: false,
                extra = jsonObject["extra"].takeIf { primitive ->
                    primitive?.isJsonPrimitive == true
                }?.asString
            )
        } catch (e: JsonParseException) {
            if (debug) {
                e.printStackTrace()
            }
            return publish(
                ErrorType.BackFormatError.buildResult(exception = e, back = str)
            )
        } catch (e: IllegalStateException) {
            if (debug) {
                e.printStackTrace()
            }
            return publish(
                ErrorType.BackFormatError.buildResult(
                    exception = IllegalArgumentException(
                        "返回数据不是JSON对象",
                        e
                    ), back = str
                )
            )
        } catch (e: NumberFormatException) {
            if (debug) {
                e.printStackTrace()
            }
            return publish(
                ErrorType.BackFormatError.buildResult(
                    exception = e,
                    back = str
                )
            )
        }
        // Only code 0 counts as success; the success field parsed above is not consulted here.
        if (response.code == 0) {
            val data: XResult = try {
                // A missing data key passes null to Gson, which produces a null WorkInfo rather
                // than an exception.
                val data = xbaseGson.fromJson(jsonObject["data"],WorkInfo::class.java)
                ErrorType.SUCCESS.buildResult(data = data, back = str, extra = response.extra)
            } catch (e: JsonParseException) {
                if (debug) {
                    e.printStackTrace()
                }
                ErrorType.ParseBackError.buildResult(
                    exception = e, back = str, extra = response.extra
                )
            } catch (e: IllegalStateException) {
                if (debug) {
                    e.printStackTrace()
                }
                ErrorType.ParseBackError.buildResult(
                    exception = IllegalArgumentException("data结构解析失败", e),
                    back = str,
                    extra = response.extra
                )
            }
            return publish(data)
        }
        // The global fail interceptor is only consulted when this request enabled it, and a null
        // return from it falls back to the default service error below.
        if (isInterceptor) {
            val interceptorCall = HttpConfig.failInterceptorCall
            if (interceptorCall != null) {
                val invoke = interceptorCall.invoke(response)
                if (invoke != null) {
                    return publish(invoke.buildResult(back = str, extra = response.extra))
                }
            }
        }
        var tip = "服务异常，请联系技术支持"
        val code = response.code
        val msg = response.message
        // The server's message replaces the generic tip unless the code is 10000 or no message was
        // sent.
        if (code != 10000 && msg != null) {
            tip = msg
        }
        return publish(
            ErrorType.BackServiceError(code, tip)
                .buildResult(back = str, extra = response.extra)
        )
    }

    /**
     * Single exit point for every outcome; each path above returns its call so that exactly one
     * result is posted per reply.
     */
    private fun publish(result: XResult) {
        when (result) {
            is XResult.FAIL -> {
                viewModel.switchCampusState.postFail(result.msg)
            }

            is XResult.SUCCESS -> {
                // The whole result is stored before the name lookup, so the repository is updated
                // even when data is not a WorkInfo.
                viewModel.repository.setWorkInfo(result)
                val workInfo = result.data as? WorkInfo
                // If no entry in regionOrgList matches selectedOrgId, or the list is absent,
                // success is still posted, with an empty name.
                val orgName = workInfo?.regionOrgList?.firstOrNull {
                    it.orgId == selectedOrgId
                }?.orgName.orEmpty()
                viewModel.switchCampusState.postSuccess(orgName)
            }
        }
    }
}
