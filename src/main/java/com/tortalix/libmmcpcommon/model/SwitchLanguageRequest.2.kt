/*
 * Downloads the latest language package for a code through viewModel.repository.queryLast and,
 * when the result can be used, switches the app language and reports the outcome on
 * viewModel.switchState. switchLanguageRequest sorts the reply by its runtime type. A k0_2 whose
 * a() is a ResponseBody is streamed into memory or into mapFile. A String is screened for size and
 * then passed to analysisQueryLast, and any other type is reported as unsupported. Every branch
 * that reaches an outcome ends in versionFinish, the one place that saves the package, changes
 * TranslateUtil's language code and posts success or failure.
 */
package com.tortalix.libmmcpcommon.model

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
import json.JsonParsing
import okhttp3.ResponseBody
import retrofit2.k0_2
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * 查询最新语言包并切换语言，结果通过 switchState 通知
 */
suspend fun switchLanguageRequest(
    model: IViewModel,
    isInterceptor: Boolean,
    mapFile: File?,
    languageCode: String,
    viewModel: LanguageViewModel
) {
    // Any exception thrown by the query, network failures included, ends here as an HttpError
    // result, so the when below only sees values the call returned.
    val response = try {
        viewModel.repository.queryLast(
            "winning-web-winex-my-allinone",
            languageCode,
            "ui",
            "winning-web-winex-my-allinone"
        )
    } catch (e: Exception) {
        if (model.isDebug()) {
            e.printStackTrace()
        }
        versionFinish(
            viewModel,
            languageCode,
            ErrorType.HttpError().buildResult(null, null, e)
        )
        return
    }
    if (response == null) {
        return
    }
    when (response) {
        is k0_2<*> -> {
            // The is check is false for null as well as for other types, so both fall to the
            // unsupported-type error in the else branch.
            if (response.a() is ResponseBody) {
                try {
                    val body = response.a() as ResponseBody?
                    if (body == null) {
                        versionFinish(
                            viewModel, languageCode,
                            ErrorType.BackServiceError(response.b(), "响应体为空").buildResult(null)
                        )
                        return
                    }
                    // The single 8192-byte buffer is reused by both copy loops below.
                    val bufferSize = 8192
                    val inputStream = body.byteStream()
                    val buffer = ByteArray(bufferSize)
                    var errMsg = "服务数据返回异常"
                    if (mapFile == null) {
                        // 返回的字节数据应当保存在内存中，最大容量30M
                        val overflowError = IllegalStateException("字节流过大")
                        // OkHttp reports -1 when the length is unknown, so this pre-check only
                        // rejects bodies that declare a size over the cap. The running total
                        // checked inside the loop enforces the cap for the rest.
                        if (body.contentLength() > 31457280L) {
                            versionFinish(viewModel, languageCode, ErrorType.ERROR().buildResult(null, null, overflowError))
                            return
                        }
                        val cache = ByteArrayOutputStream()
                        var total = 0L
                        while (true) {
                            val size = inputStream.read(buffer)
                            if (size == -1) {
                                break
                            }
                            buffer.let { buff ->
                                total += size.toLong()
                                // The check runs before the write. For example, once 31457280
                                // bytes are counted, one more byte makes the total 31457281 and
                                // fails, so the cache never holds more than the cap.
                                if (total > 31457280L) {
                                    versionFinish(viewModel, languageCode, ErrorType.ERROR().buildResult(null, null, overflowError))
                                    return
                                }
                                cache.write(buff, 0, size)
                            }
                        }
                        // response.c() picks the outcome. On false, response.d() replaces the
                        // default errMsg only when it is non-empty, and response.b() goes into
                        // BackServiceError.
                        if (response.c()) {
                            versionFinish(viewModel, languageCode, ErrorType.SUCCESS.buildResult(cache.toByteArray()))
                        } else {
                            if (response.d().isNotEmpty()) {
                                errMsg = response.d()
                            }
                            versionFinish(viewModel, languageCode, ErrorType.BackServiceError(response.b(), errMsg).buildResult(null))
                        }
                        return
                    }
                    // mkdirs creates any missing parent directories. This copy has no size cap,
                    // and use closes the file stream even when a read or write throws.
                    mapFile.parentFile?.mkdirs()
                    mapFile.outputStream().use { outStream ->
                        while (true) {
                            val bytes = inputStream.read(buffer)
                            if (bytes == -1) {
                                break
                            }
                            buffer.let { buff ->
                                outStream.write(buff, 0, bytes)
                            }
                        }
                    }
                    if (response.c()) {
                        versionFinish(viewModel, languageCode, ErrorType.SUCCESS.buildResult(mapFile))
                    } else {
                        // On the non-c() path the written file is deleted, so no stale package is
                        // left at mapFile.
                        mapFile.delete()
                        if (response.d().isNotEmpty()) {
                            errMsg = response.d()
                        }
                        versionFinish(viewModel, languageCode, ErrorType.BackServiceError(response.b(), errMsg).buildResult(null))
                    }
                } catch (e: Exception) {
                    // Read, write and file-system errors from either copy become a
                    // BackFormatError. The finally below closes the body on every exit, including
                    // the early returns inside the try.
                    if (model.isDebug()) {
                        e.printStackTrace()
                    }
                    versionFinish(
                        viewModel,
                        languageCode,
                        ErrorType.BackFormatError.buildResult(null, null, e)
                    )
                } finally {
                    (response.a() as ResponseBody?)?.close()
                }
            } else {
                val error = IllegalArgumentException("定义返回数据类型不支持")
                versionFinish(viewModel, languageCode, ErrorType.ERROR().buildResult(null, null, error))
            }
        }

        is String -> {
            if (response.isNotBlank()) {
                when {
                    // The memory check runs before isBigData, so a string that meets both tests
                    // gets this error rather than the bigData success.
                    isMemoryOutBigData(response) -> {
                        val error = IllegalStateException("服务端返回数据过大！")
                        versionFinish(
                            viewModel,
                            languageCode,
                            ErrorType.ERROR(message = "数据过大无法解析").buildResult(null, null, error)
                        )
                    }

                    // Skips JSON parsing and passes the raw string with null data and a bigData
                    // flag in extra.
                    isBigData(response) -> {
                        versionFinish(
                            viewModel,
                            languageCode,
                            ErrorType.SUCCESS.buildResult(null, response, extra = "{\"bigData\":true}")
                        )
                    }

                    else -> {
                        analysisQueryLast(isInterceptor, response, viewModel, languageCode)
                    }
                }
            } else {
                // Blank here means empty or whitespace-only.
                val error = IllegalArgumentException("返回数据为空")
                versionFinish(
                    viewModel,
                    languageCode,
                    ErrorType.BackFormatError.buildResult(null, response, error)
                )
            }
        }

        else -> {
            val error = IllegalArgumentException("定义返回数据类型不支持")
            versionFinish(viewModel, languageCode, ErrorType.ERROR().buildResult(null, null, error))
        }
    }
}

/**
 * 版本接口完成
 *
 * @param viewModel LanguageViewModel
 * @param queryLanguageCode 语言代码
 * @param xResult 请求结果
 */
private fun versionFinish(
    viewModel: LanguageViewModel,
    queryLanguageCode: String,
    xResult: XResult<*>
) {
    // The when yields the value from saveDownloadedPackage, or null. Only a SUCCESS whose data is
    // a QueryLastResultDTO with success == true and non-null data reaches saveDownloadedPackage.
    // The safe cast gives null for any other data type.
    val version = when (xResult) {
        // 下载语言包完成
        is XResult.SUCCESS -> {
            val queryLst = xResult.data as? QueryLastResultDTO
            if (queryLst?.success == true) {
                queryLst.data?.let {
                    viewModel.saveDownloadedPackage(queryLanguageCode, it)
                }
            } else {
                null
            }
        }
        // 下载语言包失败
        is XResult.FAIL -> {
            null
        }
    }
    // The language is switched only when a non-null version came back. Every other case, FAIL
    // included, posts the same fixed message, so the specific error held in xResult is not passed
    // to switchState.
    if (version != null) {
        // TranslateUtil is updated before the success post, so observers of switchState see the
        // new code already applied.
        TranslateUtil.switchLanguageCode(queryLanguageCode)
        XLog.d(
            "switchLanguage 成功 languageCode=$queryLanguageCode version=$version",
            LogTag.APP
        )
        viewModel.switchState.postSuccess(queryLanguageCode)
    } else {
        XLog.d("switchLanguage 下载语言包失败 languageCode=$queryLanguageCode", LogTag.APP)
        viewModel.switchState.postFail("下载失败请重试")
    }
}

/**
 * 解析查询版本
 */
private fun analysisQueryLast(isInterceptor: Boolean, response: String, viewModel: LanguageViewModel, queryLanguageCode: String) {
    val isDebug = libMMCPApiIsDebug
    // Destructuring takes the value of the try. Each catch returns from the function, so after
    // this statement mRoot and baseResponse are always set.
    val (mRoot, baseResponse) = try {
        val root = JsonParsing.parse(response).g()
        // Each field is read only when its element passes l(). Otherwise code falls back to -1,
        // success to false, and message and extra to null. For example, {"message":"x"} gives code
        // -1, so the error path below is taken.
        val code = root.q("code")?.takeIf { it.l() }?.e() ?: -1
        val message = root.q("message")?.takeIf { it.l() }?.k()
        val success = root.q("success")?.takeIf { it.l() }?.a() ?: false
        val extra = root.q("extra")?.takeIf { it.l() }?.k()
        root to XBaseResponse(message, code, null, success, extra)
    } catch (jsonE: JsonSyntaxException) {
        if (isDebug) {
            jsonE.printStackTrace()
        }
        return versionFinish(viewModel, queryLanguageCode, ErrorType.BackFormatError.buildResult(null, response, jsonE))
    } catch (e: IllegalStateException) {
        if (isDebug) {
            e.printStackTrace()
        }
        // The IllegalStateException is rewrapped with a message saying the reply is not a JSON
        // object, and the original is kept as the cause.
        val error = IllegalArgumentException("返回数据不是JSON对象", e)
        return versionFinish(viewModel, queryLanguageCode, ErrorType.BackFormatError.buildResult(null, response, error))
    } catch (e: NumberFormatException) {
        if (isDebug) {
            e.printStackTrace()
        }
        return versionFinish(viewModel, queryLanguageCode, ErrorType.BackFormatError.buildResult(null, response, e))
    }
    // The branch depends only on code being 0. The parsed success flag is carried in XBaseResponse
    // but not checked here.
    val xResult: XResult<*> = if (baseResponse.code == 0) {
        try {
            // Only the data member is converted to QueryLastResultDTO. The raw response string and
            // extra travel along in the result.
            val queryLastDto = xbaseGson.c(mRoot.q("data"), QueryLastResultDTO::class.java)
            ErrorType.SUCCESS.buildResult(queryLastDto, response, extra = baseResponse.extra)
        } catch (jsonE: JsonSyntaxException) {
            if (isDebug) {
                jsonE.printStackTrace()
            }
            ErrorType.ParseBackError.buildResult(null, response, jsonE, baseResponse.extra)
        } catch (e: IllegalStateException) {
            if (isDebug) {
                e.printStackTrace()
            }
            val error = IllegalArgumentException("data结构解析失败", e)
            ErrorType.ParseBackError.buildResult(null, response, error, baseResponse.extra)
        }
    } else {
        // With isInterceptor set, HttpConfig.failInterceptorCall may map the envelope to its own
        // ErrorType. A null callback or a null return falls through to the default service error.
        if (isInterceptor) {
            val failType = HttpConfig.failInterceptorCall?.invoke(baseResponse)
            if (failType != null) {
                return versionFinish(viewModel, queryLanguageCode, failType.buildResult(null, response, extra = baseResponse.extra))
            }
        }
        // For example, code 10000 always gets the fixed support text even if the server sent a
        // message. Code 5 with message "x" gives BackServiceError(5, "x"), and a missing message
        // also gets the fixed text.
        val errMsg = if (baseResponse.code == 10000) {
            "服务异常，请联系技术支持"
        } else {
            baseResponse.message ?: "服务异常，请联系技术支持"
        }
        ErrorType.BackServiceError(baseResponse.code, errMsg).buildResult(null, response, extra = baseResponse.extra)
    }
    // The success, data-parse-error and default service-error results all reach versionFinish
    // here. Only the envelope parse failures and an interceptor-supplied type returned earlier.
    versionFinish(viewModel, queryLanguageCode, xResult)
}
