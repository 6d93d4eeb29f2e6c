/*
 * Queries the latest UI resource for `queryLanguageCode`, turns whatever the repository returns
 * into an `XResult`, and ends in `doSwitchVersion`. `doSwitchVersion` either switches the active
 * language through `TranslateUtil` and posts success, or posts a failure on `switchState`. String
 * responses are decoded by `parseBody`, while a Retrofit `Response` carrying a `ResponseBody` is
 * streamed by `downloadBody`, either into memory or into `filePath`. A null response is the one
 * path that returns without posting any state.
 */
package com.tortalix.libmmcpcommon.model

import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.lanuage.TranslateUtil
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpcommon.bean.QueryLastResultDTO
import jsonparser.JsonTreeParser
import java.io.ByteArrayOutputStream
import java.io.File
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * `languageCode` is what gets activated on success, while `queryLanguageCode` is only sent to
 * `queryLast`; `isInterceptor` matters only for string responses and `filePath` only for streamed
 * ones.
 */
suspend fun LanguageViewModel.switchLanguageRequest(
    model: IViewModel,
    isInterceptor: Boolean,
    filePath: File?, languageCode: String, queryLanguageCode: String
) {
    val response = try {
        repository.queryLast(
            "winning-web-winex-my-allinone",
            queryLanguageCode,
            "ui",
            "winning-web-winex-my-allinone"
        )
    } catch (e: Exception) {
        if (model.isDebug()) e.printStackTrace()
        // A thrown query is converted into an `HttpError` result, so observers still receive a
        // failure instead of waiting forever.
        doSwitchVersion(
            ErrorType.HttpError().buildResult(throwable = e),
            languageCode
        )
        return
    }
    // Returning here posts nothing to `switchState`.
    if (response == null) return
    val result = when (response) {
        is String -> {
            if (response.isBlank()) {
                ErrorType.BackFormatError.buildResult(
                    originBackData = response,
                    throwable = IllegalArgumentException("返回数据为空")
                )
            } else if (isMemoryOutBigData(response)) {
                ErrorType.ERROR(exception = "数据过大无法解析").buildResult(
                    throwable = IllegalStateException("服务端返回数据过大！")
                )
            } else if (isBigData(response)) {
                ErrorType.SUCCESS.buildResult(
                    data = null,
                    originBackData = response,
                    extra = "{\"bigData\":true}"
                )
            } else {
                parseBody(response, isInterceptor)
            }
        }

        is Response<*> -> {
            if (response.body() !is ResponseBody) {
                ErrorType.ERROR().buildResult(
                    throwable = IllegalArgumentException("定义返回数据类型不支持")
                )
            } else {
                downloadBody(model, response, filePath, languageCode)
                return
            }
        }

        else -> {
            ErrorType.ERROR().buildResult(
                throwable = IllegalArgumentException("定义返回数据类型不支持")
            )
        }
    }
    doSwitchVersion(result, languageCode)
}

/**
 * Reaches success only when the result is SUCCESS, its data is a `QueryLastResultDTO` whose
 * `success` is true and whose `data` is non-null, and `saveDownloadedPackage` returns non-null; a
 * `ByteArray` or `File` payload fails the `as?` cast and posts failure.
 */
private fun LanguageViewModel.doSwitchVersion(backResult: XResult<*>, languageCode: String) {
    val newAppVersion = when (backResult) {
        is XResult.SUCCESS -> {
            val resultDto = backResult.data as? QueryLastResultDTO
            if (resultDto == null) {
                null
            } else {
                if (!resultDto.success) {
                    null
                } else {
                    val dto = resultDto.data
                    if (dto == null) null else saveDownloadedPackage(languageCode, dto)
                }
            }
        }

        is XResult.FAIL -> {
            null
        }
    }
    if (newAppVersion == null) {
        XLog.d("switchLanguage 下载语言包失败 languageCode=$languageCode", LogTag.APP)
        switchState.postFail("下载失败请重试")
    } else {
        // The language is switched before success is posted, so observers reacting to success
        // already see the new code active.
        TranslateUtil.switchLanguageCode(languageCode)
        XLog.d("switchLanguage 成功 languageCode=$languageCode version=$newAppVersion", LogTag.APP)
        switchState.postSuccess(languageCode)
    }
}

/**
 * Works in two stages: the envelope fields are read leniently first, and only a code of 0 leads on
 * to decoding `data` with Gson.
 */
private fun parseBody(resultData: String, isInterceptor: Boolean): XResult<*> {
    val debug = libMMCPApiIsDebug

    var jsonObject: JsonObject? = null
    val baseResponse = try {
        // 尝试解析JSON
        jsonObject = JsonTreeParser.parse(resultData).asJsonObject

        // 安全地获取各个字段，避免因为缺字段抛异常
        val code = jsonObject.q("code")?.takeIf { it.l() }?.asInt
        val message = jsonObject.q("message")?.takeIf { it.l() }?.asString
        // An absent `success` defaults to false, and an absent code becomes -1, so a missing code
        // can never take the code-0 path.
        val success =
            jsonObject.q("success")?.takeIf { it.l() }?.a() ?: false
        val extra = jsonObject.q("extra")?.takeIf { it.l() }?.asString

        // 返回解析后的XBaseResponse对象
        XBaseResponse(message, code ?: -1, null, success, extra)
    } catch (e: JsonSyntaxException) {
        if (debug) e.printStackTrace()
        // JSON解析异常
        return ErrorType.BackFormatError.buildResult(
            originBackData = resultData,
            throwable = e
        )
    } catch (e: IllegalStateException) {
        // Reported as "返回数据不是JSON对象" with the original exception kept as the cause.
        if (debug) e.printStackTrace()
        // 强制类型转换异常（例如字段类型不对）
        return ErrorType.BackFormatError.buildResult(
            originBackData = resultData,
            throwable = IllegalArgumentException("返回数据不是JSON对象", e)
        )
    } catch (e: NumberFormatException) {
        if (debug) e.printStackTrace()
        return ErrorType.BackFormatError.buildResult(
            originBackData = resultData,
            throwable = e
        )
    }

    if (baseResponse.code == 0) {
        try {
            val dataJsonElement = jsonObject!!.q("data")
            // Gson returns null for a missing `data` element, so this can still build SUCCESS with
            // null data, which `doSwitchVersion` turns into a failure.
            val result: QueryLastResultDTO? = xbaseGson.fromJson(dataJsonElement, QueryLastResultDTO::class.java)
            return ErrorType.SUCCESS.buildResult(
                data = result,
                originBackData = resultData,
                extra = baseResponse.extra
            )
        } catch (e: JsonSyntaxException) {
            if (debug) e.printStackTrace()
            return ErrorType.ParseBackError.buildResult(
                originBackData = resultData,
                throwable = e,
                extra = baseResponse.extra
            )
        } catch (e: IllegalStateException) {
            if (debug) e.printStackTrace()
            return ErrorType.ParseBackError.buildResult(
                originBackData = resultData,
                throwable = IllegalArgumentException("data结构解析失败", e),
                extra = baseResponse.extra
            )
        }
    } else {
        // 如果开启了拦截器，这里需要返回拦截器返回的错误类型
        if (isInterceptor) {
            // A non-null type from the interceptor replaces the generic `BackServiceError`; null
            // falls through to it.
            val ty = HttpConfig.failInterceptorCall?.invoke(baseResponse)
            if (ty != null) {
                return ty.buildResult(
                    originBackData = resultData,
                    extra = baseResponse.extra
                )
            }
        }
        // 服务端返回错误code
        return ErrorType.BackServiceError(
            baseResponse.code,
            if (baseResponse.code == 10000) "服务异常，请联系技术支持" else baseResponse.message ?: "服务异常，请联系技术支持"
        ).buildResult(
            originBackData = resultData,
            extra = baseResponse.extra
        )
    }
}

/**
 * Every path, including the catch, hands its outcome to `doSwitchVersion`, and the finally block
 * closes the body whichever way the method exits.
 */
private fun LanguageViewModel.downloadBody(
    model: IViewModel,
    response: Response<*>,
    filePath: File?,
    languageCode: String,
) {
    try {
        val body = (response.body() as ResponseBody?) ?: run {
            doSwitchVersion(
                ErrorType.BackServiceError(response.code(), "响应体为空").buildResult(),
                languageCode
            )
            return
        }

        val input = body.byteStream()
        if (filePath == null) {
            if (body.contentLength() > 30 * 1024 * 1024) {
                doSwitchVersion(
                    ErrorType.ERROR().buildResult(
                        throwable = IllegalStateException("字节流过大")
                    ),
                    languageCode
                )
                return
            }

            val output = ByteArrayOutputStream()
            var total = 0L
            val buffer = ByteArray(8192)
            var bytesRead: Int

            while (input.read(buffer).also { bytesRead = it } != -1) {
                total += bytesRead

                // The count is checked before writing, so a chunk that crosses the limit is never
                // buffered; for example, 31,457,000 bytes plus an 8,192-byte read exceeds it and
                // stops immediately.
                if (total > 30 * 1024 * 1024) {
                    doSwitchVersion(
                        ErrorType.ERROR().buildResult(
                            throwable = IllegalStateException("字节流过大")
                        ),
                        languageCode
                    )

                    return
                }

                output.write(buffer, 0, bytesRead)
            }

            // The body is read completely even when the HTTP status is unsuccessful, and is then
            // discarded in favour of a `BackServiceError` built from the status.
            val result = if (response.isSuccessful) {
                ErrorType.SUCCESS.buildResult(
                    data = output.toByteArray()
                )
            } else {
                ErrorType.BackServiceError(
                    response.code(),
                    response.message().ifEmpty { "服务数据返回异常" }
                ).buildResult()
            }
            doSwitchVersion(result, languageCode)
        } else {
            // Writing to a file has no size limit; if creating the directories fails,
            // `outputStream()` throws and the catch below reports it.
            filePath.parentFile?.mkdirs()
            filePath.outputStream().use { output ->
                val buffer = ByteArray(8192)
                var bytesRead: Int
                while (input.read(buffer).also { bytesRead = it } != -1) {
                    output.write(buffer, 0, bytesRead)
                }
            }
            val result = if (response.isSuccessful) {
                ErrorType.SUCCESS.buildResult(
                    data = filePath
                )
            } else {
                // A failed status deletes the file that was just written, so the error body does
                // not stay at `filePath`.
                filePath.delete()
                ErrorType.BackServiceError(
                    response.code(),
                    response.message().ifEmpty { "服务数据返回异常" }
                ).buildResult()
            }
            doSwitchVersion(result, languageCode)
        }
    } catch (e: Exception) {
        // Any exception here, including I/O failures while streaming, is reported as
        // `BackFormatError`.
        if (model.isDebug()) e.printStackTrace()
        val result = ErrorType.BackFormatError.buildResult(throwable = e)
        doSwitchVersion(result, languageCode)
    } finally {
        (response.body() as ResponseBody?)?.close()
    }
}
