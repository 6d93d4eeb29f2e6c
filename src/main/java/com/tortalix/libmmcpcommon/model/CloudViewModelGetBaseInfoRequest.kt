/*
 * Fetches base work info through cloudViewModel.appRepository.getBaseInfo and hands the resulting
 * XResult, together with loginBean1, to cloudViewModel.successWorkInfo. invoke dispatches on what
 * the call returns. A String goes straight to parseBody. A retrofit Response holding a
 * ResponseBody goes to downloadBody, which streams the bytes to filePath or into memory and then
 * also ends in parseBody. parseBody turns the text into an XResult: JSON code 0 becomes a WorkInfo
 * success, and other codes become interceptor or service errors. Transport, size and format
 * failures are reported through the same successWorkInfo callback instead of being thrown.
 */
package com.tortalix.libmmcpcommon.model

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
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
import com.tortalix.libmmcpcommon.bean.LoginBean
import com.tortalix.libmmcpcommon.bean.WorkInfo
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlin.io.use
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * loginBean only decides whether a base URL override is passed to the repository, while loginBean1
 * accompanies every report. isInterceptor enables HttpConfig.failInterceptorCall for non-zero
 * codes. filePath chooses between file and in-memory download.
 */
internal class CloudViewModelGetBaseInfoRequest(
    private val model: IViewModel,
    private val isInterceptor: Boolean,
    private val filePath: File?,
    private val cloudViewModel: CloudViewModel,
    private val loginBean: LoginBean?,
    private val loginBean1: LoginBean?,
) {

    /**
     * Runs a single request. Apart from the null-result case, each path ends in a successWorkInfo
     * call.
     */
    suspend operator fun invoke() {
        val result = try {
            cloudViewModel.appRepository.getBaseInfo(
                if (loginBean != null) {
                    mapOf(
                        "CHANGE_BASE_URL" to cloudViewModel.appRepository.cloudUrl
                    )
                } else {
                    emptyMap()
                }
            )
        } catch (e: Exception) {
            if (model.isDebug) {
                e.printStackTrace()
            }
            // Any exception thrown by the repository call is reported as HttpError. The stack
            // trace is printed only when model.isDebug is set.
            cloudViewModel.successWorkInfo(
                ErrorType.HttpError().buildResult(
                    throwable = e
                ),
                loginBean1
            )
            return
        } ?: return
        when (result) {
            is String -> {
                //服务端返回时字符串
                cloudViewModel.successWorkInfo(
                    parseBody(result),
                    loginBean1
                )
            }

            is retrofit2.Response<*> -> {
                //服务端返回时字节流
                val okResponse = result.raw()
                // errorBody is used when body is null, so a non-2xx reply is still read;
                // downloadBody then checks isSuccessful to pick the error result.
                val body = result.body() ?: result.errorBody()
                when (body) {
                    is ResponseBody -> {
                        try {
                            // Exceptions from the stream or file I/O are reported as
                            // BackFormatError.
                            downloadBody(okResponse, body)
                        } catch (e: Exception) {
                            if (model.isDebug) {
                                e.printStackTrace()
                            }
                            cloudViewModel.successWorkInfo(
                                ErrorType.BackFormatError.buildResult(
                                    throwable = e
                                ),
                                loginBean1
                            )
                        } finally {
                            // Runs in finally, so the body is closed on both success and failure.
                            body.close()
                        }
                    }
                    else -> {
                        // Reached when the response carries neither a body nor an errorBody of
                        // type ResponseBody.
                        cloudViewModel.successWorkInfo(
                            ErrorType.ERROR().buildResult(
                                throwable = IllegalArgumentException("定义返回数据类型不支持")
                            ),
                            loginBean1
                        )
                    }
                }
            }

            else -> {
                cloudViewModel.successWorkInfo(
                    ErrorType.ERROR().buildResult(
                        throwable = IllegalArgumentException("定义返回数据类型不支持")
                    ),
                    loginBean1
                )
            }
        }
    }

    /**
     * The checks run in a fixed order: blank text, then the out-of-memory size check, then the
     * big-data check, and only after that JSON parsing. Big data is returned as SUCCESS with the
     * raw text and a bigData extra flag, without being parsed.
     */
    private fun parseBody(
        result: String
    ): XResult {
        if (result.isBlank()) {
            return ErrorType.BackFormatError.buildResult(
                contentBackJson = result,
                throwable = IllegalArgumentException("返回数据为空")
            )
        }
        if (result.isMemoryOutBigData()) {
            return ErrorType.ERROR(message = "数据过大无法解析").buildResult(
                throwable = IllegalStateException("服务端返回数据过大！")
            )
        }
        if (result.isBigData()) {
            return ErrorType.SUCCESS.buildResult(
                contentBackJson = result,
                extra = "{\"bigData\":true}", //! 大数据标识
            )
        }
        val isDebug = libMMCPApiIsDebug
        val jsonObject: JsonObject
        val response = try {
            // asJsonObject throws IllegalStateException for a non-object top level such as "[1]".
            // A missing code becomes -1 and a missing success becomes false. A non-numeric code
            // such as "x" makes asInt throw NumberFormatException.
            jsonObject = JsonParser.parseString(result).asJsonObject
            XBaseResponse(
                code = (jsonObject["code"] as? JsonPrimitive)?.asInt ?: -1,
                message = (jsonObject["message"] as? JsonPrimitive)?.asString,
                success = (jsonObject["success"] as? JsonPrimitive)?.asBoolean ?: false,
                extra = (jsonObject["extra"] as? JsonPrimitive)?.asString
            )
        } catch (e: JsonSyntaxException) {
            if (isDebug) {
                e.printStackTrace()
            }
            return ErrorType.BackFormatError.buildResult(
                contentBackJson = result,
                throwable = e
            )
        } catch (e: IllegalStateException) {
            if (isDebug) {
                e.printStackTrace()
            }
            return ErrorType.BackFormatError.buildResult(
                contentBackJson = result,
                throwable = IllegalArgumentException("返回数据不是JSON对象", e)
            )
        } catch (e: NumberFormatException) {
            if (isDebug) {
                e.printStackTrace()
            }
            return ErrorType.BackFormatError.buildResult(
                contentBackJson = result,
                throwable = e
            )
        }
        // Only code decides the outcome; the parsed success flag is not consulted. A missing code
        // (-1) therefore goes down the failure path.
        if (response.code == 0) {
            //!成功逻辑
            try {
                val dataObj = jsonObject["data"]
                // A data shape that does not fit WorkInfo is reported as ParseBackError, not
                // BackFormatError, and response.extra is kept.
                return ErrorType.SUCCESS.buildResult(
                    contentBackData = xbaseGson.fromJson(dataObj, WorkInfo::class.java),
                    contentBackJson = result,
                    extra = response.extra
                )
            } catch (e: JsonSyntaxException) {
                if (isDebug) {
                    e.printStackTrace()
                }
                return ErrorType.ParseBackError.buildResult(
                    contentBackJson = result,
                    throwable = e,
                    extra = response.extra
                )
            } catch (e: IllegalStateException) {
                if (isDebug) {
                    e.printStackTrace()
                }
                return ErrorType.ParseBackError.buildResult(
                    contentBackJson = result,
                    throwable = IllegalArgumentException("data结构解析失败", e),
                    extra = response.extra
                )
            }
        } else {
            //!失败逻辑
            if (isInterceptor) {
                //!拦截处理不过进入失败处理
                HttpConfig.failInterceptorCall?.let {
                    // A non-null ErrorType from the interceptor replaces the service error. A null
                    // return falls through to BackServiceError below.
                    val errorType = it(response)
                    if (errorType != null) {
                        return errorType.buildResult(
                            contentBackJson = result,
                            extra = response.extra
                        )
                    }
                }
            }
            // Code 10000 always uses the fixed support message, even when the server sent one.
            // Other codes use the server message, or the same text when it is absent.
            return ErrorType.BackServiceError(
                code = response.code,
                message = if (response.code == 10000) {
                    "服务异常，请联系技术支持"
                } else {
                    response.message ?: "服务异常，请联系技术支持"
                }
            ).buildResult(
                contentBackJson = result,
                extra = response.extra
            )
        }
    }

    /**
     * Writes the reply either to filePath or to memory, then reports exactly one result, unless
     * the in-memory size limit triggers its own early report.
     */
    private fun downloadBody(
        okResponse: Response,
        body: ResponseBody
    ) {
        val inputStream: InputStream = body.byteStream()

        val buffer = ByteArray(8 * 1024)
        val result = if (filePath != null) {
            // Creates missing parent directories. The file path has no size limit, and the whole
            // file is read back as UTF-8 text afterwards.
            filePath.parentFile?.mkdirs()
            FileOutputStream(filePath).use { bos ->
                while (true) {
                    val read = inputStream.read(buffer)
                    if (read == -1) break
                    bos.write(buffer, 0, read)
                }
            }
            if (okResponse.isSuccessful) {
                parseBody(filePath.readText(Charsets.UTF_8))
            } else {
                // On an HTTP failure the partially useful file is deleted, and the HTTP status
                // code and message become the BackServiceError.
                filePath.delete()
                // An empty HTTP reason phrase is replaced by the fixed fallback text.
                ErrorType.BackServiceError(okResponse.code,
                    okResponse.message.ifEmpty { "服务数据返回异常" }).buildResult()
            }
        } else {
            // The limit is 30 × 1024 × 1024 = 31,457,280 bytes. An unknown length (contentLength
            // -1) passes this check, so the running total below is the real guard.
            if (body.contentLength() > 30 * 1024 * 1024) { //* 30M
                return cloudViewModel.successWorkInfo(
                    ErrorType.ERROR().buildResult(
                        throwable = IllegalStateException("字节流过大")
                    ),
                    loginBean1
                )
            }
            var total = 0L
            val bos = ByteArrayOutputStream()
            while (true) {
                val read = inputStream.read(buffer)
                if (read == -1) break
                total += read
                // The total is checked after each read of up to 8,192 bytes. If the total reaches
                // 31,457,281, the method stops before writing that chunk and reports ERROR.
                if (total > 30 * 1024 * 1024) {
                    return cloudViewModel.successWorkInfo(
                        ErrorType.ERROR().buildResult(
                            throwable = IllegalStateException("字节流过大")
                        ),
                        loginBean1
                    )
                }
                bos.write(buffer, 0, read)
            }
            if (okResponse.isSuccessful) {
                parseBody(String(bos.toByteArray(), Charsets.UTF_8))
            } else {
                ErrorType.BackServiceError(okResponse.code,
                    okResponse.message.ifEmpty { "服务数据返回异常" }).buildResult()
            }
        }
        // The single report for both file and memory paths; the early returns above skip it
        // because they have already reported.
        cloudViewModel.successWorkInfo(
            result,
            loginBean1
        )
    }
}
