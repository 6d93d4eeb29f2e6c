/*
 * Fetches the home screen's used-app list through the repository and turns whatever comes back
 * into an XResult that is handed to finishUseApp. appUse picks a path by the runtime type of the
 * response: a String body goes through parseUseAppBody, a Retrofit Response through
 * handleRetrofitResponse, and anything else becomes an error result. Every exit posts its result
 * through postAppUse and then releases homeRefreshThrottle, telling it whether the outcome was a
 * success. Callers should not release that throttle themselves, because finishUseApp already does
 * so on success and failure alike.
 */
package com.tortalix.mmcp.module.home.model

import com.google.gson.q
import com.google.gson.s_2
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpcommon.bean.App

import com.google.gson.JsonParser

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf

import okhttp3.ResponseBody

import retrofit2.Response

/**
 * Description: 首页、应用....等对应接口处理
 */
class MainViewModel : IViewModel() {

    /**
     * isInterceptor only affects String bodies and filePath only affects Retrofit responses; json
     * is passed unchanged to repository.getUseApp.
     */
    suspend fun appUse(
        model: IViewModel,
        isInterceptor: Boolean,
        filePath: File?,
        json: String
    ) {
        // Any exception from the repository call becomes an HttpError carrying the cause, and the
        // early return means the type dispatch below never runs on a failed call.
        val response = try {
            repository.getUseApp(json)
        } catch (e: Exception) {
            if (model.isDebug) {
                e.printStackTrace()
            }
            finishUseApp(
                ErrorType.HttpError().buildResult(
                    cause = e
                )
            )
            return
        }
        // A null response is reported as a format error, which also releases the throttle.
        if (response == null) {
            finishUseApp(
                ErrorType.BackFormatError.buildResult(
                    cause = IllegalArgumentException("返回数据为空")
                )
            )
            return
        }
        when (response) {
            is String -> {
                finishUseApp(
                    parseUseAppBody(
                        result = response,
                        isInterceptor = isInterceptor
                    )
                )
            }

            is Response<*> -> {
                handleRetrofitResponse(
                    model = model,
                    retrofitResponse = response,
                    filePath = filePath
                )
            }

            else -> {
                finishUseApp(
                    ErrorType.ERROR().buildResult(
                        cause = IllegalArgumentException("定义返回数据类型不支持")
                    )
                )
            }
        }
    }

    /**
     * Publishes first and unlocks second; unlockThrottle receives true only when the result is
     * XResult.SUCCESS, so every failure path passes false.
     */
    private fun finishUseApp(result: XResult<*>) {
        postAppUse(result)
        unlockThrottle(homeRefreshThrottle, result is XResult.SUCCESS)
    }

    /**
     * On FAIL the previously posted list is kept if it is non-empty, so a failed refresh does not
     * wipe the screen. On SUCCESS, list data gets appInfoMore appended, so two apps become three
     * entries with appInfoMore last. Data that is not a list, such as null big-data results, byte
     * arrays or files, falls back to the single-entry default.
     */
    private fun postAppUse(result: XResult<*>) {
        val defaultApps = listOf(appInfoMore)
        when (result) {
            is XResult.FAIL -> {
                appUseState.postSuccess(
                    appUseState.successValue?.takeIf { it.isNotEmpty() } ?: defaultApps
                )
            }

            is XResult.SUCCESS -> {
                appUseState.postSuccess(
                    (result.data as? List<App>)?.plus(appInfoMore) ?: defaultApps
                )
            }
        }
    }

    private fun parseUseAppBody(
        result: String,
        isInterceptor: Boolean
    ): XResult<*> {

        if (result.isBlank()) {
            return ErrorType.BackFormatError.buildResult(
                originalData = result,
                cause = IllegalArgumentException("返回数据为空")
            )
        }
        // Size checks run before any JSON parsing. An oversized body fails outright, while a big
        // but allowed body returns SUCCESS with null data, the raw text and a bigData extra, which
        // postAppUse then turns into the default list.
        if (result.isMemoryOutBigData()) {
            return ErrorType.ERROR(message = "数据过大无法解析").buildResult(
                cause = IllegalStateException("服务端返回数据过大！")
            )
        }
        if (result.isBigData()) {
            return ErrorType.SUCCESS.buildResult(
                null,
                result,
                extra = "{\"bigData\":true}"
            )
        }
        val isDebug = libMMCPApiIsDebug
        val rootObj: q
        val root: XBaseResponse
        try {
            rootObj = JsonParser.parseString(result).g()
            // A field that is absent or fails its takeIf check falls back to code -1, success
            // false, or a null message and extra; a missing code therefore ends up in the error
            // branch below.
            root = XBaseResponse(
                code = rootObj.q("code")?.takeIf { it.l() }?.e() ?: -1,
                message = rootObj.q("message")?.takeIf { it.l() }?.k(),
                data = null,
                success = rootObj.q("success")?.takeIf { it.l() }?.a() ?: false,
                extra = rootObj.q("extra")?.takeIf { it.l() }?.k()
            )
        } catch (e: JsonSyntaxException) {
            if (isDebug) {
                e.printStackTrace()
            }
            return ErrorType.BackFormatError.buildResult(
                originalData = result,
                cause = e
            )
        } catch (e: IllegalStateException) {
            // This case is rewrapped with a message saying the body is not a JSON object, while
            // keeping the original exception as the cause.
            if (isDebug) {
                e.printStackTrace()
            }
            return ErrorType.BackFormatError.buildResult(
                originalData = result,
                cause = IllegalArgumentException("返回数据不是JSON对象", e)
            )
        } catch (e: NumberFormatException) {
            // A numeric field holding a value that cannot be read as a number is reported as a
            // format error like malformed JSON.
            if (isDebug) {
                e.printStackTrace()
            }
            return ErrorType.BackFormatError.buildResult(
                originalData = result,
                cause = e
            )
        }
        // Only code 0 goes on to read the data element; the message and success values play no
        // part in choosing this branch.
        when (root.code) {
            0 -> {
                return try {
                    val parsedData: List<*>? = if (List::class.java == String::class.java) {
                        rootObj.q("data")?.let {
                            (if (it is s_2) it.k() else it.toString()) as List<App>
                        }
                    } else if (List::class.java == List::class.java) {
                        // The data element is handed to xbaseGson together with the runtime type
                        // List<App>, built from typeOf(...).javaType, so the element type is kept.
                        xbaseGson.d<Any>(
                            rootObj.q("data"),
                            typeOf<List<App>>().javaType
                        ) as List<App>?
                    } else {
                        xbaseGson.c(
                            rootObj.q("data"),
                            List::class.java
                        )
                    }
                    // The success result carries the parsed list, the raw body text and the
                    // server's extra value.
                    ErrorType.SUCCESS.buildResult(
                        parsedData,
                        result,
                        extra = root.extra
                    )
                } catch (e: JsonSyntaxException) {
                    if (isDebug) {
                        e.printStackTrace()
                    }
                    // Failures while reading data become ParseBackError rather than
                    // BackFormatError, and they still keep root.extra for the caller.
                    ErrorType.ParseBackError.buildResult(
                        originalData = result,
                        cause = e,
                        extra = root.extra
                    )
                } catch (e: IllegalStateException) {
                    if (isDebug) {
                        e.printStackTrace()
                    }
                    ErrorType.ParseBackError.buildResult(
                        originalData = result,
                        cause = IllegalArgumentException("data结构解析失败", e),
                        extra = root.extra
                    )
                }
            }

            else -> {
                // When isInterceptor is true, HttpConfig.failInterceptorCall may supply its own
                // ErrorType. A missing callback, or a null return from it, falls back to
                // BackServiceError.
                var catchError: ErrorType? = null
                if (isInterceptor) {
                    catchError = HttpConfig.failInterceptorCall?.invoke(root)
                }
                return (catchError ?: ErrorType.BackServiceError(
                    root.code,
                    when {
                        // Code 10000 always shows the generic message and ignores the server's
                        // text. Any other code uses the server message when there is one, so code
                        // 500 with message "x" yields "x".
                        root.code != 10000 -> root.message ?: "服务异常，请联系技术支持"
                        else -> "服务异常，请联系技术支持"
                    }
                )).buildResult(
                    originalData = result,
                    extra = root.extra
                )
            }
        }
    }

    /**
     * 处理Retrofit返回类型
     *
     * @param retrofitResponse Retrofit 返回的响应
     * @param filePath 传入文件对象则保存到该文件，不传返回字节数组
     */
    private suspend fun handleRetrofitResponse(
        model: IViewModel,
        retrofitResponse: Response<*>,
        filePath: File?
    ) {
        // 定义Retrofit方法返回类型
        if (retrofitResponse.body() != null && retrofitResponse.body() !is ResponseBody) {
            // Only a null body or a ResponseBody gets past this check; any other declared body
            // type is reported as unsupported.
            finishUseApp(
                ErrorType.ERROR().buildResult(
                    cause = IllegalArgumentException("定义返回数据类型不支持")
                )
            )
            return
        }

        try {
            // The lambda's return leaves handleRetrofitResponse itself, because requireNotNull is
            // inline. A null body therefore posts BackServiceError with the HTTP status and never
            // throws, and the finally block still runs.
            val responseBody = requireNotNull(retrofitResponse.body() as ResponseBody?) {
                finishUseApp(
                    ErrorType.BackServiceError(
                        retrofitResponse.code(),
                        "响应体为空"
                    ).buildResult()
                )
                return
            }

            val stream: InputStream = responseBody.byteStream()
            var totalSize = 0L
            // The same 8192-byte buffer serves both the in-memory path and the file path.
            val buffer = ByteArray(8192)
            val baseError = "服务数据返回异常"

            if (filePath == null) {
                // 返回数据转换字节
                if (responseBody.contentLength() > 30 * 1024.0 * 1024) {
                    // The limit is 30 * 1024 * 1024 = 31,457,280 bytes. OkHttp reports an unknown
                    // length as -1, which passes this check and is caught by the running count
                    // below.
                    finishUseApp(
                        ErrorType.ERROR().buildResult(
                            cause = IllegalStateException("字节流过大")
                        )
                    )
                    return
                }
                val out = ByteArrayOutputStream()
                var len: Int
                while (stream.read(buffer).also { len = it } != -1) {
                    totalSize += len.toLong()
                    // The total is checked after each read and before the write, so a body of
                    // exactly 31,457,280 bytes is accepted, while one more byte stops reading and
                    // posts an error.
                    if (totalSize > 30 * 1024.0 * 1024) {
                        finishUseApp(
                            ErrorType.ERROR().buildResult(
                                cause = IllegalStateException("字节流过大")
                            )
                        )
                        return
                    }
                    out.write(buffer, 0, len)
                }
                // The body is read in full even for a non-2xx status. Success posts the byte
                // array; failure posts the HTTP code with the status message, or baseError when
                // that message is empty.
                finishUseApp(
                    if (retrofitResponse.isSuccessful) {
                        ErrorType.SUCCESS.buildResult(
                            out.toByteArray()
                        )
                    } else {
                        ErrorType.BackServiceError(
                            retrofitResponse.code(),
                            retrofitResponse.message().ifEmpty { baseError }
                        ).buildResult()
                    }
                )
            } else {
                // 保存文件
                filePath.parentFile?.mkdirs()
                // The file path has no size limit. FileOutputStream replaces any existing file,
                // and use closes it even if a write throws.
                FileOutputStream(filePath).use { fileOutputStream ->
                    var len: Int
                    while (stream.read(buffer).also { len = it } != -1) {
                        // 处理写入
                        fileOutputStream.write(buffer, 0, len)
                    }
                }
                finishUseApp(
                    if (retrofitResponse.isSuccessful) {
                        ErrorType.SUCCESS.buildResult(
                            filePath
                        )
                    } else {
                        // The error body was already written to the file, so the file is deleted
                        // before the service error is reported.
                        filePath.delete()
                        ErrorType.BackServiceError(
                            retrofitResponse.code(),
                            retrofitResponse.message().ifEmpty { baseError }
                        ).buildResult()
                    }
                )
            }
        } catch (e: Exception) {
            // Any exception here, including I/O errors, is posted as BackFormatError. The finally
            // block closes the ResponseBody on every exit, including the early returns above.
            if (model.isDebug) {
                e.printStackTrace()
            }
            // 错误提供给应用返回
            finishUseApp(
                ErrorType.BackFormatError.buildResult(
                    cause = e
                )
            )
        } finally {
            (retrofitResponse.body() as? ResponseBody)?.close()
        }
    }
}
